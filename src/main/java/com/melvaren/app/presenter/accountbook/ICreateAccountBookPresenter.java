package com.melvaren.app.presenter.accountbook;

import com.melvaren.app.presenter.IPresenter;

public interface ICreateAccountBookPresenter extends IPresenter {
    void createNewAccountBook();
}
