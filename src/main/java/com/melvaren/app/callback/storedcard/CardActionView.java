package com.melvaren.app.callback.storedcard;

import com.melvaren.app.callback.BaseView;

/**
 * Description: 购物卡 操作
 */

public interface CardActionView extends BaseView {

    /**
     * 显示加载对话框
     */
    void showCardLoading();

    /**
     * 隐藏加载对话框
     */
    void hideCardLoading();
}
