package com.melvaren.app.presenter;

import com.amap.api.location.AMapLocation;

public interface ILocationPresenter extends IPresenter {
    void onLocationChanged(AMapLocation aMapLocation);
    void requestLocation(int requestCode);
    void requestLocationForce();
    void uploadLocation(String model, boolean needCheckTime);
}
