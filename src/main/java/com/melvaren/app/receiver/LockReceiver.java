package com.melvaren.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.melvaren.app.application.AppPreferences;
import com.melvaren.lib.modcore.model.UserInfo;
import com.melvaren.useragent.UserManager;

/**
 * 锁屏广播: 当前用户设置了保护密码时, 锁屏后回调onScreenLock
 */
public class LockReceiver extends BroadcastReceiver {

    public static final IntentFilter SCREEN_LOCK_FILTER = new IntentFilter(Intent.ACTION_SCREEN_OFF);

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction()) && hasProtectPassword(context)) {
            onScreenLock();
        }
    }

    /** 与保护密码页相同: 有手机号按手机号取, 否则取"guest"的密码 */
    private static boolean hasProtectPassword(Context context) {
        UserInfo userInfo = UserManager.getInstance(context.getApplicationContext()).getCurrentUserInfo();
        String phone = userInfo == null ? null : userInfo.getPhone();
        String password = AppPreferences.getProtectPassword(TextUtils.isEmpty(phone) ? "guest" : phone);
        return !TextUtils.isEmpty(password);
    }

    /**
     * 锁屏
     */
    public void onScreenLock() {
    }
}
