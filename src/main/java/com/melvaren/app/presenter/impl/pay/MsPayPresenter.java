/*
 * Binds to ManifestOperateService in init and runs QR-code and scanner payments through
 * MsSettleService for the bound manifest's id and unpaid amount. Results come back as local
 * broadcasts. A successful QR code starts polling for the pay result. A successful scan or polled
 * result sets the Weixin or Alipay account name as pay method, chosen by the last channel type,
 * before a PrintTask saves the manifest. Save and AR/AP-finished broadcasts are relayed to the
 * view. onDestroyView unbinds if the bind succeeded and drops the service and view.
 */
package com.melvaren.app.presenter.impl.pay;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.annotation.NonNull;

import com.melvaren.app.callback.pay.MsPayView;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.pay.IMsPayPresenter;
import com.melvaren.app.ui.pay.PrintTask;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modservice.service.ManifestOperateService;
import com.melvaren.lib.modservice.service.ManifestOperateService.ManifestOperateBinder;
import com.melvaren.lib.modservice.service.MsSettleService;

public class MsPayPresenter extends BasePresenter implements IMsPayPresenter {

    private MsPayView mView;

    /**
     * Set only in onServiceConnected; null before the bind completes, after a disconnect and after
     * onDestroyView.
     */
    private ManifestOperateService mManifestOpService;

    /**
     * True when bindService reported success; it decides whether onDestroyView must unbind.
     */
    private boolean mBound;

    /**
     * Channel type of the most recent qrCodePay or scanCodePay; when a success broadcast arrives,
     * 1 selects the Weixin account name and any other value the Alipay one.
     */
    private int mTradeType;

    public MsPayPresenter(@NonNull MsPayView view) {
        super(view);
        mView = view;
    }

    @Override
    public String[] registerLocalReceivers() {
        String[] actions = new String[6];
        actions[0] = "action.qrCodePay";
        actions[1] = "action.scanPay";
        actions[2] = "action.getPayResult";
        actions[3] = "action.manifestChanged";
        actions[4] = "action.addManifestFinished";
        actions[5] = "action.manifestARAPFinished";
        return actions;
    }

    @Override
    public void onLocalReceive(Intent intent) {

        if (mView == null) {
            return;
        }

        String action = intent.getAction();
        if ("action.qrCodePay".equals(action)) {
            // 二维码支付相关
            boolean result = intent.getBooleanExtra("extra.result", false);
            String qrCode = intent.getStringExtra("extra.qrCode");
            String resultDesc = intent.getStringExtra("extra.resultDesc");
            mView.showQrCodeResult(result, qrCode, resultDesc);
            if (result) {
                // 去查询支付结果
                String manifestId = mManifestOpService.getManifestId();
                MsSettleService.startGetPayResult(mContext, manifestId);
            }
        } else if ("action.scanPay".equals(action)) {
            // 扫码枪支付相关
            boolean result = intent.getBooleanExtra("extra.result", false);
            String resultDesc = intent.getStringExtra("extra.resultDesc");
            if (result) {
                // 保存扫码支付结果
                String defaultPay;
                if (mTradeType == 1) {
                    defaultPay = mManifestOpService.getWeixinAccountName();
                } else {
                    defaultPay = mManifestOpService.getAlipayAccountName();
                }

                mManifestOpService.setPayMethod(defaultPay);

                new PrintTask(mContext, mManifestOpService).execute();
            } else {
                // A missing extra defaults to 50. The query is reset only for counts above 30
                // other than 50: 31 resets, 30 does not, and an absent extra does not.
                int queryCount = intent.getIntExtra("extra.queryCount", 50);
                if (queryCount > 30 && queryCount != 50 && mManifestOpService != null) {
                    mManifestOpService.resetPayQuery();
                }
            }

            if (mView != null) {
                mView.showScanResult(result, resultDesc);
            }
        } else if ("action.getPayResult".equals(action)) {
            // 查询到支付结果
            boolean result = intent.getBooleanExtra("extra.result", false);
            String resultDesc = intent.getStringExtra("extra.resultDesc");

            if (result) {
                // 保存支付结果
                String defaultPay;
                if (mTradeType == 1) {
                    defaultPay = mManifestOpService.getWeixinAccountName();
                } else {
                    defaultPay = mManifestOpService.getAlipayAccountName();
                }
                mManifestOpService.setPayMethod(defaultPay);
                // 保存订单
                new PrintTask(mContext, mManifestOpService).execute();
            }

            if (mView != null) {
                mView.showScanResult(result, resultDesc);
            }
        } else if ("action.manifestChanged".equals(action)) {
            // 单据发生改变
            if (mManifestOpService != null) {
                double totalAmount = mManifestOpService.getUnpaidAmount();
                mView.showAmount(totalAmount);
            }
        } else if ("action.addManifestFinished".equals(action)) {
            Manifest result = intent.getParcelableExtra("extra.manifest");
            mView.showAddedManifest(result);
        } else if ("action.manifestARAPFinished".equals(action)) {
            // The AR/AP broadcast carries no manifest, so an empty Manifest is passed to the view.
            Manifest manifest = new Manifest();
            mView.showAddedManifest(manifest);
        }
    }

