/*
 * Lists stores for the user to pick from and starts the switch to the chosen one. loadStoreData
 * starts the account-book cursor loader; onLoadFinished parses the cursor, removes books of one
 * special type and passes the list to the view. chooseOneStore hands the book id to the data
 * service, and the switchAccountBook broadcast becomes a success or failure call on the view. Each
 * step is skipped when the view is not a ChooseStoreView or has been destroyed.
 */
package com.melvaren.app.presenter.impl.accountbook;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.melvaren.app.callback.BaseView;
import com.melvaren.app.callback.accountbook.ChooseStoreView;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.accountbook.IChooseStorePresenter;
import com.melvaren.lib.modcore.model.AccountBooksInfo;
import com.melvaren.lib.modcore.model.BookInfo;
import com.melvaren.lib.modservice.parser.CursorParser;
import com.melvaren.lib.modservice.provider.ProviderContract;
import com.melvaren.lib.modservice.service.MMRDataService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 选择店铺实现类。
 */
public class ChooseStorePresenter extends BasePresenter implements LoaderManager.LoaderCallbacks<Cursor>, IChooseStorePresenter {

    private static final int LOAD_ID_ACCOUNT_BOOK_INFO = 0;
    /**
     * Replaced wholesale by each load, then filtered in place by removeSpecialType.
     */
    private List<AccountBooksInfo> mAccountBooksInfoList;

    /**
     * Null when the constructor's view is not a ChooseStoreView, which turns off loading and
     * broadcast handling.
     */
    @Nullable
    private ChooseStoreView mChooseStoreView;

    /**
     * 构造函数。
     *
     * @param view 对应视图。
     */
    public ChooseStorePresenter(@NonNull BaseView view) {
        super(view);
        mAccountBooksInfoList = new ArrayList<>();
        mChooseStoreView = null;
        if (view instanceof ChooseStoreView) {
            mChooseStoreView = (ChooseStoreView) view;
        }
    }

    /**
     * Removal goes through the iterator, which allows deleting during iteration without a
     * ConcurrentModificationException. Books whose type matches the fixed marker, ignoring case,
     * are dropped; books with no BookInfo are kept.
     */
    private void removeSpecialType() {
        String finder = "系统注册初始化001";

        for (Iterator<AccountBooksInfo> iterator = mAccountBooksInfoList.iterator(); iterator.hasNext(); ) {
            AccountBooksInfo accountBooksInfo = iterator.next();
            BookInfo bookInfo = accountBooksInfo.getBookInfo();
            if (bookInfo != null) {
                if (finder.equalsIgnoreCase(bookInfo.getBookType())) {
                    iterator.remove();
                }
            }
        }
    }

    @Override
    public void chooseOneStore(String bookId) {
        // An empty or null id starts no switch, so no result broadcast follows.
        if (!TextUtils.isEmpty(bookId)) {
            MMRDataService.startSwitchAccountBook(mActivity, bookId);
        }
    }

    @Override
    public void loadStoreData() {
        if (mChooseStoreView != null) {
            // initLoader reuses an existing loader with this id, so repeated calls may redeliver
            // the last result instead of querying again.
            mLoaderManager.initLoader(LOAD_ID_ACCOUNT_BOOK_INFO, null, this);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> result = null;
        if (id == LOAD_ID_ACCOUNT_BOOK_INFO) {
            Uri uri = ProviderContract.UserUris.AccountBookUris.getContentUri(mActivity.getPackageName());
            result = new CursorLoader(mActivity, uri, null, null, null, null);
        }
        return result;
    }

    @Override
    public void onDestroyView() {
        if (mLoaderManager != null) {
            mLoaderManager.destroyLoader(LOAD_ID_ACCOUNT_BOOK_INFO);
        }
        mChooseStoreView = null;
        super.onDestroyView();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (mChooseStoreView != null) {
            mAccountBooksInfoList = CursorParser.getAccountBooksInfos(data);
            removeSpecialType();
            mChooseStoreView.showStoreList(mAccountBooksInfoList);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onLocalReceive(Intent intent) {
        if (mChooseStoreView != null) {
            super.onLocalReceive(intent);
            String action = intent.getAction();
            if ("action.switchAccountBook".equalsIgnoreCase(action)) {
                // A missing result extra counts as failure; the description is null when that
                // extra is absent.
                boolean result = intent.getBooleanExtra("extra.result", false);
                if (!result) {
                    String errorDescription = intent.getStringExtra("extra.resultDescription");
                    mChooseStoreView.showSwitchFailed(errorDescription);
                } else {
                    mChooseStoreView.onSwitchSuccess();
                }
            }
        }
    }

    @Override
    public String[] registerLocalReceivers() {
        return new String[]{
                "action.switchAccountBook"
        };
    }

}
