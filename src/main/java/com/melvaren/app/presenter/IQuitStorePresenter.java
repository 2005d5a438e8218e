package com.melvaren.app.presenter;

public interface IQuitStorePresenter extends IPresenter {
    void quitThisAccountBook();
    void restartApp();
}
