package com.melvaren.app.callback;

import com.melvaren.app.bean.TransactionBean;
import com.melvaren.lib.modcore.model.Manifest;

import java.util.List;

/**
 * A view for the transaction flow list. refreshTransactions replaces the shown list, while
 * appendTransactions adds a loaded page along with its page number. The daily count in showTotals
 * is passed as a double, like the amounts.
 */
public interface TransactionListView extends BaseView {

    void showTransactionCount(int count);

    /**
     * 显示交易记录详情
     *
     * @param id 账目id
     * @param name 交易项目名称
     * @param date 折交易时间
     * @param fromAccount 付款账户
     * @param remark  备注
     */
    void showTransactionDetail(int id, String name, long date, String fromAccount, String remark);


    /**
     * 填充显示当前manifest
     *
     * @param manifestId    当前流水挂载的单据id
     * @param billList      单据内的账目列表
     */
    void showManifestTransactions(int manifestId, List<Manifest.ManifestTransaction> billList);

    /**
     * 刷新列表
     *
     * @param billList      流水列表
     */
    void refreshTransactions(List<TransactionBean> billList);

    /**
     * 加载更多
     *
     * @param billList      流水列表
     * @param currentPage   当前页
     */
    void appendTransactions(List<TransactionBean> billList, int currentPage);

    /**
     * 显示统计信息
     *  @param totalAmountOfToday              总金额
     * @param incomeAmountOfToday             收入金额
     * @param outlayAmountOfToday             支出金额
     * @param transactionCountOfToday         交易数量
     */
    void showTotals(double totalAmountOfToday, double incomeAmountOfToday,
                    double outlayAmountOfToday, double transactionCountOfToday);
}
