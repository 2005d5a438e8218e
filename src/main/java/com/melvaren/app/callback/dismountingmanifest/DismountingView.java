package com.melvaren.app.callback.dismountingmanifest;

import com.melvaren.app.callback.BaseView;
import com.melvaren.lib.modcore.model.InventoryDetail;
import com.melvaren.lib.modcore.model.Manifest.ManifestTransaction;
import com.melvaren.lib.modcore.model.Product;

import java.util.List;

/**
 * 拆卸单编辑
 */
public interface DismountingView extends BaseView {

    /**
     * 提示信息
     */
    void onStringResult(String message);

    /**
     * 要拆卸的明细、库存和拆出的商品
     */
    void onTransactionDetailLoaded(ManifestTransaction transaction, InventoryDetail inventoryDetail, Product sourceProduct);

    void onManifestTimeChanged(long timestamp);

    /**
     * 拆卸明细
     */
    void updateTransactionList(List<ManifestTransaction> transactions);

    /**
     * 拆卸单保存结果
     */
    void onSaveStatus(boolean result);
}
