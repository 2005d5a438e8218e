/*
 * Loads one book member and its role from the app's content provider on a background task, works
 * out what the current user may do with that member, and shows the result. Edits change the cached
 * mBookMember and write the whole record back through a provider update. Removal is delegated to
 * UserService, and its outcome arrives later as the local broadcast handled in onLocalReceive.
 * removeThisBookMember and the update methods read mBookMember, so they need the load task to have
 * finished first.
 */
package com.melvaren.app.presenter.impl.bookmember;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.melvaren.app.callback.bookmember.BookMemberDetailView;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.bookmember.IBookMemberDetailPresenter;
import com.melvaren.lib.modcore.model.BookMember;
import com.melvaren.lib.modcore.model.Role;
import com.melvaren.lib.modservice.parser.ContentValuesConverter;
import com.melvaren.lib.modservice.parser.CursorParser;
import com.melvaren.lib.modservice.provider.ProviderContract;
import com.melvaren.lib.modservice.service.UserService;
import com.melvaren.useragent.PermissionManager;
import com.melvaren.useragent.ServiceAgent;
import com.melvaren.useragent.SyncUserAgent;
import com.melvaren.useragent.UserManager;

/**
 * 成员详情类
 */

public class BookMemberDetailPresenter extends BasePresenter implements IBookMemberDetailPresenter {

    private Role mRole;
    private BookMember mBookMember;

    private BookMemberDetailView mView;

    /**
     * Created once; because it is never cleared, only the first loadBookMember call starts a load
     * and later calls are ignored.
     */
    private LoadBookMemberDetailTask mTask;

    public BookMemberDetailPresenter(@NonNull BookMemberDetailView view) {
        super(view);
        mView = view;
    }

    @Override
    public void loadBookMember(String userId) {
        if (mTask == null) {
            mTask = new LoadBookMemberDetailTask(userId);
            mTask.execute();
        }
    }

    @Override
    public void onDestroyView() {
        // Clearing the view before cancelling keeps both updateBookMember and a late task result
        // away from a destroyed view; cancel(false) lets the background work finish, but AsyncTask
        // then skips onPostExecute.
        mView = null;
        if (mTask != null) {
            mTask.cancel(false);
        }
        super.onDestroyView();
    }

    @Override
    public void onLocalReceive(Intent intent) {
        String action = intent.getAction();
        if ("action.removeBookMember".equals(action)) {
            if (mView != null) {
                // A missing result extra counts as a failure.
                boolean result = intent.getBooleanExtra("extra.result", false);
                if (result) {
                    mView.onRemoveResult(true, "删除成功");
                }
                else {
                    String msg = intent.getStringExtra("extra.resultDescription");
                    // When the broadcast carries no description, a fixed failure message is shown
                    // instead.
                    if (TextUtils.isEmpty(msg)) {
                        msg = "删除失败,只有店长可以删除成员";
                    }
                    mView.onRemoveResult(false, msg);
                }
            }
        }
        else {
            super.onLocalReceive(intent);
        }
    }

    @Override
    public String[] registerLocalReceivers() {
        return new String[]{"action.removeBookMember"};
    }

    @Override
    public void removeThisBookMember() {
        // Only starts the removal; the outcome comes back through the action.removeBookMember
        // broadcast.
        UserService.startRemoveBookMember(mContext , mBookMember.getUserId());
    }

    @Override
    public void updatePhone(String phone) {
        mBookMember.setPhone(phone);
        updateBookMember();
    }

    @Override
    public void updateRemark(String remark) {
        mBookMember.setRemarks(remark);
        updateBookMember();
    }

    @Override
    public void updateRole(String roleUUID) {
        mBookMember.setRoleUUID(roleUUID);
        updateBookMember();
    }

    /**
     * Writes the whole member to the members content URI with no selection, runs on the calling
     * thread, and reports success to the view only when exactly one row was updated.
     */
    private void updateBookMember() {
        ContentValues values = ContentValuesConverter.bookMemberToValues(mBookMember);
        Uri uri = ProviderContract.BookMembers.getContentUri(mContext.getPackageName());
        int result = mContext.getContentResolver().update(uri, values, null, null);
        if (mView != null) {
            mView.onQuitResult(result == 1);
        }
    }

    /**
     * Both provider queries run off the main thread; their results go into the presenter's
     * mBookMember and mRole fields, which onPostExecute then reads on the main thread.
     */
    private class LoadBookMemberDetailTask extends AsyncTask<Void, Void, Void> {

        private String userId;

        public LoadBookMemberDetailTask(String userId) {
            this.userId = userId;
        }

        @Override
        protected Void doInBackground(Void... params) {
            String packageName = mContext.getPackageName();
            Uri uri = Uri.withAppendedPath(ProviderContract.BookMembers.getUserUri(packageName), userId);
            ContentResolver resolver = mContext.getContentResolver();
            Cursor cursor = resolver.query(uri, null, null, null, null);
            BookMember[] members = CursorParser.getBookMembers(cursor);
            if (cursor != null) {
                cursor.close();
            }
            // If no row matches, a blank member carrying only the requested user ID is used, so
            // the role lookup and the permission checks still have an object to work with.
            if (members == null || members.length == 0) {
                mBookMember = new BookMember();
                mBookMember.setUserId(userId);
            }
            else {
                mBookMember = members[0];
            }

            uri = Uri.withAppendedPath(ProviderContract.Roles.getRoleUri(packageName), mBookMember.getRoleUUID());
            cursor = resolver.query(uri, null, null, null, null);
            Role[] roles = CursorParser.getRoles(cursor);
            if (cursor != null) {
                cursor.close();
            }
            // A null role result falls back to a new Role named with the default literal.
            if (roles == null) {
                mRole = new Role();
                mRole.roleName = "店员";
            }
            else {
                mRole = roles[0];
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (mView == null) {
                return;
            }
            if (mRole == null) {
                return;
            }
            // Permission example: a staff user viewing themself gets update and remove; a
            // non-staff user gets update on anyone but never remove; a staff user viewing someone
            // else gets neither. Both stay false unless the current user is a SyncUserAgent.
            boolean notStaff = !PermissionManager.isStaff();
            ServiceAgent me = UserManager.getInstance(mContext).getCurrentUser();
            boolean canUpdate = false;
            boolean canRemove = false;
            if (me instanceof SyncUserAgent) {
                String myID = ((SyncUserAgent) me).getUserInfo().getUserId();
                boolean isMe = mBookMember.getUserId().equals(myID);
                canUpdate = isMe || notStaff;
                canRemove = (isMe && !notStaff);
            }

            boolean canUpdateRole = false;
            if (notStaff) {
                // Role editing is offered only to a non-staff viewer, and only when the member's
                // role UUID equals this fixed constant.
                boolean isStaffRole = "05AC9D96-99B7-11E5-A26A-6D60D60F6875".equals(mRole.roleUUID);
                if (isStaffRole) {
                    canUpdateRole = true;
                }
            }

            //操作员都有编辑自身信息的权限，操作员没有修改其他账本成员信息的权限

            mView.showMemberInfo(mBookMember, mRole, canUpdate, canUpdateRole, canRemove);
        }
    }
}
