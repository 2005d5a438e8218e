package com.melvaren.app.callback;

import com.melvaren.lib.modcore.model.Contacts;
import com.melvaren.lib.modcore.model.StoredValueCardBalance;

import java.util.List;

/**
 * 往来余额view
 */
public interface ContactsBalanceView extends BaseView {

    /**
     * 显示往来列表余额
     *
     * @param contactsList                往来单位列表
     * @param storedValueCardBalanceList 储值卡余额列表
     */
    void showContactBalances(List<Contacts> contactsList, List<StoredValueCardBalance> storedValueCardBalanceList);

    /**
     * 显示所有往来单位
     *
     * @param contactsList 往来单位列表
     * @param from 开始位置
     * @param pageSize 页数
     * @param total 总数
     */
    void showContactsPage(List<Contacts> contactsList, int from, int pageSize, int total);

    /**
     * 显示往来组
     *
     * @param contactsList 往来组
     */
    void showContactGroup(List<Contacts> contactsList);

    /**
     * 显示往来总量
     *
     * @param amount 往来总量
     */
    void showContactCount(int amount);

    /**
     * 显示往来单位信息
     *
     * @param contactsList 往来单位列表
     */
    void showContactDetails(List<Contacts> contactsList);
}
