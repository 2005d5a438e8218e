package com.melvaren.app.presenter;

public interface IUserPresenter extends IPresenter {
    void destroyLoader();
    void loadUserInfo();
}
