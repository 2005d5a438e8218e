package com.melvaren.lib.modcore.utils;

import com.melvaren.lib.modcore.ServiceManager;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 业务上常用的 id 生成
 */
public class BusinessUtils {
    private static final AtomicLong LAST_ID = new AtomicLong();

    public static String generateUUID() {
        return ServiceManager.generateUUID();
    }

    /**
     * 新的 long 型 id（毫秒时间，同一毫秒内递增，不重复）
     */
    public static long generateID() {
        while (true) {
            long last = LAST_ID.get();
            long next = Math.max(System.currentTimeMillis(), last + 1);
            if (LAST_ID.compareAndSet(last, next)) {
                return next;
            }
        }
    }
}
