package com.melvaren.app.presenter.register;

import com.melvaren.app.presenter.IPresenter;

public interface IMemberConfigPresenter extends IPresenter {
    void startGetMemberConfig();
    void startGetMemberConfig(boolean force);
}