    @Override
    public void stopQueryPayResult(boolean isCancel) {
        // 结束查询
        MsSettleService.stopPayResultQuery(mContext);
        // Polling always stops; the query state is reset only when the user cancelled and a
        // service is bound.
        if (isCancel && mManifestOpService != null) {
            mManifestOpService.resetPayQuery();
        }
    }

    @Override
    public void qrCodePay(int channelType) {
        if (mView != null) {
            if (mManifestOpService != null) {
                String manifestId = mManifestOpService.getManifestId();
                double totalAmount = mManifestOpService.getUnpaidAmount();

                // Stored before starting so the later result broadcast picks the account matching
                // this channel.
                mTradeType = channelType;

                MsSettleService.startQrCodePay(mContext, channelType, manifestId, totalAmount);

                mView.showPaying();
            } else {
                // With no bound service, success is reported with an empty code and description
                // and no payment is started.
                mView.showQrCodeResult(true, "", "");
            }
        }
    }

    @Override
    public void scanCodePay(int channelType, String authCode) {
        if (mView != null && mManifestOpService != null) {
            String manifestId = mManifestOpService.getManifestId();
            double totalAmount = mManifestOpService.getUnpaidAmount();

            mTradeType = channelType;

            MsSettleService.startScanPay(mContext, channelType, manifestId, totalAmount, authCode);

            mView.showPaying();
        }
    }

    @Override
    public void init() {
        Intent intent = ManifestOperateService.createIntent(mContext);
        // BIND_AUTO_CREATE creates the service if needed; a failed bind finishes the view at once.
        mBound = mContext.bindService(intent, mAddManifestServiceConn, Context.BIND_AUTO_CREATE);
        if (!mBound) {
            if (mView != null) {
                mView.finish();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Unbinding happens whenever the bind succeeded, whether or not a service reference is held.
        if (mBound) {
            mContext.unbindService(mAddManifestServiceConn);
            mBound = false;
        }

        // Cleared here too because onServiceDisconnected is not called on a normal unbind.
        mManifestOpService = null;
        mView = null;
        super.onDestroyView();
    }

    private ServiceConnection mAddManifestServiceConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast expects the binder of ManifestOperateService as returned within the same
            // process.
            ManifestOperateBinder binder = (ManifestOperateBinder) service;
            mManifestOpService = binder.getService();

            // A binder that yields no service finishes the view; otherwise the unpaid amount is
            // shown.
            if (mManifestOpService == null) {
                if (mView != null) {
                    mView.finish();
                }
            } else {
                if (mView != null) {
                    double totalAmount = mManifestOpService.getUnpaidAmount();
                    mView.showAmount(totalAmount);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mManifestOpService = null;
        }
    };

}
