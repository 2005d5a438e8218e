/*
 * Declares the contract for a credit-payment presenter. init takes a ManifestOperateService,
 * searchContacts filters by keyword and relationship, and payCredit takes no arguments.
 */
package com.melvaren.app.presenter.pay;

import com.melvaren.app.presenter.IPresenter;
import com.melvaren.lib.modservice.service.ManifestOperateService;

/**
 * Description:    赊账支付以及获取联系人或会员列表的Contract
 */
public interface ICreditPayPresenter extends IPresenter {

    void init(ManifestOperateService manifestOperateService);

    void searchContacts(String keyword, String relationship);

    void payCredit();
}
