package com.melvaren.app.callback.dismountingmanifest;

import com.melvaren.lib.modcore.model.InventoryDetail;
import com.melvaren.lib.modcore.model.Manifest.ManifestTransaction;
import com.melvaren.lib.modcore.model.Product;
import java.util.List;
import com.melvaren.app.callback.BaseView;

public interface DismountingView extends BaseView {
    void showMessage(String message);
    void showDismountProduct(ManifestTransaction transaction, InventoryDetail inventoryDetail, Product sourceProduct);
    void showManifestTime(long timestamp);
    void showDismountingManifests(List<ManifestTransaction> resultList);
    void showSaveResult(boolean result);
}
