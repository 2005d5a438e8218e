package com.melvaren.app.callback;

import com.melvaren.lib.modcore.model.AccountTransaction;

import java.util.List;

/**
 * 交易统计view
 */

public interface TransactionSummaryView extends BaseView {

    /**
     * 显示加载中
     */
    void showLoading();

    /**
     * 是否显示刷新
     *
     * @param isRefreshing 是否显示刷新
     */
    void setRefreshing(Boolean isRefreshing);

    /**
     * 显示交易记录
     *
     * @param totalSales 总销售额
     * @param totalReturn 总退货额
     * @param transactions 交易流水列表
     */
    void showTransactions(Double totalSales, Double totalReturn, List<AccountTransaction> transactions);

    /**
     * 显示空白
     */
    void showEmptyView();
}
