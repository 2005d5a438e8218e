/*
 * Drives a dismounting manifest through a ManifestOperateService supplied by initManifestService.
 * Most methods do nothing when no service is set. Choosing a product first checks that its stock
 * is positive, then has the service build a transaction for the view. Broadcasts are handled here
 * only while the service's manifest is of the dismounting type: a manifest change reloads the
 * transaction list, and an add-finished broadcast closes the view.
 */
package com.melvaren.app.presenter.impl.dismountingmanifest;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.melvaren.app.callback.dismountingmanifest.DismountingView;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.dismountingmanifest.IDismountingPresenter;
import com.melvaren.lib.modcore.model.InventoryDetail;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modservice.service.ManifestOperateService;

import java.util.List;

/**
 * Description: 拆装单操作实现类
 */
public class DismountingPresenter extends BasePresenter implements IDismountingPresenter {

    private DismountingView mView;

    private ManifestOperateService mOperateService;

    public DismountingPresenter(@NonNull DismountingView view) {
        super(view);
        mView = view;
    }


    @Override
    public void chooseDismountProduct(Product product, InventoryDetail inventoryDetail, Product sourceProduct) {
        if (mView != null) {
            // A missing detail, or stock at or below zero (for example a count of 0), is refused
            // with a message instead of a transaction.
            if (inventoryDetail == null || inventoryDetail.currentTotalCount <= 0) {
                mView.onStringResult("负库存及零库存单品不支持拆装");
            } else {
                // Only the first transaction built for the product is passed on. This method uses
                // the service without a null check.
                List<Manifest.ManifestTransaction> result = mOperateService.createTransactions(product, null);
                Manifest.ManifestTransaction transaction = result.get(0);
                mView.onTransactionDetailLoaded(transaction, inventoryDetail, sourceProduct);
            }
        }
    }

    @Override
    public void generateManifestTime() {
        if (mOperateService != null) {
            long timestamp = mOperateService.generateManifestTime();

            if (mView != null) {
                mView.onManifestTimeChanged(timestamp);
            }
        }
    }

    @Override
    public void initManifestService(@NonNull ManifestOperateService manifestOperateService) {
        mOperateService = manifestOperateService;
    }

    @Override
    public void listAllDismountingManifest() {
        if (mOperateService != null) {
            List<Manifest.ManifestTransaction> resultList = mOperateService.getTransactions();

            if (mView != null) {
                mView.updateTransactionList(resultList);
            }
        }
    }

    @Override
    public void onDestroyView() {
        mView = null;
        super.onDestroyView();
    }

    @Override
    public void onLocalReceive(Intent intent) {
        // 7 为拆装单类型
        if (mOperateService == null || Manifest.TYPE_DISMOUNTING != mOperateService.getManifestType()) {
            super.onLocalReceive(intent);
        } else {
            // Actions are handled here only while the service exists and is on a dismounting
            // manifest. Other cases fall through to the base class.
            String action = intent.getAction();

            if ("action.manifestChanged".equalsIgnoreCase(action)) {
                if (mOperateService != null && Manifest.TYPE_DISMOUNTING == mOperateService.getManifestType()) {
                    listAllDismountingManifest();
                }
            } else if ("action.addManifestFinished".equalsIgnoreCase(action)) {
                if (mView != null) {
                    // Closes the view once the service reports the manifest as added.
                    mView.finish();
                }
            } else {
                super.onLocalReceive(intent);
            }
        }
    }

    @Override
    public String[] registerLocalReceivers() {
        return new String[]{
                "action.manifestChanged",
                "action.addManifestFinished"
        };
    }

    @Override
    public void removeTransaction(Manifest.ManifestTransaction transaction) {
        if (mOperateService != null) {
            mOperateService.removeTransaction(transaction);
        }
    }

    @Override
    public void saveAllTransactionList() {
        if (mOperateService != null) {
            boolean result = mOperateService.saveManifest(false);
            if (mView != null) {
                // The view is told the outcome for both success and failure.
                mView.onSaveStatus(result);
            }
        }
    }

    @Override
    public void setRemark(String remark) {
        if (mOperateService != null) {
            // A null or empty remark is stored as an empty string, so the service never receives
            // null.
            if (!TextUtils.isEmpty(remark)) {
                mOperateService.setRemark(remark);
            } else {
                mOperateService.setRemark("");
            }
        }
    }

    @Override
    public void startDismountingManifest() {
        if (mOperateService != null) {
            // Starting a dismounting-type manifest is what enables the broadcast handling in
            // onLocalReceive.
            mOperateService.startManifest(Manifest.TYPE_DISMOUNTING);
        }
    }

    @Override
    public void updateTransaction(Manifest.ManifestTransaction transaction) {
        if (mOperateService != null) {
            mOperateService.updateTransaction(transaction);
        }
    }
}
