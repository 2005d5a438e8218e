package com.melvaren.app.presenter;

public interface ILoginPresenter extends IPresenter {
    void init();
    void login(String loginName, String password);
    void tokenLogin(String userId, String token, String phone);
}
