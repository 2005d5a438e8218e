package com.melvaren.app.presenter;

public interface IAppPresenter extends IPresenter {
    int getAppVersionCode();
    String getAppVerName();
    boolean isDebug();
}
