/*
 * Backs the settings screen. It runs update checks for the app key "android-takeout" through
 * AppService, either throttled to once a day or at once. It also downloads and installs a new APK.
 * It reads and writes the data-preservation months per current account book, and answers login and
 * owner questions. Check and download results arrive as local broadcasts, where onLocalReceive
 * records the check time and compares version codes before telling the view.
 */
package com.melvaren.app.presenter.impl;

import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.melvaren.sync.SyncAgentStrategy;
import com.melvaren.app.application.AppPreferences;
import com.melvaren.app.callback.AppInfoView;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.ISettingPresenter;
import com.melvaren.lib.common.strings.AppUtils;
import com.melvaren.lib.modcore.model.UserInfo;
import com.melvaren.lib.modservice.service.AppService;
import com.melvaren.useragent.PermissionManager;
import com.melvaren.useragent.SyncUserAgent;
import com.melvaren.useragent.ServiceAgent;
import com.melvaren.useragent.UserManager;
import com.melvaren.useragent.result.AppInfoResult;

public class SettingPresenter extends BasePresenter implements ISettingPresenter {

    private AppInfoView mView;

    public SettingPresenter(@NonNull AppInfoView baseView) {
        super(baseView);
        mView = baseView;
    }

    /**
     * The book id comes from the current user only when that user is a SyncUserAgent, and is an
     * empty string otherwise. The preservation months are stored under this id.
     */
    private String getCurrentBookId() {
        ServiceAgent userAgent = UserManager.getInstance(mContext).getCurrentUser();
        return userAgent instanceof SyncUserAgent ? ((SyncUserAgent) userAgent).getCurrentBookId() : "";
    }

    /**
     * {@link ISettingPresenter#checkAppInfo()}
     */
    @Override
    public void checkAppInfo() {
        // Times are whole seconds in an int, and a check runs only if at least 86400 s have
        // passed. With a last check at 1000000, a check at 1086399 is skipped and one at 1086400
        // queries.
        int lastTime = AppPreferences.getLastCheckUpdateTime();
        int nowTime = (int) (System.currentTimeMillis() / 1000);
        if (nowTime - lastTime >= 24 * 60 * 60) {
            AppService.queryAppInfo(mContext, "android-takeout");
        }
    }

    /**
     * {@link ISettingPresenter#checkAppInfoImmediately()}
     */
    @Override
    public void checkAppInfoImmediately() {
        // Skips the daily throttle. The broadcast handler still records the check time.
        AppService.queryAppInfo(mContext, "android-takeout");
    }

    /**
     * {@link ISettingPresenter#downloadNewVersionApp(AppInfoResult)}
     */
    @Override
    public void downloadNewVersionApp(AppInfoResult resultInfo) {
        AppService.startDownload(mContext, resultInfo);
    }

    /**
     * {@link ISettingPresenter#getPreserveMonth()}
     */
    @Override
    public int getPreserveMonth() {
        return AppPreferences.getPreserveMonth(getCurrentBookId());
    }

    /**
     * {@link ISettingPresenter#installApk(String)}
     */
    @Override
    public void installApk(String filePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The APK is opened by file path with the package-archive MIME type. NEW_TASK is added
        // because mContext need not be an activity.
        intent.setDataAndType(Uri.parse("file://" + filePath), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * {@link ISettingPresenter#isLogin()}
     */
    @Override
    public boolean isLogin() {
        UserInfo userInfo = UserManager.getInstance(mContext).getCurrentUserInfo();
        return userInfo != null && userInfo.isLogin();
    }

    /**
     * {@link ISettingPresenter#isOwner()}
     */
    @Override
    public boolean isOwner() {
        // Any user who is not staff counts as owner.
        return !PermissionManager.isStaff();
    }

    /**
     * {@link ISettingPresenter#onLocalReceive(Intent)}
     */
    @Override
    public void onLocalReceive(Intent intent) {
        String action = intent.getAction();

        if ("action.queryAppInfo".equals(action)) {
            // With no view the broadcast is dropped before the check time is saved, so the next
            // throttled check will query again.
            if (mView == null) {
                return;
            }
            // 这里保存上次查询的时间
            AppPreferences.updateLastCheckTime();

            AppInfoResult resultInfo = intent.getParcelableExtra("extra.appInfo");

            // An update is shown only if a result exists and its app key equals "android-takeout"
            // ignoring case. The server's version code must also be strictly higher. For example,
            // installed 120 with server 121 shows the app info, while server 120 shows no update.
            boolean hasNew = (resultInfo != null) && (mContext != null);
            if (hasNew) {
                int versionCode = AppUtils.getVersionCode(mContext);
                // 检测应用Key是否一致
                boolean isTakeout = resultInfo.getApp().equalsIgnoreCase("android-takeout");
                hasNew = isTakeout && resultInfo.getVersionCode() > versionCode;
            }
            if (hasNew) {
                mView.showAppInfo(resultInfo);
            } else {
                mView.showNoUpdate();
            }
        } else if ("action.downloadApp".equals(action)) {
            if (mView == null) {
                return;
            }

            AppInfoResult resultInfo = intent.getParcelableExtra("extra.appInfo");
            String filePath = intent.getStringExtra("extra.apkFilePath");

            // A download broadcast without a file path is ignored.
            if (TextUtils.isEmpty(filePath)) {
                return;
            } else {
                mView.showAppInfoWithMessage(resultInfo, filePath);
            }
        } else {
            super.onLocalReceive(intent);
        }
    }

    /**
     * {@link ISettingPresenter#registerLocalReceivers()}
     */
    @Override
    public String[] registerLocalReceivers() {
        // These are the two actions that onLocalReceive handles itself.
        return new String[] {
                "action.queryAppInfo",
                "action.downloadApp"
        };
    }

    /**
     * {@link ISettingPresenter#updatePreserveMonth(int)}
     */
    @Override
    public void updatePreserveMonth(int months) {
        // The months are saved for the current book and also passed to
        // SyncAgentStrategy.setPieceId.
        AppPreferences.setPreserveMonth(getCurrentBookId(), months);
        SyncAgentStrategy.setPieceId(months);
    }
}
