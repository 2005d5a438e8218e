/*
 * Runs an account sync as two background requests, an account-book refresh and a user-info
 * request, and reports one combined result to a dialog view. startSync checks the network and the
 * user's token, clears the done and result flags, and starts the requests. Their outcomes come
 * back as local broadcasts: onLocalReceive sets the matching flag pair and calls showResult. The
 * dialog appears only once both done flags are set, so the two requests may finish in either
 * order. Background-sync pause and resume broadcasts open cancel or confirm dialogs instead.
 */
package com.melvaren.app.presenter.impl;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.melvaren.app.callback.BaseView;
import com.melvaren.app.callback.DialogView;
import com.melvaren.app.helper.BuildFlavorConfig;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.ISyncPresenter;
import com.melvaren.lib.common.strings.NetworkUtils;
import com.melvaren.lib.modcore.model.UserInfo;
import com.melvaren.lib.modservice.service.MMRDataService;
import com.melvaren.lib.modservice.service.UserService;
import com.melvaren.useragent.ServiceAgent;
import com.melvaren.useragent.SyncUserAgent;
import com.melvaren.useragent.UserManager;
import com.netease.nim.uikit.R;

/**
 * 账户同步实现类。
 */
public class SyncPresenter extends BasePresenter implements ISyncPresenter {

    /**
     * Each request has a done flag and a result flag; a result flag only matters once its done
     * flag is true.
     */
    private boolean mRefreshResult;
    private boolean mHasRefreshAccountBookDone;
    private boolean mRequestResult;
    private boolean mHasRequestUserInfoDone;

    /**
     * Null when the view passed in is not a DialogView, or after onDestroyView; every dialog call
     * checks it first.
     */
    @Nullable
    private DialogView mSyncView;

    /**
     * 构造函数。
     *
     * @param view 对应视图。
     */
    public SyncPresenter(@NonNull BaseView view) {
        super(view);
        mSyncView = null;
        if (view instanceof DialogView) {
            mSyncView = (DialogView) view;
        }
    }

    private void showResult(String errorMessage) {
        if (mSyncView != null) {
            // Waits for both requests. For example, if the refresh reports first, the user-info
            // done flag is still false, so nothing shows until user info also reports.
            if (mHasRefreshAccountBookDone && mHasRequestUserInfoDone) {
                if (mRefreshResult && mRequestResult) {
                    mSyncView.showDialog(RESULT_TYPE_SYNC_SUCCESS, "");
                    return;
                }
                // The message comes from the broadcast that completed the pair; if that broadcast
                // reported success, the message is empty.
                mSyncView.showDialog(RESULT_TYPE_SYNC_FAILED, errorMessage);
            }
        }
    }

    @Override
    public void onDestroyView() {
        mSyncView = null;
        super.onDestroyView();
    }

    @Override
    public void onLocalReceive(Intent intent) {
        super.onLocalReceive(intent);

        if (mSyncView == null) {
            return;
        }

        if (mContext == null) {
            return;
        }

        String action = intent.getAction();
        boolean result = intent.getBooleanExtra("extra.result", false);
        String errorMessage = "";
        // A failed result without a description falls back to the server-updating string, so a
        // failure carries text even when the sender gives none.
        if (!result) {
            errorMessage = intent.getStringExtra("extra.resultDescription");

            if (TextUtils.isEmpty(errorMessage)) {
                errorMessage = mContext.getString(R.string.refresh_failed_server_updating);
            }
        }

        if ("action.refreshAccountBook".equals(action)) {
            mHasRefreshAccountBookDone = true;
            mRefreshResult = result;
            showResult(errorMessage);

        } else if ("action.requestUserInfo".equals(action)) {
            mHasRequestUserInfoDone = true;
            mRequestResult = result;
            showResult(errorMessage);

        } else if ("action.syncBackground".equals(action)
                || "action.backgroundSyncingPause".equals(action)) {
            mSyncView.showCancelDialog();

        } else if ("action.backgroundSyncingResume".equals(action)) {
            mSyncView.showConfirmDialog();

        }
    }

    @Override
    public String[] registerLocalReceivers() {
        // Each action listed here has a matching branch in onLocalReceive.
        return new String[]{
                "action.refreshAccountBook",
                "action.requestUserInfo",
                "action.backgroundSyncingResume",
                "action.backgroundSyncingPause",
                "action.syncBackground"
        };
    }

    /**
     * Clears all four flags, so the next combined result needs both requests to report again.
     */
    @Override
    public void reset() {
        mRefreshResult = false;
        mHasRefreshAccountBookDone = false;
        mRequestResult = false;
        mHasRequestUserInfoDone = false;
    }

    @Override
    public void startSync() {

        boolean connected = NetworkUtils.isConnected(mActivity);
        if (!connected) {
            if (mSyncView != null) {
                mSyncView.showDialog(RESULT_TYPE_NO_INTERNET, "");
            }
            return;
        }

        ServiceAgent serviceAgent = UserManager.getInstance(mActivity).getCurrentUser();
        if (serviceAgent instanceof SyncUserAgent) {
            UserInfo userInfo = ((SyncUserAgent) serviceAgent).getUserInfo();
            if (userInfo != null && !TextUtils.isEmpty(userInfo.getToken())) {
                mRefreshResult = false;
                mHasRefreshAccountBookDone = false;
                MMRDataService.startRefreshAccountBook(mActivity);

                // Cash-register and cloud-POS flavors skip the user-info request and mark it as
                // already done and successful, so the combined result depends on the account-book
                // refresh alone.
                boolean isCashRegister = BuildFlavorConfig.isCashRegisterFlavor() || BuildFlavorConfig.isCloudPosFlavor();
                if (isCashRegister) {
                    mRequestResult = true;
                    mHasRequestUserInfoDone = true;
                } else {
                    mRequestResult = false;
                    mHasRequestUserInfoDone = false;
                    UserService.startRequestUserInfo(mActivity);
                }

                return;
            }
        }

        // Reached when the current user is not a sync user, has no user info, or has an empty
        // token.
        if (mSyncView != null) {
            mSyncView.showDialog(RESULT_TYPE_NO_USER_INFO, "");
        }
    }

}
