package com.melvaren.app.presenter;

import com.melvaren.lib.modcore.model.Contacts;

import java.io.File;

/**
 * Description: 联系人编辑
 */

public interface IContactsEditorPresenter extends IPresenter {

    /**
     * 保存联系人
     *
     * @param contacts 联系人
     * @param avatarFile 头像
     */
    void saveContacts(Contacts contacts, File avatarFile);

    /**
     * 删除联系人
     *
     * @param contacts 联系人信息
     */
    void deleteContacts(Contacts contacts);

}
