/*
 * Routes a scanned QR string to the matching flow. Strings that QrCodeHelper accepts as app URLs
 * are split into an action and a value. These lead to authorization, member login or joining a
 * store. Other strings with exactly seven comma-separated fields go to the printer view, and
 * anything else is reported as a QR error. The started services answer with local broadcasts,
 * which onLocalReceive turns into a success flag and a message for the view. onDestroyView clears
 * the view reference, so callbacks check it first.
 */
package com.melvaren.app.presenter.impl;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.melvaren.app.callback.qrcode.AuthorizeView;
import com.melvaren.app.callback.qrcode.JoinStoreView;
import com.melvaren.app.callback.qrcode.PrinterQrCodeView;
import com.melvaren.app.callback.qrcode.QrCodeView;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.IQrCodePresenter;
import com.melvaren.lib.modservice.service.AuthorizeService;
import com.melvaren.lib.modservice.service.UserService;
import com.melvaren.useragent.qrcode.QrCodeHelper;
import com.melvaren.useragent.PermissionManager;

/**
 * 二维码相关
 */
public class QrCodePresenter extends BasePresenter implements IQrCodePresenter {

    /**
     * Screens add abilities by implementing AuthorizeView, JoinStoreView or PrinterQrCodeView, so
     * each handler checks the view with instanceof before casting.
     */
    private QrCodeView mView;

    public QrCodePresenter(@NonNull QrCodeView baseView) {
        super(baseView);
        mView = baseView;
    }

    /**
     * 应用自身的二维码
     */
    private void handleMMRQRCode(String qrCode) {
        String action = QrCodeHelper.getQrAction(qrCode);
        String value = QrCodeHelper.getQrValue(qrCode);

        // An authorize code needs an AuthorizeView. Staff accounts are sent to the view's date
        // chooser, and any other account authorizes at once with the extracted value.
        if ("authorize".equals(action)) {
            if (!(mView instanceof AuthorizeView)) {
                mView.onQrCodeError();
                return;
            }
            if (PermissionManager.isStaff()) {
                ((AuthorizeView) mView).onDateChooseClick();
            } else {
                AuthorizeService.authorize(mContext, value);
            }
        } else if ("bmlogin".equals(action)) {
            if (!(mView instanceof AuthorizeView)) {
                mView.onQrCodeError();
                return;
            }
            AuthorizeService.memberLogin(mContext, value);
        } else {
            if (!(mView instanceof JoinStoreView)) {
                mView.onQrCodeError();
                return;
            }
            UserService.startJoinAccountBookByQr(mActivity, qrCode);
        }
    }

    private void handlePrinterQRCode(String params) {
        String[] paramsArray = params.split(",");
        if (paramsArray.length < 7) {
            if (mView != null) {
                mView.onQrCodeError();
            }
            return;
        }

        // A seven-field code scanned on a screen that is not a PrinterQrCodeView is dropped
        // without any error callback.
        if (mView instanceof PrinterQrCodeView) {
            ((PrinterQrCodeView) mView).showPrinterManager(params);
        }
    }

    @Override
    public void handleQrCode(String qrCode) {
        // mView is null after onDestroyView, so a scan delivered late does nothing.
        if (mView == null) {
            return;
        }

        if (QrCodeHelper.isQrUrl(qrCode)) {
            handleMMRQRCode(qrCode);
        } else {
            // String.split drops trailing empty fields, so "a,b,c,d,e,f,g" gives 7 parts and is
            // accepted, while "a,b,c,d,e,f," gives 6 and is reported as an error.
            String[] arr = qrCode.split(",");
            if (arr.length == 7) {
                handlePrinterQRCode(qrCode);
            } else {
                mView.onQrCodeError();
            }
        }
    }

    @Override
    public void onDestroyView() {
        mView = null;
        super.onDestroyView();
    }

    @Override
    public void onLocalReceive(Intent intent) {
        String action = intent.getAction();
        if ("action.joinAccountBook".equals(action)) {
            // A broadcast without the result extra counts as a failure. On failure the message
            // comes from the description extra, with fixed text used when that extra is empty or
            // missing.
            boolean result = intent.getBooleanExtra("extra.result", false);
            String resultDescription = "加店成功";
            if (!result) {
                resultDescription = intent.getStringExtra("extra.resultDescription");
                if (TextUtils.isEmpty(resultDescription)) {
                    resultDescription = "加入店铺失败, 请重新加入.";
                }
            }
            if (mView != null && mView instanceof JoinStoreView) {
                ((JoinStoreView) mView).onOperationResult(result, resultDescription);
            }
        } else if ("action.authorize".equals(action)) {
            boolean result = intent.getBooleanExtra("extra.result", false);
            String resultDescription = "授权成功";
            if (!result) {
                resultDescription = intent.getStringExtra("extra.resultDescription");
                if (TextUtils.isEmpty(resultDescription)) {
                    resultDescription = "授权失败";
                }
            }
            // Both the success and the failure outcome of authorization go to onRequestFailed,
            // with the flag telling them apart; member login does the same through onLoadFailed.
            if (mView != null && mView instanceof AuthorizeView) {
                ((AuthorizeView) mView).onRequestFailed(result, resultDescription);
            }
        } else if ("action.memberLogin".equals(action)) {
            boolean result = intent.getBooleanExtra("extra.result", false);
            String resultDescription = "登录成功";
            if (!result) {
                resultDescription = intent.getStringExtra("extra.resultDescription");
                if (TextUtils.isEmpty(resultDescription)) {
                    resultDescription = "登录失败";
                }
            }
            if (mView != null && mView instanceof AuthorizeView) {
                ((AuthorizeView) mView).onLoadFailed(result, resultDescription);
            }
        } else {
            // Actions that are not handled here go to BasePresenter.
            super.onLocalReceive(intent);
        }
    }

    @Override
    public String[] registerLocalReceivers() {
        // These are the three actions that onLocalReceive handles itself.
        return new String[]{
                "action.joinAccountBook",
                "action.authorize",
                "action.memberLogin"
        };
    }
}
