package com.melvaren.app.presenter.impl;

import android.content.Intent;
import android.text.TextUtils;

import com.melvaren.app.application.AppPreferences;
import com.melvaren.app.callback.ExportView;
import com.melvaren.app.helper.BackupNotifier;
import com.melvaren.app.helper.BuildFlavorConfig;
import com.melvaren.app.helper.WakeLockHelper;
import com.melvaren.app.presenter.IInitPresenter;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.lib.common.strings.NetworkUtils;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.lib.modcore.model.UserInfo;
import com.melvaren.lib.modservice.service.DbUpgradeService;
import com.melvaren.lib.modservice.service.MMRDataService;
import com.melvaren.sync.SyncAgentStrategy;
import com.melvaren.useragent.PermissionManager;
import com.melvaren.useragent.SyncUserAgent;
import com.melvaren.useragent.ServiceAgent;
import com.melvaren.useragent.UserManager;

/**
 * 主页业务实现类
 */

public class MainPresenter extends BasePresenter implements IInitPresenter {

    private ExportView mInitView;

    private WakeLockHelper mWakeLockHelper = new WakeLockHelper();

    public MainPresenter(ExportView view) {
        super(view);
        mInitView = view;
    }

    /**
     * 恢复权限，失败时尝试恢复当前账本后重试
     */
    private void initPermission() {
        UserManager userManager = UserManager.getInstance(mContext);
        //恢复权限
        boolean recoverResult = false;

        // Leaves the loop when refreshRole succeeds or when the current user is not a
        // SyncUserAgent (result false). It returns early when book recovery leaves no service
        // manager.
        while (!recoverResult) {
            recoverResult = PermissionManager.refreshRole(mContext);
            if (recoverResult) {
                // Goes back to the loop test, which now ends the loop with success.
                continue;
            }

            ServiceAgent currentAgent = userManager.getCurrentUser();
            if (!(currentAgent instanceof SyncUserAgent)) {
                break;
            }

            SyncUserAgent syncUserAgent = (SyncUserAgent) currentAgent;
            syncUserAgent.recoverCurrentBook();
            // Returning here skips the result branch below; the view only gets showEmptyData.
            if (currentAgent.getServiceManager() == null) {
                //can't recover, need login
                if (mInitView != null) {
                    mInitView.showEmptyData();
                }
                return;
            }
        }

        //恢复权限成功，进入客户端；失败，提示登录
        if (mInitView != null) {
            // On success, the preserve month stored for the current book is set as the piece id
            // before loading is hidden.
            if (recoverResult) {
                ServiceAgent currentAgent = userManager.getCurrentUser();
                SyncUserAgent agent = (SyncUserAgent) currentAgent;

                String currentBookId = agent.getCurrentBookId();
                int lastMonth = AppPreferences.getPreserveMonth(currentBookId);

                SyncAgentStrategy.setPieceId(lastMonth);

                mInitView.showLoading();
            } else {
                mInitView.showExportDone();
            }
        }
    }

    @Override
    public void init() {
        // Held on the application context across the database upgrade. It is released on
        // action.upgradeFinish or in onDestroyView.
        mWakeLockHelper.acquireWakeLock(mContext.getApplicationContext(), MainPresenter.class.getSimpleName());
        DbUpgradeService.startUpgradeService(mContext);
    }

    @Override
    public void onDestroyView() {
        mInitView = null;
        // Every view destruction releases the lock and then tries the exit backup.
        mWakeLockHelper.releaseWakeLock();
        startExitSync();
        super.onDestroyView();
    }

