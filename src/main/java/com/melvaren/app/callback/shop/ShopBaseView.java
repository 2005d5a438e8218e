/*
 * Base callback for shop screens, adding a loading dialog and error message display to BaseView.
 */
package com.melvaren.app.callback.shop;

import com.melvaren.app.callback.BaseView;

public interface ShopBaseView extends BaseView {

    /**
     * 显示加载对话框
     */
    void showLoading();

    /**
     * 显示错误信息
     *
     * @param message 错误消息
     */
    void showErrorMessage(String message);

}
