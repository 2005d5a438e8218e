package com.melvaren.app.callback.pay;

import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.app.callback.BaseView;

public interface MsPayView extends BaseView {
    void showQrCodeResult(boolean result, String qrCode, String resultDesc);
    void showScanResult(boolean result, String resultDesc);
    void showAmount(double totalAmount);
    void showAddedManifest(Manifest result);
    void showPaying();
}
