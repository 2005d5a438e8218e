/*
 * Declares a payment presenter contract whose scanCodePay and qrCodePay take an int tradeType,
 * next to the two TRADE_TYPE constants 1 and 2.
 */
package com.melvaren.app.presenter.pay;

import com.melvaren.app.presenter.IPresenter;

public interface IMsPayPresenter extends IPresenter {

    int TRADE_TYPE_WECHAT = 1;
    int TRADE_TYPE_ALI = 2;

    void init();

    void scanCodePay(int tradeType, String code);

    void qrCodePay(int tradeType);

    void stopQueryPayResult(boolean isLoading);
}
