package com.melvaren.app.presenter.impl;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.melvaren.app.callback.BaseView;
import com.melvaren.app.callback.guidepage.AccountBookLoader;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.guidepage.IGuidePresenter;
import com.melvaren.lib.modcore.model.AccountBooksInfo;
import com.melvaren.lib.modcore.model.BookInfo;
import com.melvaren.lib.modservice.service.MMRDataService;
import com.melvaren.useragent.ServiceAgent;
import com.melvaren.useragent.SyncUserAgent;
import com.melvaren.useragent.UserManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 进入店铺的引导: 按用户的账本决定先选择角色、选择店铺还是直接进入主页
 */
public class GuidePresenter extends BasePresenter implements IGuidePresenter {

    /**
     * 注册时自动创建的初始账本的类型, 它不算用户的店铺
     */
    private static final String INIT_BOOK_TYPE = "系统注册初始化001";

    private AccountBookLoader mView;

    public GuidePresenter(@NonNull BaseView view) {
        super(view);
        if (view instanceof AccountBookLoader) {
            mView = (AccountBookLoader) view;
        }
    }

    @Override
    public void enterStore(List<AccountBooksInfo> books) {
        if (mView == null) {
            return;
        }

        List<AccountBooksInfo> stores = new ArrayList<>();
        if (books != null) {
            for (AccountBooksInfo book : books) {
                BookInfo bookInfo = book.getBookInfo();
                if (bookInfo == null || !INIT_BOOK_TYPE.equalsIgnoreCase(bookInfo.getBookType())) {
                    stores.add(book);
                }
            }
        }

        // 还没有店铺: 先选择角色(开店或加入店铺)
        if (stores.isEmpty()) {
            mView.openChooseRole();
            return;
        }

        String currentBookId = "";
        ServiceAgent agent = UserManager.getInstance(mContext).getCurrentUser();
        if (agent instanceof SyncUserAgent) {
            currentBookId = ((SyncUserAgent) agent).getCurrentBookId();
        }
        for (AccountBooksInfo store : stores) {
            if (store.getAccountBooksId().equals(currentBookId)) {
                mView.openMain();
                return;
            }
        }

        // 当前账本不是用户的店铺: 只有一个店铺时切换到它, 多个时由用户选择
        if (stores.size() == 1) {
            String bookId = stores.get(0).getAccountBooksId();
            if (!TextUtils.isEmpty(bookId)) {
                MMRDataService.startSwitchAccountBook(mContext, bookId);
            }
            mView.openMain();
        } else {
            mView.openChooseStore();
        }
    }

    @Override
    public void onDestroyView() {
        mView = null;
        super.onDestroyView();
    }
}
