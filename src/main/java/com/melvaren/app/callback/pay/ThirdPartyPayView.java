package com.melvaren.app.callback.pay;

import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.app.callback.BaseView;

public interface ThirdPartyPayView extends BaseView {
    void onManifestSaved(Manifest manifest, String resultDescription);
    void showPrice(double total);
}
