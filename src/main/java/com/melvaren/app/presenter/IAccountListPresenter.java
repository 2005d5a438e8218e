package com.melvaren.app.presenter;

import com.melvaren.lib.modcore.model.StoredValueCardBalance;
import java.util.List;

public interface IAccountListPresenter extends IPresenter {
    void initStoredCardBalanceList(List<StoredValueCardBalance> list);
    void queryAccountBalance();
}
