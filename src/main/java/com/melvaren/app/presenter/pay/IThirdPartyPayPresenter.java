package com.melvaren.app.presenter.pay;

import com.melvaren.app.presenter.IPresenter;
import com.melvaren.lib.modservice.service.ManifestOperateService;

public interface IThirdPartyPayPresenter extends IPresenter {
    void init(ManifestOperateService service);
    void handlePaySuccess(String manifestId);
}
