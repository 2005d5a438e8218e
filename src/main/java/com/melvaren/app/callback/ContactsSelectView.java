package com.melvaren.app.callback;

import com.melvaren.lib.modcore.model.Contacts;

import java.util.List;

/**
 * 往来单位,选择
 */
public interface ContactsSelectView extends BaseView {
    /**
     * 展示被选中的往来单位
     *
     * @param pickedContacts 往来单位列表
     */
    void showSelectedContacts(List<Contacts> pickedContacts);

    /**
     * 展示过滤后的往来单位
     *
     * @param filteredContacts 往来单位列表
     */
    void showFilteredContacts(List<Contacts> filteredContacts);
}
