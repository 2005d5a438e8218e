package com.melvaren.app.callback.printer;

import com.melvaren.app.callback.BaseView;

public interface CloudPrinterView extends BaseView {
    void showResult(Object object, String message);
    void onWifiRequired(String macCode, String printerSsid, String printerPwd);
}
