package com.melvaren.app.callback.printer;

/**
 * 云打印机设置界面
 */
public interface CloudPrinterCallback extends CloudPrinterView {

    /**
     * 打印机激活结果, message 为空表示成功
     */
    void onActivateResult(String printerId, String message);
}
