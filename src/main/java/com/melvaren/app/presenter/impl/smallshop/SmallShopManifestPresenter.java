package com.melvaren.app.presenter.impl.smallshop;

import android.content.Intent;
import android.support.annotation.NonNull;

import com.melvaren.app.callback.shop.ResultView;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.smallshop.ISmallShopManifestPresenter;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modservice.service.SmallShopService;
import com.melvaren.useragent.result.SmallShopResult;

/**
 * 小麦铺订单发货
 */
public class SmallShopManifestPresenter extends BasePresenter implements ISmallShopManifestPresenter {

    private ResultView mView;

    public SmallShopManifestPresenter(@NonNull ResultView view) {
        super(view);
        mView = view;
    }

    @Override
    public void deliverManifest(Manifest manifest) {
        SmallShopService.startDeliveryOrder(mContext, manifest);
    }

    @Override
    public String[] registerLocalReceivers() {
        return new String[]{"action.deliveryOrder"};
    }

    @Override
    public void onLocalReceive(Intent data) {
        if (mView == null || !"action.deliveryOrder".equals(data.getAction())) {
            return;
        }
        SmallShopResult result = SmallShopPresenter.getResult(data);
        if (result == null) {
            mView.showResult(false, "发货失败,请重试");
        } else {
            mView.showResult(result.success, result.success ? "发货成功" : result.message);
        }
    }

    @Override
    public void onDestroyView() {
        mView = null;
        super.onDestroyView();
    }
}
