package com.melvaren.app.presenter.storagecard;

import com.melvaren.app.presenter.IPresenter;
import com.melvaren.lib.modcore.model.Contacts;
import com.melvaren.lib.modcore.model.StoredValueCardBalance;
import java.util.List;

public interface IAccountStoredCardPresenter extends IPresenter {
    void initBalanceList(List<StoredValueCardBalance> balances);
    void initContactList(List<Contacts> contacts);
}
