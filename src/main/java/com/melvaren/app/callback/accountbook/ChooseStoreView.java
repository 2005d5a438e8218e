package com.melvaren.app.callback.accountbook;

import com.melvaren.lib.modcore.model.AccountBooksInfo;
import java.util.List;
import com.melvaren.app.callback.BaseView;

public interface ChooseStoreView extends BaseView {
    void showStoreList(List<AccountBooksInfo> accountBooksInfoList);
    void showSwitchFailed(String errorDescription);
    void onSwitchSuccess();
}
