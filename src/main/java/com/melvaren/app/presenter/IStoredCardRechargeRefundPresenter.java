package com.melvaren.app.presenter;

import com.melvaren.lib.modcore.model.Contacts;
import com.melvaren.lib.modservice.service.ManifestOperateService;

/**
 * Description: 购物卡充值退款
 */

public interface IStoredCardRechargeRefundPresenter extends IPresenter {


    /**
     * 初始化
     */
    void init(ManifestOperateService manifestOperateService);

    /**
     * 开始充值
     *
     * @param contact 联系人
     */
    void startRecharge(Contacts contact, double cardValue);

    /**
     * 开始退款
     *
     * @param contact 联系人
     */
    void refundStorageCard(Contacts contact, double refundValue);


}
