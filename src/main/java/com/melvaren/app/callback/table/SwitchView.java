package com.melvaren.app.callback.table;

import com.melvaren.app.callback.BaseView;

/**
 * 描述: 切换资料
 */

public interface SwitchView extends BaseView {

    /**
     * 设置是否可用
     *
     * @param enable 是否可用
     */
    void setSwitchEnabled(Boolean enable);

    /**
     * 设置切换开关
     *
     * @param checked 是否开启
     */
    void setSwitchChecked(Boolean checked);

    /**
     * 设置切换开关 和 是否修改状态
     *
     * @param checked 是否开启
     * @param isClickable 是否触发点击事件
     */
    void setSwitchCheckedWithFlag(Boolean checked, boolean isClickable);
}
