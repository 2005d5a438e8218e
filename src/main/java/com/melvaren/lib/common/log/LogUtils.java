package com.melvaren.lib.common.log;

import android.util.Log;

/**
 * 日志工具类
 */
public class LogUtils {

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
