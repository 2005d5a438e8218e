package com.melvaren.app.presenter;

import com.melvaren.lib.modcore.model.Contacts;
import java.util.List;

/**
 * 手机联系人列表: 排序和搜索
 */
public interface IPhoneListsPresenter extends IPresenter {

    void sortContactsList(List<Contacts> contactsList);

    void searchContacts(String keyword);
}
