package com.melvaren.app.callback.qrcode;

/**
 * 扫描云打印机二维码
 */
public interface PrinterQrCodeView extends QrCodeView {

    /**
     * @param qrCodeInfo 打印机二维码内容
     */
    void showPrinterManager(String qrCodeInfo);
}
