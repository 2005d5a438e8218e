package com.melvaren.app.callback.accountbook;

import com.melvaren.app.callback.BaseView;
import com.melvaren.lib.modcore.model.AccountBooksInfo;

import java.util.List;

/**
 * 账本列表界面
 */
public interface AccountBookView extends BaseView {

    /**
     * 账本列表加载完成
     *
     * @param accountBookId 当前账本ID
     * @param books         账本列表
     */
    void onAccountBooksLoaded(String accountBookId, List<AccountBooksInfo> books);
}
