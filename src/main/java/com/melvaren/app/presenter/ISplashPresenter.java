package com.melvaren.app.presenter;

public interface ISplashPresenter extends IPresenter {
    void autoRegister();
    void enterApp();
    void waitSyncing();
}
