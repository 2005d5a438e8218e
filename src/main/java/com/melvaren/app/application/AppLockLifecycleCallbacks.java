/*
 * Records every created activity in ActivityStack and, after a screen-lock broadcast, sends the
 * next resumed activity to ProtectPasswordActivity. One receiver instance is registered on each
 * activity when it is created and unregistered when it is destroyed. The lockPending flag that
 * receiver sets is consumed by onActivityResumed.
 */
package com.melvaren.app.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.melvaren.app.receiver.LockReceiver;
import com.melvaren.app.ui.safecenter.ProtectPasswordActivity;

/**
 * 应用锁：
 * 1. 收到锁屏广播时标记需要加锁
 * 2. 下一个 Activity resume 时打开密码保护页面
 */
public class AppLockLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    /**
     * Set by the receiver and cleared on the first resume that follows, so one screen lock opens
     * the password page at most once.
     */
    private boolean lockPending = false;

    //lock receiver
    private LockReceiver screenLockReceiver = new LockReceiver() {
        @Override
        public void onScreenLock() {
            super.onScreenLock();
            lockPending = true;
        }
    };

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        ActivityStack.getInstance().addActivity(activity);
        activity.registerReceiver(screenLockReceiver, LockReceiver.SCREEN_LOCK_FILTER);
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (lockPending) {
            lockPending = false;
            // The flag is cleared even when the password page itself is the one resuming, so that
            // page never launches another copy of itself.
            if (!(activity instanceof ProtectPasswordActivity)) {
                ProtectPasswordActivity.start(activity, 4);
            }
        }

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        ActivityStack.getInstance().removeActivity(activity);

        //注销广播
        activity.unregisterReceiver(screenLockReceiver);
    }


}
