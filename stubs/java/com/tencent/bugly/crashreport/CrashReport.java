// Stand-in for Tencent Bugly's CrashReport (a crash-reporting service). The real SDK sends its
// reports to Tencent's servers, which can't be reached here; this one keeps the settings it is
// given and writes caught exceptions to the log. Only the members the app calls.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {

    private static final String TAG = "CrashReport";
    private static String appId;
    private static String userId;
    private static String channel;

    public static void initCrashReport(Context context, String id, boolean debug) {
        appId = id;
    }

    public static void setIsDevelopmentDevice(Context context, boolean development) {
    }

    public static void setAppChannel(Context context, String appChannel) {
        channel = appChannel;
    }

    public static void setUserId(Context context, String id) {
        userId = id;
    }

    public static void postCatchedException(Throwable e) {
        Log.w(TAG, "caught exception (app " + appId + ", user " + userId + ", channel " + channel + ")", e);
    }
}
