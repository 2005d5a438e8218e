package com.melvaren.app.presenter;

public interface ICheckUserPasswordPresenter extends IPresenter {
    void checkUserPassword(String password);
}
