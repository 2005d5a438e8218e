/*
 * Checks, before a credit payment, that the manifest service has a counterparty with a name. If
 * the name is empty, it shows a prompt that depends on the manifest type and returns false.
 * Otherwise it calls the view's showRetry and returns true. init must supply the service before
 * payCredit is called.
 */
package com.melvaren.app.presenter.impl;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.melvaren.app.callback.ErrorView;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.ISettlementPresenter;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.lib.modservice.service.ManifestOperateService;

public class SettlementPresenter extends BasePresenter implements ISettlementPresenter {

    private ErrorView mView;

    private ManifestOperateService mManifestOpService;

    public SettlementPresenter(@NonNull ErrorView baseView) {
        super(baseView);
        this.mView = baseView;
    }

    @Override
    public void init(ManifestOperateService service) {
        mManifestOpService = service;
    }

    @Override
    public void onDestroyView() {
        mView = null;
        super.onDestroyView();
    }

    @Override
    public boolean payCredit() {
        if(TextUtils.isEmpty(mManifestOpService.getCounterParty().getName())) {
            // Manifest type 0 gets the supplier prompt, and every other type gets the member
            // prompt.
            if(mManifestOpService.getManifestType() == 0) {
                ToastUtils.showToast(mContext, "请选择供应商");
            } else {
                ToastUtils.showToast(mContext, "请选择会员");
            }
            return false;
        }

        mView.showRetry();
        return true;
    }
}
