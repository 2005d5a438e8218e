package com.melvaren.app.presenter.impl;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.melvaren.app.application.AppPreferences;
import com.melvaren.app.callback.BaseView;
import com.melvaren.app.callback.MapView;
import com.melvaren.app.presenter.ILocationPresenter;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.util.IntentUtils;
import com.melvaren.app.util.LocationUtils;
import com.melvaren.lib.modservice.service.GPSDataCollectorService;

/**
 * 获取地理位置信息，并通过GPSDataCollectorService上传
 */

public class LocationPresenter extends BasePresenter implements AMapLocationListener, ILocationPresenter {

    /**
     * Seconds, matching the epoch-second timestamps compared in uploadLocation: 60 * 60 = 3600,
     * one hour.
     */
    private static final int UPLOAD_INTERVAL = 60 * 60;

    private MapView mView;

    private boolean mNeedUpload = false;
    private String mModel;

    /**
     * True only while an upload started by uploadLocation with the time check is pending; its
     * broadcast result decides whether the upload time is saved.
     */
    private boolean mNeedCheckTime;

    public LocationPresenter(@NonNull BaseView view) {
        super(view);

        if (view instanceof MapView) {
            mView = (MapView) view;
        }
    }

    @Override
    public void onLocalReceive(Intent intent) {
        // Only a time-checked upload records its time. The flag is cleared on the first matching
        // broadcast whatever the result, so later ones are ignored.
        if (mNeedCheckTime && mView != null && "action.uploadGPSData".equals(intent.getAction())) {
            boolean result = intent.getBooleanExtra("extra.result", false);
            if (result) {
                Log.d("GPS", "save time");
                AppPreferences.updateLastUploadGpsTime();
            }
            mNeedCheckTime = false;
        }
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Requests are single fixes, so the listener is let go on the first callback before the
        // result is used.
        LocationUtils.releaseLocation(this);

        String country = "";
        String province = "";
        String city = "";
        String district = "";
        String street = "";
        String address = "";

        double longitude = 0;
        double latitude = 0;

        // A null location keeps the defaults above; the coordinates then go out as "0.0".
        if (aMapLocation != null) {
            country = aMapLocation.getCountry();
            province = aMapLocation.getProvince();
            city = aMapLocation.getCity();
            district = aMapLocation.getDistrict();
            street = aMapLocation.getStreet();
            address = aMapLocation.getAddress();
            longitude = aMapLocation.getLongitude();
            latitude = aMapLocation.getLatitude();
        }

        // A pending upload takes the fix instead of the view. The flag is reset so the next fix is
        // shown on the view again.
        if (mNeedUpload) {
            GPSDataCollectorService.startCollectGps(mContext, mModel, country, province, city, district,
                    street, address, String.valueOf(longitude), String.valueOf(latitude));
            mNeedUpload = false;
        } else {
            if (mView != null) {
                mView.showAddress(province, city, district, longitude, latitude);
            }
        }
    }

    @Override
    public String[] registerLocalReceivers() {
        return new String[]{ "action.uploadGPSData" };
    }

    @Override
    public void requestLocation(int requestCode) {
        if (this.mView == null) {
            return;
        }

        Fragment fragment = null;
        if (this.mView instanceof Fragment) {
            fragment = (Fragment) this.mView;
        }

        // Only the coarse permission is checked, but both coarse and fine are requested below.
        int per = mContext.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
        if (per != PackageManager.PERMISSION_GRANTED) {
            // After an earlier denial, the view explains the need itself and no request is made
            // here.
            if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                this.mView.promptLocationPermission();
                return;
            }

            //未取得权限时，申请
            String[] locationPermissions = {
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION};
            // A fragment view requests through the fragment so the result reaches the fragment's
            // own permission callback, not only the activity's.
            if (fragment != null) {
                fragment.requestPermissions(locationPermissions, requestCode);
            } else {
                ActivityCompat.requestPermissions(mActivity, locationPermissions, requestCode);
            }
            return;
        }

        //判断是否开启服务
        boolean isEnabled = LocationUtils.isLocationServiceEnabled(mContext);
        // With location services off, the view gets the settings intent and no fix is requested.
        if (!isEnabled) {
            Intent intent = IntentUtils.getLocationSettingsIntent();
            this.mView.handleIntent(intent);
            return;
        }

        LocationUtils.requestSingleLocation(mContext, this);
    }

    /**
     * 强制获取地理位置
     */
    @Override
    public void requestLocationForce() {
        // Skips the view, permission and service checks that requestLocation does.
        LocationUtils.requestSingleLocation(mContext, this);
    }

    @Override
    public void uploadLocation(String model, boolean needCheckTime) {
        // The flags are set before any request so that onLocationChanged sees them.
        mNeedUpload = true;
        mModel = model;

        mNeedCheckTime = needCheckTime;
        if (!mNeedCheckTime) {
            LocationUtils.requestSingleLocation(mContext, this);
            return;
        }

        int lastUploadGpsTime = AppPreferences.getLastUploadGpsTime();
        // Epoch seconds, the unit of the stored time. Example: last upload 1000, now 4700,
        // interval 3700 > 3600, so a fix is requested; at exactly 3600 it is not.
        int timeNow = (int) (System.currentTimeMillis() / 1000L);

        int interval = timeNow - lastUploadGpsTime;
        if (interval > UPLOAD_INTERVAL) {
            LocationUtils.requestSingleLocation(mContext, this);
        } else {
            mNeedCheckTime = false;
        }
    }
}
