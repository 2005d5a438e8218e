package com.melvaren.app.presenter.impl.storedcard;

import android.support.annotation.NonNull;

import com.melvaren.app.callback.storedcard.CardActionView;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.IStoredCardRechargeRefundPresenter;
import com.melvaren.lib.modcore.model.Contacts;
import com.melvaren.lib.modservice.service.ManifestOperateService;

/**
 * 储值卡充值和退款: 在单据服务中建立充值单或退款单, 再交给界面去结算
 */
public class StoredCardRechargeRefundPresenter extends BasePresenter implements IStoredCardRechargeRefundPresenter {

    private CardActionView mView;

    private ManifestOperateService mOperateService;

    public StoredCardRechargeRefundPresenter(@NonNull CardActionView view) {
        super(view);
        mView = view;
    }

    @Override
    public void init(ManifestOperateService manifestOperateService) {
        mOperateService = manifestOperateService;
    }

    /**
     * 充值单建好后进入结算
     */
    @Override
    public void startRecharge(Contacts contact, double cardValue) {
        if (mOperateService == null || mView == null) {
            return;
        }
        mOperateService.startRechargeManifest(contact, cardValue);
        mView.showCardLoading();
    }

    /**
     * 退款单建好后进入现金支付
     */
    @Override
    public void refundStorageCard(Contacts contact, double refundValue) {
        if (mOperateService == null || mView == null) {
            return;
        }
        mOperateService.startRefundContact(contact, refundValue);
        mView.hideCardLoading();
    }

    @Override
    public void onDestroyView() {
        mView = null;
        mOperateService = null;
        super.onDestroyView();
    }
}
