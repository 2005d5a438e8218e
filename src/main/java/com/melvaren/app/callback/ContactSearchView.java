package com.melvaren.app.callback;

import com.melvaren.lib.modcore.model.Contacts;

import java.util.List;

/**
 * 往来单位,查找
 */
public interface ContactSearchView extends BaseView {
    /**
     * 展示搜索中的关键字
     *
     * @param key 关键字
     */
    void showKeyword(String key);

    /**
     * 展示往来查找
     *
     * @param isSearching 是否查找
     */
    void setSearching(boolean isSearching);

    /**
     * 展示往来单位
     *
     * @param searchedContacts 往来单位列表
     */
    void showSearchedContacts(List<Contacts> searchedContacts);
}
