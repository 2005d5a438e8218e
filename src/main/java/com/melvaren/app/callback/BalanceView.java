package com.melvaren.app.callback;

import com.melvaren.lib.modcore.model.AccountBalance;
import com.melvaren.lib.modcore.model.StoredValueCardBalance;

import java.util.List;

/**
 * Account balances and stored-value card balances are shown separately. The card list comes with
 * its own total amount.
 */
public interface BalanceView extends BaseView {


    /**
     * 展示账户余额
     *
     * @param accountBalances 账户余额数据
     */
    void showAccountBalances(List<AccountBalance> accountBalances);

    /**
     * 展示储值卡物额
     *
     * @param storedValueCardBalances 储值余额数据
     * @param totalAmount 总金额
     */
    void showCardBalances(List<StoredValueCardBalance> storedValueCardBalances, double totalAmount);
}
