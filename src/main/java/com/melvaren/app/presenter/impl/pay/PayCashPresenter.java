/*
 * Settles the manifest held by a ManifestOperateService with cash, which init must supply before
 * calculateChange or setArApRealAmount. The pay method is first set to the cash-register or
 * default method depending on the build flavor. Type 19 then runs a RefundTask, type 18 a
 * RechargeTask, and any other type a PrintTask after filling a fallback pay account.
 * calculateChange reports the collected amount minus the unpaid amount. Local broadcasts relay
 * save results, refresh amounts, and finish the view when AR/AP, recharge or refund work
 * completes.
 */
package com.melvaren.app.presenter.impl.pay;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.melvaren.app.callback.pay.PayCashView;
import com.melvaren.app.helper.BuildFlavorConfig;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.pay.IPayCashPresenter;
import com.melvaren.app.ui.pay.PrintTask;
import com.melvaren.app.ui.pay.RechargeTask;
import com.melvaren.app.ui.pay.RefundTask;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modservice.service.ManifestOperateService;

public class PayCashPresenter extends BasePresenter implements IPayCashPresenter {

    private PayCashView mView;

    private ManifestOperateService mManifestOpService;
    /**
     * Each task is kept so a repeat tap while it is still running does not start a second one.
     */
    private PrintTask mSaveManifestTask;
    private RefundTask mRefundTask;
    private RechargeTask mSaveRechargeTask;

    public PayCashPresenter(@NonNull PayCashView view) {
        super(view);
        mView = view;
    }

    @Override
    public void init(@NonNull ManifestOperateService manifestOperateService) {
        mManifestOpService = manifestOperateService;

        // init must run before calculateChange or setArApRealAmount, since they call the service
        // directly.
        initView();
    }

    private void initView() {
        if (mView == null || mManifestOpService == null) {
            return;
        }
        int manifestType = mManifestOpService.getManifestType();
        double totalAmount = mManifestOpService.getUnpaidAmount();
        mView.showAmounts(manifestType, totalAmount);
    }

    @Override
    public String[] registerLocalReceivers() {
        String[] actions = new String[5];
        actions[0] = "action.addManifestFinished";
        actions[1] = "action.manifestARAPFinished";
        actions[2] = "action.manifestChanged";
        actions[3] = "action.cardManifestRecharge";
        actions[4] = "action.refundStoredValueCard";
        return actions;
    }

    @Override
    public void onLocalReceive(Intent intent) {
        String action = intent.getAction();
        if ("action.addManifestFinished".equals(action)) {
            if (mView != null) {
                Manifest savedManifest = intent.getParcelableExtra("extra.manifest");
                String resultDesc = intent.getStringExtra("extra.resultDesc");
                // A null manifest with no description gets a default failure text; a null manifest
                // with a description keeps that description.
                if (savedManifest == null && TextUtils.isEmpty(resultDesc)) {
                    resultDesc = "保存货单失败.";
                }
                mView.onManifestOperated(savedManifest, resultDesc);
            }
        } else if ("action.manifestARAPFinished".equals(action)) {
            if (mView != null) {
                mView.finish();
            }
        } else if ("action.manifestChanged".equals(action)) {
            if (mView != null && mManifestOpService != null) {
                int manifestType = mManifestOpService.getManifestType();
                double totalAmount = mManifestOpService.getUnpaidAmount();
                mView.showAmounts(manifestType, totalAmount);
            }

        } else if ("action.cardManifestRecharge".equalsIgnoreCase(action) || "action.refundStoredValueCard".equalsIgnoreCase(action)) {
            if (mView != null) {
                mView.finish();
            }
        } else {
            super.onLocalReceive(intent);
        }
    }

    @Override
    public void calculateChange(double collectAmount) {
        if (mView != null) {
            double totalAmount = mManifestOpService.getUnpaidAmount();
            // Collecting 100 against 86.5 unpaid gives 13.5 change; a negative value means the
            // amount collected is short.
            double change = collectAmount - totalAmount;
            mView.showDifference(change);
        }
    }

    @Override
    public void payCash() {
        if (mManifestOpService == null) {
            return;
        }

        int manifestType = mManifestOpService.getManifestType();

        // Set before branching on type, so refund and recharge tasks also see this method.
        if (BuildFlavorConfig.isCashRegisterFlavor()) {
            // 只有当前版本是收银版时，才设置收银版的支付方式
            mManifestOpService.setPayMethod(mManifestOpService.getCashRegisterPayMethod());
        } else {
            mManifestOpService.setPayMethod(mManifestOpService.getDefaultPayMethod());
        }

        if (19 == manifestType) {
            // Refund and recharge quietly ignore a repeat tap, while the save path below reports
            // an error to the view.
            if (mRefundTask == null || mRefundTask.getStatus() != AsyncTask.Status.RUNNING) {
                mRefundTask = new RefundTask(mContext, mManifestOpService);
                mRefundTask.execute();
            }
        } else if (18 == manifestType) {
            if (mSaveRechargeTask == null || mSaveRechargeTask.getStatus() != AsyncTask.Status.RUNNING) {
                mSaveRechargeTask = new RechargeTask(mContext, mManifestOpService);
                mSaveRechargeTask.execute();
            }

        } else {
            if (mSaveManifestTask != null && mSaveManifestTask.getStatus() == AsyncTask.Status.RUNNING) {
                mView.showRepeatSettleError();
                return;
            }

            // Only when no pay account is set, types 0 and 5 fall back to the cash account name
            // and others to the offline account name, replacing the method set above.
            if (TextUtils.isEmpty(mManifestOpService.getPayAccount())) {
                if (manifestType == 0 || manifestType == 5) {
                    mManifestOpService.setPayMethod(mManifestOpService.getCashAccountName());
                } else {
                    mManifestOpService.setPayMethod(mManifestOpService.getOfflineAccountName());
                }
            }

            mSaveManifestTask = new PrintTask(mContext, mManifestOpService);
            mSaveManifestTask.execute();
        }
    }

    @Override
    public void setArApRealAmount(double realAmount) {
        // The amount is handed straight to the service with no range check.
        mManifestOpService.setRealAmount(realAmount);
    }

    @Override
    public void onDestroyView() {
        mView = null;
        super.onDestroyView();
    }

}
