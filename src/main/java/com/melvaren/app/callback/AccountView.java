package com.melvaren.app.callback;

import com.melvaren.lib.modcore.model.Account;

import java.util.List;

/**
 * 账户view
 */
public interface AccountView extends BaseView {
    /**
     * 展示默认账户
     *
     * @param isDefault true 为默认
     */
    void setDefaultAccount(Boolean isDefault);

    /**
     * 展示账户列表
     *
     * @param accountList 账户列表
     */
    void showAccounts(List<Account> accountList);

    /**
     * 展示账户列表(用于筛选)
     *
     * @param accountList 账户列表
     */
    void showAccountOptions(List<Account> accountList);
}
