package com.melvaren.lib.common.log;

import android.content.Context;
import android.util.Log;

/**
 * 统计（Flurry）初始化。这里没有统计SDK，打开日志时记下所用的key
 */
public class FlurryHelper {

    public static void init(Context context, String key, boolean logEnabled) {
        if (logEnabled) {
            Log.d("FlurryHelper", "init with key " + key);
        }
    }
}
