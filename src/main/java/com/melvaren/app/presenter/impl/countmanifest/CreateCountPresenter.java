/*
 * Builds a count manifest by handing product selections to a ManifestOperateService, which must be
 * set through initManifestService before the other calls. When a single product is chosen, a map
 * keyed by the hash of each transaction's key remembers its after-count and after-price, so
 * choosing the same item again shows the earlier values instead of resetting them. Batch selection
 * keeps its own list and skips products whose UUID is already in it. Successful saves are reported
 * through the add-finished broadcast, while failed saves are reported directly by the save
 * methods.
 */
package com.melvaren.app.presenter.impl.countmanifest;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.melvaren.app.bean.PinYinInventoryDetail;
import com.melvaren.app.callback.countmanifest.CreateCountView;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.countmanifest.ICreateCountPresenter;
import com.melvaren.lib.modcore.model.CountingTransaction;
import com.melvaren.lib.modcore.model.InventoryDetail;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modcore.model.SKUValue;
import com.melvaren.lib.modservice.service.ManifestOperateService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreateCountPresenter extends BasePresenter implements ICreateCountPresenter {

    private CreateCountView mView;

    /**
     * Most methods dereference this without a null check. Only onLocalReceive guards against it
     * being unset.
     */
    private ManifestOperateService mManifestOpService;

    /**
     * Transactions from batch selection. This class only appends to it.
     */
    private List<CountingTransaction> mCountingTransactionList;

    /**
     * Cached after values per transaction key hash. It is filled on first choice or update, and an
     * entry is dropped on removal.
     */
    private Map<Integer, CountingTransaction> mCountingTransactionMap;

    public CreateCountPresenter(@NonNull CreateCountView view) {
        super(view);
        mView = view;
        mCountingTransactionList = new ArrayList<>();
        mCountingTransactionMap = new HashMap<>();
    }

    @Override
    public void chooseCountProduct(Product product, HashMap<String,List<SKUValue>> hashMap, InventoryDetail inventoryDetail) {
        List<CountingTransaction> list = mManifestOpService.createCountingTransactions(product, hashMap, inventoryDetail);

        for (int i = 0; i < list.size(); i++) {
            CountingTransaction countingTransaction = list.get(i);
            // The cache key is the hashCode of the service's transaction key, not the key itself.
            int spuKey = mManifestOpService.getTransactionKey(countingTransaction).hashCode();
            CountingTransaction temp = mCountingTransactionMap.get(spuKey);

            // On first sight the after values default to the before values, meaning no change yet.
            // A clone is cached rather than the instance handed to the view.
            if (temp == null) {
                countingTransaction.productCountAfter = countingTransaction.productCountBefore;
                countingTransaction.averagePriceAfter = countingTransaction.averagePriceBefore;
                CountingTransaction countingTransactionClone = countingTransaction.clone();
                mCountingTransactionMap.put(spuKey, countingTransactionClone);
            } else {
                // On a repeat choice the cached values are copied in. For example, with 10 before
                // and 8 entered earlier, the view shows 8.
                countingTransaction.productCountAfter = temp.productCountAfter;
                countingTransaction.averagePriceAfter = temp.averagePriceAfter;
            }
        }

        if (mView != null) {
            mView.onCountListEvent(list);
        }
    }

    @Override
    public void chooseCountProduct(List<PinYinInventoryDetail> inventoryDetailList) {
        for (PinYinInventoryDetail pinYinSelectedProduct : inventoryDetailList) {
            InventoryDetail selectedProduct = pinYinSelectedProduct.getRawDetail();
            boolean isExists = false;
            // Linear scan over existing transactions. Empty UUIDs never match, and the comparison
            // ignores case.
            for (CountingTransaction countingTransaction : mCountingTransactionList) {
                String productUUID = countingTransaction.productUUID;
                if (!TextUtils.isEmpty(productUUID) && productUUID.equalsIgnoreCase(selectedProduct.getProductUUID())) {
                    isExists = true;
                    break;
                }
            }
            if (!isExists) {
                List<CountingTransaction> tempList = mManifestOpService.createDetailCountingTransactions(selectedProduct);
                for (CountingTransaction countingTransaction : tempList) {
                    // Only the count is defaulted to the before value here. The average price is
                    // left as the service created it.
                    countingTransaction.productCountAfter = countingTransaction.productCountBefore;
                }
                mCountingTransactionList.addAll(tempList);
            }
        }

        if (mView != null) {
            // The view receives the whole accumulated list, not just the new items.
            mView.onCountTransactionsChanged(mCountingTransactionList);
        }
    }

    @Override
    public void generateManifestIdAndTime() {
        String manifestId = mManifestOpService.generateManifestId();
        long timeStamp = mManifestOpService.generateManifestTime();

        if (mView != null) {
            mView.showCountManifest(manifestId, timeStamp);
        }
    }

    @Override
    public void initManifestService(@NonNull ManifestOperateService manifestOperateService) {
        mManifestOpService = manifestOperateService;
    }

    @Override
    public void listAllCountTransaction() {
        // Reads the service's current transactions rather than the local batch list.
        List<CountingTransaction> countingTransactionList = mManifestOpService.getCountingTransactions();

        if (mView != null) {
            mView.onCountTransactionsChanged(countingTransactionList);
        }
    }

    @Override
    public void onDestroyView() {
        mView = null;
        super.onDestroyView();
    }

    @Override
    public void onLocalReceive(Intent intent) {
        super.onLocalReceive(intent);

        // Without a service, no action is handled beyond the base class.
        if (mManifestOpService != null) {
            String action = intent.getAction();

            if ("action.addCountManifestFinished".equalsIgnoreCase(action)) {
                if (mView != null) {
                    // Success reaches the view only through this broadcast, with an empty message.
                    mView.onSaveFinished(true, "");
                }
            } else if ("action.manifestChanged".equalsIgnoreCase(action)) {
                // 更新当前盘点单包含的所有transaction
                if (mView != null) {
                    // Reloaded from the service so the view reflects changes made elsewhere.
                    List<CountingTransaction> countingTransactionList = mManifestOpService.getCountingTransactions();
                    mView.onCountTransactionsChanged(countingTransactionList);
                }
            }
        }
    }

    @Override
    public String[] registerLocalReceivers() {
        return new String[]{
                "action.manifestChanged",
                "action.addCountManifestFinished"
        };
    }

    @Override
    public void removeCountTransaction(CountingTransaction countingTransaction) {
        int spuKey = mManifestOpService.getTransactionKey(countingTransaction).hashCode();
        // Dropping the cache entry means a later choice of this item starts again from its before
        // values.
        mCountingTransactionMap.remove(spuKey);
        mManifestOpService.removeCountingTransaction(countingTransaction);
    }

    @Override
    public void saveCountManifest() {
        boolean result = mManifestOpService.saveCountManifest();

        // Only failure is reported here. Success arrives through the add-finished broadcast.
        if (!result && mView != null) {
            mView.onSaveFinished(false, "盘点单保存失败");
        }
    }

    @Override
    public void saveWasteCountManifest() {
        boolean result = mManifestOpService.saveWasteManifest();

        if (!result && mView != null) {
            // Waste saves report failure through a separate view callback.
            mView.onSaveFinishedWithError(false, "损耗单保存失败");
        }
    }

    @Override
    public void setCountManifestRemark(String remark) {
        mManifestOpService.setRemark(remark);
    }

    @Override
    public void setCountManifestTime(long timeStamp) {
        mManifestOpService.setManifestTime(timeStamp);
    }

    @Override
    public void startCountingService() {
        mManifestOpService.startCounting();
    }

    @Override
    public void updateCountManifest(List<CountingTransaction> transactionList) {
        for (CountingTransaction countingTransaction : transactionList) {
            int spuKey = mManifestOpService.getTransactionKey(countingTransaction).hashCode();
            // The passed instance itself is cached, not a clone.
            mCountingTransactionMap.put(spuKey, countingTransaction);
        }

        mManifestOpService.updateCountingTransactions(transactionList);
    }
}
