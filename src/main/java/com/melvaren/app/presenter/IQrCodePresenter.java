package com.melvaren.app.presenter;

public interface IQrCodePresenter extends IPresenter {
    void handleQrCode(String qrCode);
}
