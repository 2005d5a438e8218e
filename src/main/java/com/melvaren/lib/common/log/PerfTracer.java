package com.melvaren.lib.common.log;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * 耗时跟踪：begin/start 记下开始时间，end/stop 记录耗时，超过给定时限时以警告记录；
 * fail 记录失败原因并结束跟踪。页面的显示和切换也记入日志。
 */
public class PerfTracer {

    private static final String TAG = "PerfTracer";

    /** 无名跟踪（整个主界面的生命周期）使用的名字 */
    private static final String SESSION = "/T/session";

    private static final Map<String, Long> startTimes = new HashMap<>();

    public static void begin() {
        begin(SESSION, false);
    }

    public static void begin(String name, boolean log) {
        synchronized (startTimes) {
            startTimes.put(name, System.currentTimeMillis());
        }
        if (log) {
            Log.d(TAG, "begin " + name);
        }
    }

    public static void start(String name, boolean log) {
        begin(name, log);
    }

    /**
     * 结束跟踪并返回耗时（毫秒），没有开始过时返回-1
     */
    public static long end() {
        return end(SESSION);
    }

    public static long end(String name) {
        return end(name, 0L);
    }

    /**
     * 结束跟踪，耗时超过limit毫秒（limit大于0时）以警告记录
     */
    public static long end(String name, long limit) {
        Long begin;
        synchronized (startTimes) {
            begin = startTimes.remove(name);
        }
        if (begin == null) {
            return -1;
        }
        long elapsed = System.currentTimeMillis() - begin;
        if (limit > 0 && elapsed > limit) {
            Log.w(TAG, name + " took " + elapsed + "ms, over " + limit + "ms");
        } else {
            Log.d(TAG, name + " took " + elapsed + "ms");
        }
        return elapsed;
    }

    public static long endWithin(String name, long limit) {
        return end(name, limit);
    }

    public static long stop(String name) {
        return end(name);
    }

    /**
     * 记录失败并结束跟踪
     */
    public static void fail(String name, String reason, Throwable throwable) {
        synchronized (startTimes) {
            startTimes.remove(name);
        }
        Log.e(TAG, name + " failed: " + reason, throwable);
    }

    public static void onPageStart(String pageId) {
        Log.d(TAG, "page " + pageId);
    }

    public static void switchPage(String fromPageId, String toPageId, String currentPageId) {
        Log.d(TAG, "page " + fromPageId + " -> " + toPageId + " (" + currentPageId + ")");
    }
}
