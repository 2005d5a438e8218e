/*
 * Runs payment by WeChat: init binds ManifestOperateService, and once connected the payable price
 * is shown. payWx passes the auth code, current manifest id and payable price to WxSettleService;
 * the outcome returns as the "action.wxPay" broadcast, and on success the pay method is set and
 * the manifest is saved with a PrintTask, whose completion arrives as
 * "action.addManifestFinished". The service field is null until the connection callback runs and
 * again after disconnection, so payWx and the success branch rely on the binding having completed.
 */
package com.melvaren.app.presenter.impl.pay;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.annotation.NonNull;

import com.melvaren.app.callback.pay.WxPayView;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.pay.IWxPayPresenter;
import com.melvaren.app.ui.pay.PrintTask;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modservice.service.ManifestOperateService;
import com.melvaren.lib.modservice.service.WxSettleService;

/**
 * 功能描述：微信支付
 */

public class WxPayPresenter extends BasePresenter implements IWxPayPresenter {

    private WxPayView mView;
    private ManifestOperateService mManifestOpService;

    public WxPayPresenter(@NonNull WxPayView view) {
        super(view);
        mView = view;
    }

    @Override
    public void init() {
        Intent intent = ManifestOperateService.createIntent(mContext);
        // If binding cannot start, the screen is closed, since every payment step needs the
        // service.
        boolean result = mContext.bindService(intent, mAddManifestServiceConn, Context.BIND_AUTO_CREATE);
        if (!result) {
            if (mView != null) {
                mView.finish();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Releases the binding made in init.
        mContext.unbindService(mAddManifestServiceConn);
        super.onDestroyView();
    }

    @Override
    public String[] registerLocalReceivers() {
        return new String[]{
                "action.wxPay",
                "action.addManifestFinished",
                "action.manifestARAPFinished",
                "action.manifestChanged",
        };
    }

    @Override
    public void onLocalReceive(Intent intent) {
        String action = intent.getAction();

        // Switches on the action string; only the four registered actions are handled.
        switch (action) {
            case "action.wxPay":
                boolean result = intent.getBooleanExtra("extra.result", false);
                String desc = intent.getStringExtra("extra.resultDesc");
                if (result) {
                    // 支付成功, 保存货单
                    mManifestOpService.setPayMethod(mManifestOpService.getWeixinPayMethod());
                    String manifestId = mManifestOpService.getManifestId();
                    // Writes back the id the service already holds, the same one payWx sent with
                    // the payment request.
                    mManifestOpService.setManifestId(manifestId);
                    new PrintTask(mContext, mManifestOpService).execute();
                }
                // The view is told the result on both success and failure, after any save has been
                // started.
                if (mView != null) {
                    mView.onPayResult(result, desc);
                }
                break;

            case "action.addManifestFinished":
                if (mView != null) {
                    Manifest manifest = intent.getParcelableExtra("extra.manifest");
                    mView.onManifestSaved(manifest);
                }
                break;

            case "action.manifestARAPFinished":
                if (mView != null) {
                    mView.onArapFinished();
                }
                break;

            case "action.manifestChanged":
                if (mView != null && mManifestOpService != null) {
                    double total = mManifestOpService.getPayablePrice();
                    mView.showPrice(total);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void payWx(String authCode) {
        // The manifest id and payable price are read at call time and sent with the auth code.
        String manifestId = mManifestOpService.getManifestId();
        double total = mManifestOpService.getPayablePrice();
        WxSettleService.startPay(mContext, authCode, manifestId, total);
        if (mView != null) {
            mView.onPayStarted();
        }
    }

    /**
     * Connection callbacks that fill and clear mManifestOpService.
     */
    private ServiceConnection mAddManifestServiceConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The binder is cast to the service's own binder type to get the service instance; a
            // null service closes the screen.
            mManifestOpService = ((ManifestOperateService.ManifestOperateBinder) iBinder).getService();
            if (mManifestOpService == null) {
                if (mView != null) {
                    mView.finish();
                }
                return;
            }
            if (mView != null) {
                double total = mManifestOpService.getPayablePrice();
                mView.showPrice(total);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Cleared on disconnect so the null checks in onLocalReceive skip price updates.
            mManifestOpService = null;
        }
    };

}
