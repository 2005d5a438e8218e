package com.melvaren.app.callback;

/**
 * 加载进度View
 */
public interface LoadingView extends BaseView {

    /**
     * 显示微调框
     */
    void showSpinner();
}
