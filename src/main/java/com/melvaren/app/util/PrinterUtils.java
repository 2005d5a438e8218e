package com.melvaren.app.util;

import android.content.Context;

/**
 * 打印机相关
 */
public class PrinterUtils {

    /**
     * 手机是否已保存云打印机的热点（名为ssid的WIFI网络）
     */
    public static boolean isPrinterAdded(Context context, String ssid) {
        return WifiHelper.getNetworkId(context, ssid) != -1;
    }
}
