package com.melvaren.app.presenter;

public interface IJoinAccountBySmsPresenter extends IPresenter {
    void joinStoreBySms(String code);
}
