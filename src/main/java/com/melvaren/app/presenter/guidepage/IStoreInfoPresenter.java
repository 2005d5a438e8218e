package com.melvaren.app.presenter.guidepage;

import com.amap.api.location.AMapLocation;
import com.melvaren.app.presenter.IPresenter;

public interface IStoreInfoPresenter extends IPresenter {
    void loadBookData();
    void onLocationChanged(AMapLocation aMapLocation);
    void requestLocationPermission();
    void tryToGetLocation();
    void tryToGetLocation(boolean showDialog);
    void updateBookInfo();
}
