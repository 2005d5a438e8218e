package com.melvaren.app.callback;

import android.support.annotation.DrawableRes;

/**
 * 图标view接口
 */
public interface IconView extends BaseView {

    /**
     * 设置图标
     *
     * @param icon 图标
     */
    void setIconResource(@DrawableRes int icon);
}
