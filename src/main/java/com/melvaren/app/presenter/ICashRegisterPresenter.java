package com.melvaren.app.presenter;

import com.melvaren.lib.modcore.model.BookMember;

public interface ICashRegisterPresenter extends IPresenter {
    void loadCashRegister();
    void unbindCashRegister(BookMember bookMember);
}
