/*
 * Sets up process-wide services at startup. MultiDex comes first, then the parser registry in
 * every process. Only in the main process does it set up crash reporting, preferences, server
 * config, flavor flags, presenter binding, analytics, a local receiver for backup results, push
 * registration and the app-lock activity callbacks. The channel read from the APK's Walle info,
 * defaulting to takeout, feeds crash reporting, server and flavor config, the feedback setup and
 * the analytics key.
 */
package com.melvaren.app.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.multidex.MultiDex;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.meituan.android.walle.ChannelInfo;
import com.meituan.android.walle.WalleChannelReader;
import com.melvaren.app.config.AppConfig;
import com.melvaren.app.helper.BackupNotifier;
import com.melvaren.app.helper.BuildFlavorConfig;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.presenter.impl.PresenterFactory;
import com.melvaren.lib.common.log.FlurryHelper;
import com.melvaren.lib.common.strings.DeviceInfo;
import com.melvaren.lib.common.strings.NetworkUtils;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.lib.modcore.model.UserInfo;
import com.melvaren.lib.modservice.parser.ParserRegistry;
import com.melvaren.useragent.UserManager;
import com.melvaren.useragent.api.FeedbackRequest;
import com.melvaren.useragent.api.ServerConfig;
import com.netease.nim.uikit.R;
import com.tencent.bugly.crashreport.CrashReport;
import com.xiaomi.mipush.sdk.MiPushClient;

public class MMRApplication extends BaseApplication {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install has to run here, before any class from a secondary dex is loaded.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        /*
         * 注册 Parser 解析仓库
         */
        ParserRegistry.register(this);

        /*
         * 备注，以下代码只能在主进程运行。
         */
        if (!NetworkUtils.isMainProcess(this)) return;

        /*
         * 初始化工作开始
         */
        // Toast debug 模式控制
        ToastUtils.setDebug(false);

        // 渠道信息 参数获取
        ChannelInfo info = WalleChannelReader.getChannelInfo(this);
        // Everything from here runs only in the main process. AppPreferences.init and ServerConfig
        // setup never happen in other processes, so AppPreferences calls there would dereference a
        // null prefs.
        String versionName = NetworkUtils.getVersionName(this);
        String deviceUUID = DeviceInfo.getDeviceId(this);
        String channel = getChannel(info);
        String tips = getString(R.string.melvaren_app_name);

        CrashReport.setIsDevelopmentDevice(this, false);
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);
        CrashReport.setAppChannel(this, channel);

        // 初始化 应用偏好设置 存储工具
        AppPreferences.init(this);

        // 初始化 服务器配置
        ServerConfig.init(versionName, deviceUUID, channel, tips);
        ServerConfig.switchEnvironment(AppConfig.ENVIRONMENT);
        ServerConfig.setMelvarenType(AppConfig.MELVAREN_TYPE);
        ServerConfig.setVersionCode(AppConfig.VERSION_CODE);

        // Flavor flags are set only here, after ServerConfig. The MiPush check below, MMRService
        // and AppPreferences.getPreserveMonth all read them.
        BuildFlavorConfig.setConfig(channel, AppConfig.VERSION_CODE);

        // Only channels whose name contains sale get this feedback project setting.
        if (channel.contains("sale")) {
            FeedbackRequest.setProjectConfig("YOUR_FEEDBACK_APP_KEY", 2);
        }

        // 绑定 PresenterFactory
        PresenterBinder.setPresenterFactory(new PresenterFactory(this));

        // 初始化 Flurry 统计工具
        FlurryHelper.init(this, getFlurryKey(info), false);

        // 后台推送接收广播注册
        registerPushReceiver();

        // 初始化小米推送服务
        if (BuildFlavorConfig.isModeOne() || BuildFlavorConfig.isModeTwo()) {
            String appId = "YOUR_MIPUSH_APP_ID";
            String appKey = "YOUR_MIPUSH_APP_KEY";
            // Registration is skipped when either id is empty.
            if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey)) {
                MiPushClient.registerPush(this, appId, appKey);
            }
        }

        // enable 应用锁
        registerActivityLifecycleCallbacks(new AppLockLifecycleCallbacks());

    }

    /**
     * 获取 Flurry key
     * @return Flurry key
     */
    private String getFlurryKey(ChannelInfo info) {
        // Returns the fixed key unless it is empty or contains xxxxx. Otherwise it uses a
        // flurryKey extra from the channel info. Missing info or the takeout channel leaves the
        // result empty and shows a toast.
        String flurryKey = "";

        String manifestFlurry = "YOUR_FLURRY_KEY";
        if (!TextUtils.isEmpty(manifestFlurry) && !manifestFlurry.contains("xxxxx")) {
            return manifestFlurry;
        }
        // for some customized channel package.
        if (info != null && !"takeout".equals(info.getChannel())) {
            // A missing extra gives null, which TextUtils.isEmpty treats as empty, so that case
            // also reaches the toast.
            flurryKey = info.getExtraInfo().get("flurryKey");
        }
        if (TextUtils.isEmpty(flurryKey)) {
            ToastUtils.show(this, "key not found");
        }
        return flurryKey;

    }

    /**
     * 注册后台推送接收广播.
     */
    private void registerPushReceiver() {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        BroadcastReceiver pushAllAccountBooksBroadcast = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("action.pushAllAccountBooks".equals(intent.getAction())) {
                    // 仅在没有 Activity 时显示备份结果
                    if (ActivityStack.getInstance().isEmpty()) {
                        // The serializable user info decides whether a result notification is
                        // shown; a missing or logged-out user gets none.
                        UserInfo userInfo = (UserInfo) intent
                            .getSerializableExtra("extra.userInfo");

                        if (userInfo != null && userInfo.isLogin()) {
                            boolean backupResult = intent
                                .getBooleanExtra("extra.result", false);
                            String description = intent
                                .getStringExtra("extra.resultDescription");

                            BackupNotifier
                                .showBackupResult(MMRApplication.this, backupResult, description);
                        }

                        // Released on the no-activity path whether or not a notification was
                        // shown.
                        UserManager.release();
                    } else {
                        // With any activity alive, the pending backup notification is cancelled
                        // instead of showing a result.
                        BackupNotifier.cancelBackupNotification(MMRApplication.this);
                    }
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.pushAllAccountBooks");

        // LocalBroadcastManager delivers only intents sent through it within this process. The
        // receiver stays registered for the life of the process.
        localBroadcastManager.registerReceiver(pushAllAccountBooksBroadcast, intentFilter);
    }

    /**
     * 获取 渠道
     *
     * @param info ChannelInfo 的渠道
     * @return 渠道 默认为 takeout
     */
    private String getChannel(ChannelInfo info) {
        // Falls back to takeout when Walle finds no channel info or an empty channel, so callers
        // never get null.
        String channel = "takeout";

        if (info != null) {
            String qudao = info.getChannel();
            if (!TextUtils.isEmpty(qudao)) {
                channel = qudao;
            }
        }

        return channel;

    }

}
