/*
 * Presents shop members to a BookMemberView. Queries and status changes are started through
 * UserService, and their answers come back as local broadcasts handled in onLocalReceive.
 * onLocalReceive keeps the last queried member list so that a status change can be applied in
 * place. Deleting a member runs DeleteBookMemberTask against the member content provider. After
 * onDestroyView clears the view, broadcast results and task results are no longer shown.
 */
package com.melvaren.app.presenter.impl;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.melvaren.app.callback.BookMemberView;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.IMemberManagePresenter;
import com.melvaren.lib.common.strings.NetworkUtils;
import com.melvaren.lib.modcore.model.BookMember;
import com.melvaren.lib.modservice.provider.ProviderContract;
import com.melvaren.lib.modservice.service.UserService;

import java.util.ArrayList;

/**
 * 店铺成员管理
 */

public class MemberManagePresenter extends BasePresenter implements IMemberManagePresenter {

    /**
     * BookMemberView，店铺成员管理的UI
     */
    private BookMemberView mView;

    /**
     * 删除店铺成员的Async Task
     */
    private DeleteBookMemberTask mDeleteBookMemberTask;

    /**
     * 店铺的成员列表数据集
     */
    private ArrayList<BookMember> mBookMemberList;

    /**
     * 定义构造函数
     *
     * @param bookMemberView BookMemberView，店铺成员管理UI
     */
    public MemberManagePresenter(@NonNull BookMemberView bookMemberView) {
        super(bookMemberView);
        mView = bookMemberView;
    }

    @Override
    public void deleteBookMember(String userId) {
        // Only one delete runs at a time; a call made while a task is running is ignored, and its
        // user id is dropped.
        if (mDeleteBookMemberTask == null || mDeleteBookMemberTask.getStatus() != AsyncTask.Status.RUNNING) {
            mDeleteBookMemberTask = new DeleteBookMemberTask(userId);
            mDeleteBookMemberTask.execute();
        }
    }

    @Override
    public void loadManageData() {
        if (mView != null) {
            // With a network connection the query is started and answered by
            // "action.queryBookMemberStatus"; without one, the view is only told to show loading.
            if (NetworkUtils.isNetworkAvailable(mContext)) {
                UserService.startQueryBookMemberStatus(mContext);
            } else {
                mView.showLoading();
            }
        }
    }

    @Override
    public void changeBookMemberStatus(String userId, boolean disabled) {
        // An empty or null id sends a message to the view and does not call the service.
        if (TextUtils.isEmpty(userId)) {
            if (mView != null) {
                mView.showInviteResult("请选择要更改的店铺成员");
            }
        } else {
            UserService.startChangeBookMemberStatus(mContext, userId, disabled);
        }
    }

    @Override
    public void onDestroyView() {
        if (mDeleteBookMemberTask != null) {
            mDeleteBookMemberTask.cancel(true);
            mDeleteBookMemberTask = null;
        }
        mView = null;
        super.onDestroyView();
    }

    @Override
    public void onLocalReceive(Intent intent) {
        String action = intent.getAction();
        // The result flag is read for every action but is used only by the query and status-change
        // branches.
        boolean result = intent.getBooleanExtra("extra.result", false);
        if ("action.queryBookMemberStatus".equals(action)) {
            if (mView != null) {
                if (result) {
                    // A successful query replaces the kept list, which later status changes update
                    // in place.
                    mBookMemberList = intent.getParcelableArrayListExtra("extra.bookMemberList");
                    mView.showMembers(mBookMemberList);
                } else {
                    // On failure, the description from the broadcast is passed to the view's
                    // showRole.
                    String resultDescription = intent.getStringExtra("extra.resultDescription");
                    mView.showRole(resultDescription);
                }
            }
        } else if ("action.changeBookMemberStatus".equals(action)) {
            if (mView != null) {
                if (result) {
                    //change the members' disabled flag
                    String userId = intent.getStringExtra("extra.userId");
                    boolean disabled = intent.getBooleanExtra("extra.disableBookMember", false);
                    // The disabled flag is updated locally on every member with this user id
                    // instead of querying again. Without a list from an earlier successful query
                    // there is nothing to update.
                    if (mBookMemberList != null) {
                        for (BookMember bookMember : mBookMemberList) {
                            if (userId.equals(bookMember.getUserId())) {
                                bookMember.setDisable(disabled);
                            }
                        }
                        mView.showMembers(mBookMemberList);
                    }
                } else {
                    String resultDescription = intent.getStringExtra("extra.resultDescription");
                    mView.showInviteResult(resultDescription);
                }
            }
        } else if ("action.removeBookMember".equals(action)) {
            //reload the data
            loadManageData();
        } else {
            // Actions not listed in registerLocalReceivers fall through to the base presenter.
            super.onLocalReceive(intent);
        }
    }

    @Override
    public String[] registerLocalReceivers() {
        return new String[] {
                "action.queryBookMemberStatus",
                "action.changeBookMemberStatus",
                "action.removeBookMember"
        };
    }

    /**
     * 删除店员的异步任务
     */
    private class DeleteBookMemberTask extends AsyncTask<Void, Void, Boolean> {

        private String mUserId;

        DeleteBookMemberTask(String userId) {
            mUserId = userId;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Without a context the task reports false and nothing is deleted.
            if (mContext == null) {
                return false;
            }
            Uri uri = ProviderContract.BookMemberUris.getBookMemberUri(mContext.getPackageName());
            // The user id is appended to the member URI as its last path segment.
            uri = Uri.withAppendedPath(uri, mUserId);
            ContentResolver contentResolver = mContext.getContentResolver();
            // Success means the provider reports exactly one deleted row; zero or several rows
            // count as failure.
            return uri != null && contentResolver.delete(uri, null, null) == 1;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (mView != null) {
                // The result is given to the view through setAdminFlag, only while a view is still
                // attached.
                mView.setAdminFlag(result);
            }
        }
    }
}
