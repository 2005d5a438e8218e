package com.melvaren.app.listener;

/**
 * Paging hooks for a list screen: load a given page, show progress, reset the UI.
 */
public interface ActionListener {

    /**
     * 加载页面
     *
     * @param pageIndex 加载第几页
     */
    void onLoadPage(int pageIndex);

    /**
     * 加载进度条显示
     */
    void onLoading();

    /**
     * 重置页面UI
     */
    void onReset();
}
