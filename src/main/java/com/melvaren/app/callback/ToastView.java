package com.melvaren.app.callback;

/**
 * toast view
 */

public interface ToastView extends BaseView {

    /**
     * 显示消息
     *
     * @param isSuccess 是否成功
     * @param message 消息
     */
    void showMessage(boolean isSuccess, String message);
}
