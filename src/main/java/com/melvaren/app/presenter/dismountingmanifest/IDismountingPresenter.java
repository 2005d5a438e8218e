package com.melvaren.app.presenter.dismountingmanifest;

import com.melvaren.app.presenter.IPresenter;
import com.melvaren.lib.modcore.model.InventoryDetail;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modservice.service.ManifestOperateService;

public interface IDismountingPresenter extends IPresenter {
    void chooseDismountProduct(Product product, InventoryDetail inventoryDetail, Product sourceProduct);
    void generateManifestTime();
    void initManifestService(ManifestOperateService manifestOperateService);
    void listAllDismountingManifest();
    void removeTransaction(Manifest.ManifestTransaction transaction);
    void saveAllTransactionList();
    void setRemark(String remark);
    void startDismountingManifest();
    void updateTransaction(Manifest.ManifestTransaction transaction);
}
