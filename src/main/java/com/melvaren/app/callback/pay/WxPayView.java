package com.melvaren.app.callback.pay;

import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.app.callback.BaseView;

public interface WxPayView extends BaseView {
    void onPayResult(boolean result, String desc);
    void onManifestSaved(Manifest manifest);
    void onArapFinished();
    void showPrice(double total);
    void onPayStarted();
}
