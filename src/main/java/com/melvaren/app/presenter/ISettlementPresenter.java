package com.melvaren.app.presenter;

import com.melvaren.lib.modservice.service.ManifestOperateService;

public interface ISettlementPresenter extends IPresenter {
    void init(ManifestOperateService service);
    boolean payCredit();
}
