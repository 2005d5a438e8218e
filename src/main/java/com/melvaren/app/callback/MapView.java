package com.melvaren.app.callback;

import android.content.Intent;

/**
 * A view that shows an address with coordinates, handles an Intent and requests location
 * permission. Coordinates are passed longitude first, then latitude.
 */
public interface MapView extends BaseView {

    /**
     * 显示地址信息
     *
     * @param province  省份
     * @param city      城市
     * @param address   地址
     * @param longitude 经度
     * @param latitude  纬度
     */
    void showAddress(String province, String city, String address, double longitude, double latitude);

    /**
     * 处理Intent
     *
     * @param intent Intent
     */
    void handleIntent(Intent intent);

    /**
     * 请求定位权限
     */
    void promptLocationPermission();
}
