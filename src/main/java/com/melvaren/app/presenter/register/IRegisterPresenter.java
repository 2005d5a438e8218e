package com.melvaren.app.presenter.register;

import com.melvaren.app.presenter.IPresenter;

public interface IRegisterPresenter extends IPresenter {
    void register(String cellPhone, String password, String registerCode);
    void requestRegistCode(String cellPhone, boolean force);
}
