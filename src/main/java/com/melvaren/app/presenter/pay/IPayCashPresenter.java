/*
 * Declares a cash-payment presenter. init takes a ManifestOperateService, calculateChange takes
 * the received amount, setArApRealAmount takes a real amount, and payCash takes no arguments.
 */
package com.melvaren.app.presenter.pay;

import com.melvaren.app.presenter.IPresenter;
import com.melvaren.lib.modservice.service.ManifestOperateService;

/**
 * Description:    现金付款的Presenter
 */
public interface IPayCashPresenter extends IPresenter{

    void init(ManifestOperateService manifestOperateService);

    void calculateChange(double receivedAmount);

    void setArApRealAmount(double realAmount);

    void payCash();
}
