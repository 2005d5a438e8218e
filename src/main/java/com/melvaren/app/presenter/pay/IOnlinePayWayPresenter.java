package com.melvaren.app.presenter.pay;

import com.melvaren.app.presenter.IPresenter;

public interface IOnlinePayWayPresenter extends IPresenter {
    void getMsBindInfo();
    String getBindUrl(int payType, String bindId, int stage);
}
