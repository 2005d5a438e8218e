package com.melvaren.app.callback;

/**
 * 错误视图接口
 */

public interface ErrorView extends BaseView {

    /**
     * 显示重试
     */
    void showRetry();
}
