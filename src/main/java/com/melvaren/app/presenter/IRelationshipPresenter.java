package com.melvaren.app.presenter;

/**
 * Contacts are loaded by a String type and searched by a String.
 */
public interface IRelationshipPresenter extends IPresenter {

    /**
     * 加载联系人
     *
     * @param type 类型
     */
    void loadContacts(String type);

    /**
     * 搜索联系人
     *
     * @param keyword 联系人
     */
    void searchContacts(String keyword);

}