    @Override
    public void onLocalReceive(Intent intent) {
        // Once the view is gone, all broadcasts are ignored, including upgrade results.
        if (mInitView == null) {
            return;
        }

        String action = intent.getAction();
        if ("action.needOnlineUpgrade".equals(action)) {
            mInitView.hideLoading();
        } else if ("action.upgradeFinish".equals(action)) {
            mWakeLockHelper.releaseWakeLock();

            boolean result = intent.getBooleanExtra("extra.result", false);
            String resultDescription = intent.getStringExtra("extra.resultDescription");
            boolean needLogin = intent.getBooleanExtra("extra.needLogin", false);

            // Permissions are restored only after a successful upgrade.
            if (result) {
                // 数据库升级成功
                mInitView.showExportResult(true, "", "");
                initPermission();
            } else {
                // Stays "" unless the current user is a SyncUserAgent.
                String userId = "";
                ServiceAgent agent = UserManager.getInstance(mContext).getCurrentUser();
                if (agent instanceof SyncUserAgent) {
                    SyncUserAgent syncAgent = (SyncUserAgent) agent;
                    UserInfo userInfo = syncAgent.getUserInfo();
                    userId = userInfo.getUserId();
                }

                // 数据库升级失败
                if (needLogin) {
                    mInitView.showExportPath(userId);
                } else {
                    String desc = resultDescription;
                    if (TextUtils.isEmpty(resultDescription)) {
                        desc = "数据升级失败.请尝试重新打开应用";
                    }

                    mInitView.showExportResult(false, userId, desc);
                }
            }
        } else if ("action.requestUserInfo".equals(action)) {
            boolean result = intent.getBooleanExtra("extra.result", false);
            // Only a failure is reported; success is silent.
            if (!result) {
                String resultDesc = intent.getStringExtra("extra.resultDescription");
                ToastUtils.showToast(mActivity, resultDesc);
            }
        } else if ("action.switchAccountBook".equals(action) || "action.joinAccountBook".equals(action)) {
            //换账本完成
            mInitView.showLoading();
        } else if ("action.syncBackground".equals(action)) {
            boolean result = intent.getBooleanExtra("extra.result", false);
            // A failed background sync shows an error toast, with a fallback text when there is no
            // description.
            if (!result) {
                String desc = intent.getStringExtra("extra.resultDescription");
                if (TextUtils.isEmpty(desc)) {
                    desc = "后台自动同步已停止";
                }

                ToastUtils.showErrorToast(mContext, desc);
            }
        }
    }

    @Override
    public String[] registerLocalReceivers() {
        return new String[]{
                "action.needOnlineUpgrade",
                "action.upgradeFinish",
                "action.requestUserInfo",
                "action.switchAccountBook",
                "action.syncBackground",
                "action.joinAccountBook"
        };
    }

    @Override
    public void requestFinishApp() {
        if (mInitView == null) {
            return;
        }

        if (!BuildFlavorConfig.isCashRegisterFlavor()) {
            //收银机不能退出程序
            mInitView.finish();
        }
    }

    /**
     * 退出软件上传数据
     */
    @Override
    public void startExitSync() {
        if (BuildFlavorConfig.isCashRegisterFlavor() || BuildFlavorConfig.isPadFlavor()) {
            //平板和收银机不上传备份
            return;
        }

        if (DbUpgradeService.isUpgradeServiceRunning(mContext)) {
            //升级程序在运行，不进行备份
            return;
        }

        UserManager userManager = UserManager.getInstance(mContext);
        //用户所持有的代理
        ServiceAgent currentAgent = userManager.getCurrentUser();

        //无网络
        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            // With no network, the user manager is released and no backup is made.
            UserManager.release();
            return;
        }

        // The network check comes first, so the release above happens whatever the agent type.
        if (!(currentAgent instanceof SyncUserAgent)) {
            //未知的用户
            return;
        }

        SyncUserAgent syncAgent = (SyncUserAgent) currentAgent;
        UserInfo userInfo = syncAgent.getUserInfo();

        //无登陆用户
        if (TextUtils.isEmpty(userInfo.getToken())) {
            //尝试重新登录
            currentAgent.isAvailable();
            return;
        }

        // The progress notification is shown only to logged-in users; the push starts whenever a
        // token exists.
        if (userInfo.isLogin()) {
            BackupNotifier.showBackupProgress(mContext);
        }
        MMRDataService.startPushAllAccountBooks(mContext);
    }
}
