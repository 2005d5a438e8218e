package com.melvaren.app.callback.countmanifest;

import com.melvaren.lib.modcore.model.CountingTransaction;
import java.util.List;
import com.melvaren.app.callback.BaseView;

public interface CreateCountView extends BaseView {
    void showCountProducts(List<CountingTransaction> list);
    void showCountTransactions(List<CountingTransaction> countingTransactionList);
    void showManifestIdAndTime(String manifestId, long timeStamp);
    void showAllCountTransactions(List<CountingTransaction> countingTransactionList);
    void showSaveCountManifestResult(boolean success, String message);
    void showSaveWasteManifestResult(boolean success, String message);
}
