package com.melvaren.lib.common.log;

import android.util.Log;

/**
 * 日志工具类
 */
public class Logger {

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
