package com.melvaren.app.presenter;

import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.TableUsage;
import com.melvaren.lib.modservice.service.ManifestOperateService;

public interface IManifestOpPresenter extends IPresenter {
    String getCurManifestID();
    void init(ManifestOperateService manifestOperateService);
    void preInsertManifest(boolean remote);
    boolean recoverManifest(Manifest manifest);
    boolean setDiningTable(long tableId, String regionTable);
    void setOldTransactions(Manifest.ManifestTransaction[] transactions);
    boolean startNewPurchase();
    boolean startNewShipment();
    boolean startNewShipment(TableUsage tableUsage);
    boolean startNewShipmentIfNecessary();
}
