/*
 * Loads the current sync user's account books through cursor loader 101, tidies their names and
 * shows them with the current book id. If the current book is disabled, it then switches to
 * another book. Online, pullAccountBookList asks the data service to connect, and the connect
 * broadcast then triggers loadAccountBookList to rerun the loader; offline, it reloads the local
 * data at once. Users without a token get an empty list straight away. onLoadFinished processes a
 * result only while the current user still passes isSyncUserAgent.
 */
package com.melvaren.app.presenter.impl.accountbook;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.melvaren.app.callback.accountbook.AccountBookView;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.accountbook.IAccountBookPresenter;
import com.melvaren.lib.common.strings.NetworkUtils;
import com.melvaren.lib.modcore.model.AccountBooksInfo;
import com.melvaren.lib.modcore.model.UserInfo;
import com.melvaren.lib.modservice.parser.CursorParser;
import com.melvaren.lib.modservice.provider.ProviderContract;
import com.melvaren.lib.modservice.service.MMRDataService;
import com.melvaren.useragent.ServiceAgent;
import com.melvaren.useragent.SyncUserAgent;
import com.melvaren.useragent.UserManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 账本管理实现类。
 */
public class AccountBookPresenter extends BasePresenter implements LoaderManager.LoaderCallbacks<Cursor>, IAccountBookPresenter {

    private AccountBookView mView;

    /**
     * 构造函数。
     *
     * @param view 对应视图。
     */
    public AccountBookPresenter(@NonNull AccountBookView view) {
        super(view);
        mView = view;
    }

    /**
     * True only when the current user is a SyncUserAgent whose user info has a non-empty token.
     */
    private boolean isSyncUserAgent() {

        ServiceAgent userAgent = UserManager.getInstance(mActivity).getCurrentUser();

        if (userAgent instanceof SyncUserAgent) {
            UserInfo userInfo = ((SyncUserAgent) userAgent).getUserInfo();
            return !TextUtils.isEmpty(userInfo.getToken());
        }

        return false;
    }

    @Override
    public void destroyLoader() {
        if (mLoaderManager != null) {
            mLoaderManager.destroyLoader(101);
        }
    }

    @Override
    public void loadAccountBookList() {
        // Without a token, the view gets an empty list and an empty book id at once. The loader
        // still runs, but onLoadFinished ignores its result for such users.
        if (!isSyncUserAgent() && mView != null) {
            mView.onAccountBooksLoaded("", new ArrayList<AccountBooksInfo>());
        }

        destroyLoader();
        mLoaderManager.destroyLoader(101);
        mLoaderManager.initLoader(101, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> result = null;
        if (id == 101) {
            Uri uri = ProviderContract.UserUris.AccountBookUris.getContentUri(mActivity.getPackageName());
            result = new CursorLoader(mActivity, uri, null, null, null, null);
        }
        return result;
    }

    @Override
    public void onDestroyView() {
        destroyLoader();
        mView = null;

        super.onDestroyView();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (mView != null && loader.getId() == 101) {

            // sync user
            if (isSyncUserAgent()) {

                List<AccountBooksInfo> accountBooksList = CursorParser.getAccountBooksInfos(data);
                ServiceAgent serviceAgent = UserManager.getInstance(mContext).getCurrentUser();
                // isSyncUserAgent checked this type just above.
                SyncUserAgent syncUserAgent = (SyncUserAgent) serviceAgent;
                String bookId = syncUserAgent.getCurrentBookId();

                AccountBooksInfo userOwnerBook = null;
                int userOwnerBookCount = 0;

                AccountBooksInfo selectedOwnerBook = null;

                // One pass does three things: counts the books whose role UUID equals the fixed
                // constant, fills an empty name with the book id, and finds the entry matching the
                // current book id.
                for (AccountBooksInfo booksInfo: accountBooksList) {
                    if ("05A7D86A-99B7-11E5-A26A-6D60D60F6875".equals(booksInfo.getRoleUUID())) {
                        userOwnerBook = booksInfo;
                        userOwnerBookCount++;
                    }

                    if (TextUtils.isEmpty(booksInfo.getAccountBookName())) {
                        booksInfo.setAccountBookName(booksInfo.getAccountBooksId());
                    }

                    if (bookId.equals(booksInfo.getAccountBooksId())) {
                        selectedOwnerBook = booksInfo;
                    }
                }

                // only one user_owner book
                if (userOwnerBook != null && 1 == userOwnerBookCount) {
                    // With exactly one such book, that book is renamed to the fixed label; with
                    // two or more, each keeps its own name.
                    userOwnerBook.setAccountBookName("我的店");
                }

                // The view receives the names as adjusted above.
                mView.onAccountBooksLoaded(bookId, accountBooksList);

                // If the current book is disabled, the first connected book in list order is
                // switched to; if no book is connected, nothing happens.
                if (selectedOwnerBook != null && selectedOwnerBook.getStatus() == AccountBooksInfo.STATUS_DISABLE) {
                    for (AccountBooksInfo booksInfo : accountBooksList) {
                        if (AccountBooksInfo.STATUS_CONNECTED == booksInfo.getStatus()) {
                            switchAccountBook(booksInfo.getAccountBooksId());
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onLocalReceive(Intent intent) {
        if (mView != null) {

            String action = intent.getAction();

            // The connect broadcast started by pullAccountBookList triggers a reload; other
            // actions go to the base handler. Once the view is gone, no action is handled at all.
            if ("action.connect".equals(action)) {
                loadAccountBookList();
            } else {
                super.onLocalReceive(intent);
            }
        }
    }

    @Override
    public void pullAccountBookList() {
        // Online, the reload waits for the connect broadcast; offline, the cached list is reloaded
        // at once.
        if (NetworkUtils.isConnected(mContext)) {
            MMRDataService.startConnect(mContext);
        } else {
            loadAccountBookList();
        }
    }

    @Override
    public String[] registerLocalReceivers() {
        return new String[]{"action.connect"};
    }

    @Override
    public void switchAccountBook(String bookId) {
        MMRDataService.startSwitchAccountBook(mActivity, bookId);
    }

}
