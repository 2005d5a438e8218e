package com.melvaren.lib.common.strings;

import android.content.Context;

/**
 * 包信息工具类
 */
public class PackageUtils {

    public static String getVersionName(Context context) {
        return NetworkUtils.getVersionName(context);
    }
}
