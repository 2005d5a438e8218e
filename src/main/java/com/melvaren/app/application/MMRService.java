/*
 * Runs a one-shot background sync when started. With any network it refreshes user data, and on
 * Wi-Fi it also starts product image uploads. IntentService queues start requests, handles them
 * one at a time on a worker thread, and stops itself when the queue drains.
 */
package com.melvaren.app.application;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.melvaren.app.helper.BuildFlavorConfig;
import com.melvaren.lib.common.strings.NetworkUtils;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.lib.modservice.service.ProductImageUploadService;
import com.melvaren.lib.modservice.service.UserService;

public class MMRService extends IntentService {
    public MMRService() {
        super("MMRService");
    }

    /**
     * 启动 service。
     *
     * @param context context
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MMRService.class);
        context.startService(intent);
    }

    /**
     * 处理 任务。
     *
     * @param intent intent
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            syncUserData();
            if (NetworkUtils.isWifiConnected(this)) {
                uploadProductImages();
            }
        }
    }

    /**
     * 同步 用户信息：
     * <ul>
     * <li>{@link UserService#startRequestUserInfo(Context)}</li>
     * <li>{@link UserService#startCheckMMRMemberConfig(Context)}</li>
     * </ul>
     */
    private void syncUserData() {
        // Cash-register and cloud-POS flavors skip the user request, the member-config check and
        // the clock warning entirely.
        if (!BuildFlavorConfig.isCashRegisterFlavor() && !BuildFlavorConfig.isCloudPosFlavor()) {
            // 请求 用户信息
            UserService.startRequestUserInfo(this);
            // 检查 会员配置
            UserService.startCheckMMRMemberConfig(this);

            // A time status of 0 shows the long warning toast; any other value shows nothing.
            if (NetworkUtils.getTimeStatus() == 0) {
                ToastUtils.showLong(this, "检测到设备时间不正确!请重新设置");
            }
        }

    }

    private void uploadProductImages() {
        ProductImageUploadService.startUpload(this);
    }
}
