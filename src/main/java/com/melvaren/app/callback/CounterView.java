package com.melvaren.app.callback;

/**
 * 计数器view
 */

public interface CounterView extends BaseView {

    /**
     * 显示加载中
     */
    void showLoading();

    /**
     * 隐藏内容
     */
    void hideContent();

    /**
     * 显示数量
     *
     * @param count 数量
     */
    void showCount(Integer count);

    /**
     * 显示空的状态
     */
    void showEmptyState();

    /**
     * 显示错误
     */
    void showError();

    /**
     * 显示内容
     */
    void showContent();
}
