package com.melvaren.app.callback.assemblingmanifest;

import android.support.v4.util.ArrayMap;
import com.melvaren.lib.modcore.model.Manifest.ManifestTransaction;
import com.melvaren.lib.modcore.model.Product;
import java.util.List;
import com.melvaren.app.callback.BaseView;

public interface AssemblingView extends BaseView {
    void onProductChosen(Product product, List<ManifestTransaction> transactions);
    void showManifestTime(long manifestTime);
    void showAssemblingTransList(List<ManifestTransaction> transactionList, ArrayMap<String, List<ManifestTransaction>> assemblingMap);
    void onSaveResult(boolean result);
}
