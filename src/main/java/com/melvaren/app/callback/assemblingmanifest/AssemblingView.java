package com.melvaren.app.callback.assemblingmanifest;

import android.support.v4.util.ArrayMap;

import com.melvaren.app.callback.BaseView;
import com.melvaren.lib.modcore.model.Manifest.ManifestTransaction;
import com.melvaren.lib.modcore.model.Product;

import java.util.List;

/**
 * 组装单编辑
 */
public interface AssemblingView extends BaseView {

    /**
     * 选中的成品及其组装明细
     */
    void onProductTransactionsLoaded(Product product, List<ManifestTransaction> transactions);

    void onManifestTimeChanged(long manifestTime);

    /**
     * 按成品分组的组装明细
     */
    void showGroupedTransactions(List<ManifestTransaction> transactionList, ArrayMap<String, List<ManifestTransaction>> assemblingMap);

    /**
     * 组装单保存结果
     */
    void onBoolSaved(boolean result);
}
