/*
 * Lists the cash registers bound to the account: a background AsyncTask reads them from the
 * content provider and shows them, and when the network is available keeps them as the local list
 * and asks UserService to query their status remotely. The "action.queryCashRegisterStatus"
 * broadcast then merges that local list with the remote one and shows the result, and a successful
 * "action.removeBookMember" after unbindCashRegister triggers a reload. A non-null mTask marks a
 * load in progress and is reset in onPostExecute.
 */
package com.melvaren.app.presenter.impl.pos;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.melvaren.app.callback.BookMemberSearchView;
import com.melvaren.app.presenter.ICashRegisterPresenter;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.lib.common.strings.NetworkUtils;
import com.melvaren.lib.modcore.model.BookMember;
import com.melvaren.lib.modservice.parser.CursorParser;
import com.melvaren.lib.modservice.provider.ProviderContract;
import com.melvaren.lib.modservice.service.UserService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 功能描述：收银机管理界面
 */

public class CashRegisterPresenter extends BasePresenter implements ICashRegisterPresenter {

    private BookMemberSearchView mView;
    private AsyncTask<Void, Void, List<BookMember>> mTask = null;
    /**
     * Last list read from the provider while online; the merge in onLocalReceive starts from it.
     */
    private List<BookMember> mLocalCashRegisterList = new ArrayList<>();

    public CashRegisterPresenter(@NonNull BookMemberSearchView view) {
        super(view);
        mView = view;
    }

    @Override
    public void loadCashRegister() {
        // Ignores calls after destruction or while a load is running.
        if (mView == null || mTask != null) {
            return;
        }

        mTask = new AsyncTask<Void, Void, List<BookMember>>() {

            @Override
            protected List<BookMember> doInBackground(Void... voids) {
                if (!isCancelled()) {
                    String packageName = mContext.getPackageName();
                    Uri uri = ProviderContract.BookMemberUris.getCashRegisterUri(packageName);
                    Cursor cursor = mContext.getContentResolver().query(uri, null, null, null, null);
                    // Rows are parsed before the cursor is closed; a null array gives a null
                    // result.
                    BookMember[] bookMembers = CursorParser.getBookMembers(cursor);
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (bookMembers == null) {
                        return null;
                    }
                    List<BookMember> list = new ArrayList<>();
                    Collections.addAll(list, bookMembers);
                    return list;
                }
                return null;
            }

            @Override
            protected void onPostExecute(List<BookMember> bookMembers) {
                super.onPostExecute(bookMembers);
                if (mView != null) {
                    // Offline, the local list is left as it was and no remote query starts, but
                    // the read result is still shown.
                    if (NetworkUtils.isNetworkAvailable(mContext)) {
                        // 有网络则刷新收银机列表
                        mLocalCashRegisterList = bookMembers == null
                                ? new ArrayList<BookMember>() : new ArrayList<>(bookMembers);
                        UserService.queryCashRegisterStatus(mContext);
                    }
                    mView.showSearchResults(bookMembers);
                }
                // Clears the in-progress mark so the next load can start.
                mTask = null;
            }
        };

        mTask.execute();
    }

    @Override
    public void unbindCashRegister(BookMember bookMember) {
        UserService.startRemoveBookMember(mContext, bookMember.getUserId());
    }

    @Override
    public void onDestroyView() {
        if (mTask != null) {
            // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so results are not
            // delivered to the destroyed view.
            mTask.cancel(true);
        }
        mView = null;
        super.onDestroyView();
    }

    @Override
    public String[] registerLocalReceivers() {
        return new String[]{
                "action.queryCashRegisterStatus",
                "action.removeBookMember",
        };
    }

    @Override
    public void onLocalReceive(Intent intent) {
        String action = intent.getAction();

        if ("action.removeBookMember".equals(action)) {
            boolean result = intent.getBooleanExtra("extra.result", false);
            if (result) {
                // 解绑成功, 重新查询
                loadCashRegister();
            } else {
                // On failure the service's description is passed to the view through
                // showSearchKeyword.
                String resultDescription = intent.getStringExtra("extra.resultDescription");
                if (mView != null) {
                    mView.showSearchKeyword(resultDescription);
                }
            }
        } else if ("action.queryCashRegisterStatus".equals(action)) {
            if (mView != null && intent.getBooleanExtra("extra.result", false)) {
                List<BookMember> queryList = intent.getParcelableArrayListExtra("extra.bookMemberList");

                // Local [A, B, C] and remote [B, D] give [B, D]: local entries found remotely are
                // kept in local order, local-only ones are dropped, then unmatched remote entries
                // follow.
                List<BookMember> finalBookMemberList = new ArrayList<>();

                for (BookMember localBookMember : mLocalCashRegisterList) {
                    boolean shouldAdd = false;
                    for (BookMember remoteBookMember : queryList) {
                        if (remoteBookMember.getUserId().equals(localBookMember.getUserId())) {
                            // Removing the matched remote entry right before break keeps it from
                            // matching a second local entry and leaves only unmatched ones for
                            // addAll.
                            queryList.remove(remoteBookMember);
                            shouldAdd = true;
                            break;
                        }
                    }
                    if (shouldAdd) {
                        finalBookMemberList.add(localBookMember);
                    }
                }
                finalBookMemberList.addAll(queryList);
                mView.showSearchResults(finalBookMemberList);
            }
        } else {
            super.onLocalReceive(intent);
        }

    }

}
