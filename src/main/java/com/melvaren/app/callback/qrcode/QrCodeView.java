package com.melvaren.app.callback.qrcode;

import com.melvaren.app.callback.BaseView;

/**
 * 扫描二维码的界面
 */
public interface QrCodeView extends BaseView {

    /**
     * 二维码有误
     */
    void onQrCodeError();
}
