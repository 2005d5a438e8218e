package com.melvaren.app.presenter;

public interface IMMRSrvWindowPresenter extends IPresenter {
    void listServiceWindow();
}
