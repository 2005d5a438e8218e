/*
 * Presenter contract for app start-up, exit sync and finishing the app.
 */
package com.melvaren.app.presenter;

/**
 * Description: 初始
 */

public interface IInitPresenter extends IPresenter {

    /**
     * 初始化操作
     */
    void init();

    void startExitSync();

    void requestFinishApp();
}
