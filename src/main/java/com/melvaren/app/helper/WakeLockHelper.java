/*
 * Holds at most one partial wake lock, keeping the CPU running. Acquiring does nothing while a
 * lock is held, and releasing clears the field so a later acquire creates a new lock.
 */
package com.melvaren.app.helper;

import android.content.Context;
import android.os.PowerManager;

/**
 * 唤醒锁辅助类。
 */
public class WakeLockHelper {

    /** 唤醒锁。 */
    private PowerManager.WakeLock wakeLock = null;

    /**
     * 释放唤醒锁。
     */
    public void releaseWakeLock() {
        if (wakeLock != null) {
            // Because the lock is acquired only once per held instance, a single release undoes
            // it.
            wakeLock.release();
            wakeLock = null;
        }
    }

    /**
     * 获取唤醒锁。
     */
    public void acquireWakeLock(Context context, String tag) {
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag);
            wakeLock.acquire();
        }
    }

}
