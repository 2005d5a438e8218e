package com.melvaren.app.presenter.accountbook;

import com.melvaren.app.presenter.IPresenter;

public interface IClearDataPresenter extends IPresenter {
    void clearData();
    void forceDeleteProduct(String uuId);
}
