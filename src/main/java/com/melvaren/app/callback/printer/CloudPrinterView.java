package com.melvaren.app.callback.printer;

import com.melvaren.app.callback.BaseView;
import com.melvaren.lib.modcore.model.PrinterInfo;

/**
 * 云打印机的绑定与激活
 */
public interface CloudPrinterView extends BaseView {

    /**
     * 绑定 / 激活结果, 失败时 printerInfo 为 null
     */
    void onBindResult(PrinterInfo printerInfo, String message);

    /**
     * 手机需要先连上打印机的 WIFI, 请用户确认
     */
    void onConfirmPrompt(String mac, String printerSsid, String printerPwd);
}
