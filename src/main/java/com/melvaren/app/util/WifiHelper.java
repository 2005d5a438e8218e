package com.melvaren.app.util;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * WIFI的开关与切换（设置云打印机时手机先连打印机的热点，之后切回原来的网络）
 */
public class WifiHelper {

    private static WifiManager getWifiManager(Context context) {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * 当前WIFI连接信息，WIFI没打开时为null
     */
    public static WifiInfo getWifiInfo(Context context) {
        WifiManager wm = getWifiManager(context);
        if (wm == null || !wm.isWifiEnabled()) {
            return null;
        }
        return wm.getConnectionInfo();
    }

    /**
     * 打开或关闭WIFI
     */
    public static void setWifiFlag(Context context, boolean enabled) {
        WifiManager wm = getWifiManager(context);
        if (wm != null) {
            wm.setWifiEnabled(enabled);
        }
    }

    /**
     * 连接手机已保存的名为ssid的网络
     *
     * @return 找到该网络并开始连接时为true
     */
    public static boolean setWifiSsid(Context context, String ssid) {
        WifiManager wm = getWifiManager(context);
        int networkId = getNetworkId(context, ssid);
        return wm != null && networkId != -1 && wm.enableNetwork(networkId, true);
    }

    /**
     * timeout毫秒后还没连上ssid时再连一次
     */
    public static void setWifiSsidWithTimeout(final Context context, final String ssid, long timeout) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                WifiInfo info = getWifiInfo(context);
                if (info == null || !ssid.equals(info.getSSID().replace("\"", ""))) {
                    setWifiSsid(context, ssid);
                }
            }
        }, timeout);
    }

    /**
     * 手机已保存的名为ssid的网络的id，没有时为-1
     */
    static int getNetworkId(Context context, String ssid) {
        WifiManager wm = getWifiManager(context);
        List<WifiConfiguration> networks = wm == null ? null : wm.getConfiguredNetworks();
        if (networks != null) {
            for (WifiConfiguration network : networks) {
                if (network.SSID != null && network.SSID.replace("\"", "").equals(ssid)) {
                    return network.networkId;
                }
            }
        }
        return -1;
    }
}
