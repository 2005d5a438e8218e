package com.melvaren.app.presenter.printer;

import com.melvaren.app.presenter.IPresenter;

public interface ICloudPrinterPresenter extends IPresenter {
    void requestCloudPrinterActiveInfo(String rawQrCode);
    void activeCloudPrinter(String macCode, String SSID, String pwd);
}
