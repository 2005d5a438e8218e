package com.melvaren.app.presenter;

import com.melvaren.lib.modcore.model.Contacts;

/**
 * Description: 联系人
 */

public interface IContactPresenter extends IPresenter {

    /**
     * 查询联系人
     */
    void queryContacts();

    /**
     * 删除联系人
     *
     * @param contacts 联系人
     */
    void deleteContact(Contacts contacts);

    /**
     * 搜索联系人
     *
     * @param name 联系人姓名或电话
     */
    void queryContact(String name);

    /**
     * 更新联系人
     *
     * @param contacts 联系人
     */
    void updateContact(Contacts contacts);

}
