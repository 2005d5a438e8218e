package com.melvaren.app.callback.countmanifest;

import com.melvaren.app.callback.BaseView;
import com.melvaren.lib.modcore.model.CountingTransaction;

import java.util.List;

/**
 * 盘点单编辑
 */
public interface CreateCountView extends BaseView {

    /**
     * 选中商品的盘点明细
     */
    void onCountListEvent(List<CountingTransaction> transactions);

    /**
     * 盘点明细有变化
     */
    void onCountTransactionsChanged(List<CountingTransaction> transactions);

    /**
     * 盘点单号和时间
     */
    void showCountManifest(String manifestId, long timeStamp);

    /**
     * 全部盘点明细
     */
    void saveCountTransactions(List<CountingTransaction> transactions);

    void onSaveFinished(boolean success, String message);

    /**
     * 损耗单保存结果
     */
    void onSaveFinishedWithError(boolean success, String message);
}
