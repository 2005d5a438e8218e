package com.melvaren.app.callback.qrcode;

/**
 * 扫码加入店铺
 */
public interface JoinStoreView extends QrCodeView {

    /**
     * 加入店铺的结果
     */
    void onOperationResult(boolean result, String message);
}
