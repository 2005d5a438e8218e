package com.melvaren.app.presenter.settings;

import com.melvaren.app.presenter.IPresenter;

public interface IScanPortPresenter extends IPresenter {
    String next();
    void scanPort(int port);
}
