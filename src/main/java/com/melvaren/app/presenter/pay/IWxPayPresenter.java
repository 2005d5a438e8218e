package com.melvaren.app.presenter.pay;

import com.melvaren.app.presenter.IPresenter;

public interface IWxPayPresenter extends IPresenter {
    void init();
    void payWx(String authCode);
}
