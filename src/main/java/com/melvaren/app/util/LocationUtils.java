/*
 * Gets one location fix through a single shared AMapLocationClient held in a static field.
 * requestSingleLocation creates the client if needed. It then either hands the last known location
 * straight to the listener and releases the client, or starts a one-shot, high-accuracy request
 * with address lookup. releaseLocation stops and destroys the client and clears the field, so the
 * next request builds a new one. After a request has been started, the caller must call
 * releaseLocation itself.
 */
package com.melvaren.app.util;

import android.content.Context;
import android.location.LocationManager;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

/**
 * 有关位置处理的Utils类
 */
public class LocationUtils {

    private static AMapLocationClient locationClient;

    /**
     * 发出获取单次定位信息的请求
     *
     * @param context  需要使用定位信息的Activity或Fragment
     * @param listener 获得定位信息的回调
     */
    public static void requestSingleLocation(Context context, AMapLocationListener listener) {
        if (locationClient == null) {
            // Using the application context keeps the shared client from holding on to an
            // Activity.
            locationClient = new AMapLocationClient(context.getApplicationContext());
        }
        //有最后一次定位结果时直接返回该结果
        AMapLocation lastKnownLocation = locationClient.getLastKnownLocation();
        if (lastKnownLocation != null) {
            // The listener is called synchronously on the caller's thread, before this method
            // returns.
            listener.onLocationChanged(lastKnownLocation);
            releaseLocation(null);
        } else {
            //初始化定位参数
            AMapLocationClientOption option = new AMapLocationClientOption();
            //设置定位模式为高精度模式
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置返回逆地址信息
            option.setNeedAddress(true);
            //设置定位模式为单次定位
            option.setOnceLocation(true);
            //设置强制刷新WIFI
            option.setWifiActiveScan(true);
            //设置不允许模拟位置
            option.setMockEnable(false);
            //给定位客户端对象设置监听和参数
            locationClient.setLocationListener(listener);
            locationClient.setLocationOption(option);
            //启动定位
            locationClient.startLocation();
        }

    }

    /**
     * 释放定位获取
     *
     * @param listener 获得定位信息的回调
     */
    public static void releaseLocation(AMapLocationListener listener) {
        if (locationClient != null) {
            if (listener != null) {
                locationClient.unRegisterLocationListener(listener);
            }
            locationClient.stopLocation();
            locationClient.onDestroy();
            // Clearing the field after onDestroy means a destroyed client is never reused.
            locationClient = null;
        }
    }

    /**
     * 判断手机是否开启位置定位服务
     * @param context 需要使用定位服务的Activity或者Fragment
     * @return 手机定位服务是否开启
     */
    public static boolean isLocationServiceEnabled(Context context){
        // Location counts as on when either the GPS or the network provider is enabled.
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // 判断GPS模块是否开启
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // 是否打开定位服务 gps 或 network
            return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }
        return true;
    }
}
