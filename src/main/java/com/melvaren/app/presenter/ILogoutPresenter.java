package com.melvaren.app.presenter;

public interface ILogoutPresenter extends IPresenter {
    void logout();
}
