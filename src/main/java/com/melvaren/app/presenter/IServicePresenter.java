/*
 * Presenter contract that binds the manifest operation service and starts or stops the app's
 * background service.
 */
package com.melvaren.app.presenter;

public interface IServicePresenter extends IPresenter {



    /**
     * 绑定流水服务
     */
    void bindManifestOpService();


    /**
     * 开始执行程序的后台Service
     */
    void startBackgroundService();

    /**
     * 停止程序的后台Service
     */
    void stopBackgroundService();


}
