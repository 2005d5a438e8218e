package com.melvaren.app.callback.setting;

import com.melvaren.app.callback.BaseView;

/**
 * 描述: 是否勾选
 */

public interface ToggleView extends BaseView {

    /**
     * 设置开关状态
     *
     * @param checked 是否勾选
     */
    void setToggleState(boolean checked);
}
