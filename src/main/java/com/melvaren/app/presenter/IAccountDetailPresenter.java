package com.melvaren.app.presenter;

import com.melvaren.lib.modcore.model.AccountTransaction;
import java.util.List;

public interface IAccountDetailPresenter extends IPresenter {
    void deleteExpenseIncome(String id, int type);
    boolean loadMoreAccountDetail(String accountUUid);
    void queryManifestARAPInfo(List<AccountTransaction> list);
    void resetAccountDetail();
}
