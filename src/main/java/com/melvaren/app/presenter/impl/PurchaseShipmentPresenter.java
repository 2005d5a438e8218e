package com.melvaren.app.presenter.impl;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.melvaren.app.bean.TransactionBean;
import com.melvaren.app.callback.TransactionListView;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.IPurchaseShipmentPresenter;
import com.melvaren.app.util.MoneyUtils;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.lib.modcore.model.InventoryDetail;
import com.melvaren.lib.modcore.model.Manifest.ManifestTransaction;
import com.melvaren.lib.modservice.parser.CursorParser;
import com.melvaren.lib.modservice.provider.ProviderContract;
import com.melvaren.lib.modservice.service.ManifestOperateService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 进货单、出货单、调拨单的编辑: 备注、日期、仓库、明细的修改与删除, 保存调拨单
 */
public class PurchaseShipmentPresenter extends BasePresenter implements IPurchaseShipmentPresenter {

    private TransactionListView mView;

    private ManifestOperateService mOperateService;

    public PurchaseShipmentPresenter(@NonNull TransactionListView view) {
        super(view);
        mView = view;
    }

    @Override
    public void init(ManifestOperateService manifestOperateService) {
        mOperateService = manifestOperateService;
        showManifest();
    }

    /**
     * 把单据的当前内容交给界面
     */
    private void showManifest() {
        if (mView == null || mOperateService == null) {
            return;
        }
        int manifestType = mOperateService.getManifestType();
        List<ManifestTransaction> transactions = mOperateService.getTransactionsList();
        mView.showTransactionDetail(manifestType, mOperateService.getManifestIdValue(),
                mOperateService.getDate() * 1000L, mOperateService.getRemark(), "");
        mView.showManifestTransactions(manifestType, transactions);
        mView.showTransactionCount(transactions.size());
        mView.showTotals(mOperateService.getTotalAmount(), 0, 0, 0);
    }

    @Override
    public String[] registerLocalReceivers() {
        return new String[]{"action.manifestChanged"};
    }

    @Override
    public void onLocalReceive(Intent data) {
        if ("action.manifestChanged".equals(data.getAction())) {
            showManifest();
        }
    }

    @Override
    public void changeRemark(String remark) {
        mOperateService.setRemark(remark);
        showManifest();
    }

    @Override
    public String getRemark() {
        return mOperateService == null ? "" : mOperateService.getRemark();
    }

    @Override
    public void changeManifestDate(long timeInMillis) {
        mOperateService.setDate(timeInMillis / 1000);
        showManifest();
    }

    @Override
    public long getSourceWarehouse() {
        return mOperateService == null ? 0 : mOperateService.getSourceWarehouseId();
    }

    @Override
    public long getTargetWarehouse() {
        return mOperateService == null ? 0 : mOperateService.getTargetWarehouseId();
    }

    @Override
    public void setSourceWarehouse(long warehouseId) {
        mOperateService.setSourceWarehouseId(warehouseId);
    }

    @Override
    public void setTargetWarehouse(long warehouseId) {
        mOperateService.setTargetWarehouseId(warehouseId);
    }

    /**
     * 保存调拨单, 成功后关闭界面
     */
    @Override
    public void saveTransferManifest() {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                return mOperateService != null && mOperateService.saveTransferManifest();
            }

            @Override
            protected void onPostExecute(Boolean success) {
                if (mView == null) {
                    return;
                }
                if (success) {
                    mView.finish();
                } else {
                    ToastUtils.showToast(mContext, "保存失败");
                }
            }
        }.execute();
    }

    /**
     * 读取明细商品在源仓库的库存, 连同明细交给界面的编辑键盘
     */
    @Override
    public void loadInventoryDetail(final ManifestTransaction transaction) {
        final Context context = mContext;
        final long warehouseId = getSourceWarehouse();
        final int manifestType = mOperateService.getManifestType();
        new AsyncTask<Void, Void, Double>() {
            @Override
            protected Double doInBackground(Void... params) {
                String[] args = new String[]{transaction.getProductUUID(), transaction.getProductUnitUUID(),
                        String.valueOf(warehouseId)};
                Cursor cursor = context.getContentResolver().query(
                        ProviderContract.InventoryProviderUris.getContentUri(context.getPackageName()),
                        null, "uuid=?, unitUUID=?, warehouseId=?", args, null);
                try {
                    List<InventoryDetail> list = CursorParser.getInventoryDetails(cursor);
                    return list == null || list.isEmpty() ? 0 : list.get(0).currentTotalCount;
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }

            @Override
            protected void onPostExecute(Double count) {
                if (mView != null) {
                    String countDescription = MoneyUtils.formatNumber(count, transaction.getUnitDigits());
                    List<TransactionBean> beans = new ArrayList<>();
                    beans.add(new TransactionBean(transaction, countDescription));
                    mView.appendTransactions(beans, manifestType);
                }
            }
        }.execute();
    }

    @Override
    public void removeManifestTransaction(ManifestTransaction transaction) {
        mOperateService.removeTransactionByItem(transaction);
    }

    @Override
    public void updateManifestTransactionPrice(ManifestTransaction transaction) {
        mOperateService.updateTransactions(Collections.singletonList(transaction));
    }

    @Override
    public boolean updateManifestTransaction(List<TransactionBean> beans) {
        if (mOperateService == null) {
            return false;
        }
        mOperateService.updateTransactions(TransactionBean.toTransactionList(beans));
        return true;
    }

    @Override
    public void onDestroyView() {
        mView = null;
        mOperateService = null;
        super.onDestroyView();
    }
}
