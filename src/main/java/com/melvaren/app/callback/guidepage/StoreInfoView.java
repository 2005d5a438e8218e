package com.melvaren.app.callback.guidepage;

import com.melvaren.app.callback.BaseView;

/**
 * 引导页: 店铺信息
 */
public interface StoreInfoView extends BaseView {

    void showLoading(String message);

    void hideLoading();

    void showError(String error);

    /**
     * 显示店铺类型
     */
    void showStoreType(String storeTypeName);

    /**
     * 定位得到的地址
     */
    void onAddressLoaded(String address, double latitude, double longitude);

    /**
     * 没有定位权限时的提示
     */
    void showExitDialog();

    String getStoreName();

    String getAddress();

    /**
     * 店铺信息已保存
     */
    void onSubmitSuccess();
}
