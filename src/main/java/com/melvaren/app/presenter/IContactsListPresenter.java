package com.melvaren.app.presenter;

import com.melvaren.lib.modcore.model.Contacts;
import com.melvaren.lib.modcore.model.StoredValueCardBalance;
import java.util.List;

public interface IContactsListPresenter extends IPresenter {
    void importContact();
    void initCardBalance(List<StoredValueCardBalance> list);
    void initContactList(List<Contacts> list);
    void searchContact(String searchName);
    void touchLetterChange(int position, List<Object> showList, List<Object> letterdexList);
}
