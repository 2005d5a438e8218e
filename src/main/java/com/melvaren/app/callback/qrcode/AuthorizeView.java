package com.melvaren.app.callback.qrcode;

/**
 * 扫码授权 / 扫码登录
 */
public interface AuthorizeView extends QrCodeView {

    /**
     * 已是店员, 需切换到自己的店铺再授权
     */
    void onDateChooseClick();

    /**
     * 授权结果
     */
    void onRequestFailed(boolean result, String message);

    /**
     * 扫码登录结果
     */
    void onLoadFailed(boolean result, String message);
}
