/*
 * Binds a merchant account to the current shop, and collects and refunds payments, all through
 * PayRequest for the logged-in account on a background worker, reporting each outcome as a local
 * broadcast. onHandleIntent routes three actions to handlers that share one shape. Each handler
 * requires a SyncUserAgent as the current user, checks the intent's extras and builds an operation
 * key from the current book id and shop id. It then calls PayRequest and turns the result, or the
 * last ApiResponse, into a success flag and a message. The flag and message go into the incoming
 * intent as extra.result and extra.resultDesc, and that intent is rebroadcast. onStart lets only
 * the first start of a service instance reach the work queue.
 */
package com.melvaren.lib.modservice.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.melvaren.lib.common.http.ApiResponse;
import com.melvaren.lib.modcore.AccountService;
import com.melvaren.lib.modcore.ServiceManager;
import com.melvaren.lib.modservice.parser.ChangeTracker;
import com.melvaren.useragent.ServiceAgent;
import com.melvaren.useragent.SyncUserAgent;
import com.melvaren.useragent.UserManager;
import com.melvaren.useragent.api.PayRequest;
import com.melvaren.useragent.result.PayResult;
import com.melvaren.useragent.result.RefundResult;

/**
 * Description:微信收款
 */
public class WxSettleService extends IntentService {

    /**
     * Set by the first onStart call and never cleared within an instance; while true, each further
     * start request is stopped instead of queued.
     */
    private boolean started = false;

    public WxSettleService() {
        super("WxSettleService");
    }

    /**
     * Packs the scan code, manifest id and amount for handleWxPay, which rejects empty strings and
     * amounts below 0.01.
     */
    public static void startPay(Context context, String qrCode, String manifestId, double amount) {

        Intent intent = new Intent(context, WxSettleService.class);
        intent.setAction("action.wxPay");
        intent.putExtra("extra.qrCode", qrCode);
        intent.putExtra("extra.manifestId", manifestId);
        intent.putExtra("extra.amount", amount);
        context.startService(intent);
    }

    /**
     * Registers the merchant id remotely first and saves the account name locally only if that
     * call succeeded, so a failed remote bind leaves local settings untouched.
     */
    private void handleBindWx(Intent intent) {

        String errorMessage = "";
        boolean isSuccess = false;
        UserManager manager = UserManager.getInstance(this);
        ServiceAgent user = manager.getCurrentUser();
        // Any other user type, including null, fails with the login message and makes no remote
        // call.
        if (user instanceof SyncUserAgent) {
            SyncUserAgent syncUserAgent = ((SyncUserAgent) user);
            String accessToken = syncUserAgent.getUserInfo().getToken();
            String databaseKey = syncUserAgent.getCurrentBookId();

            String accountName = intent.getStringExtra("extra.accountName");
            String mchId = intent.getStringExtra("extra.mchId");
            if (TextUtils.isEmpty(accountName) || TextUtils.isEmpty(mchId)) {
                errorMessage = "您填写的信息不完整,请补充后重试";
            } else {

                ServiceManager serviceManager = syncUserAgent.getServiceManager();
                AccountService accountService = serviceManager.getAccountService();
                // The key joins book id and shop id with an underscore, e.g. book "b7" and shop
                // "12" give "b7_12"; the pay and refund handlers build it the same way.
                String thirdOperation = databaseKey + "_" + serviceManager.getShopService().getShopId();
                PayRequest payRequest = new PayRequest();
                isSuccess = payRequest.bindWeixinAccount(accessToken, thirdOperation, mchId);
                if (isSuccess) {
                    try {
                        // The local save runs between beginWrite and endWrite; the finally block
                        // releases the write even if bindWeixinAccount or markChanged throws.
                        syncUserAgent.beginWrite();
                        isSuccess = accountService.bindWeixinAccount(accountName);
                        // A false return still marks the setting changed for sync. Only an
                        // exception skips the mark before endWrite.
                        if (!isSuccess) {
                            errorMessage = "保存微信账户失败";
                        }
                        ChangeTracker.markChanged(ChangeTracker.SETTING);
                    } finally {
                        syncUserAgent.endWrite();
                    }
                } else {
                    // On remote failure the server's message is preferred, with a fixed fallback
                    // when it is empty.
                    ApiResponse response = payRequest.getLastResponse();
                    errorMessage = response.getMessage();
                    if (TextUtils.isEmpty(errorMessage)) {
                        errorMessage = "绑定失败,请重试";
                    }
                }
            }
        } else {
            errorMessage = "请先登录示例账号";
        }

        intent.putExtra("extra.result", isSuccess);
        intent.putExtra("extra.resultDesc", errorMessage);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Sends one pay request, then blocks this worker thread polling until the status leaves wait,
     * and maps the final status to a message.
     */
    private void handleWxPay(Intent intent) {

        String errorMessage = "";
        boolean isSuccess = false;
        UserManager manager = UserManager.getInstance(this);
        ServiceAgent user = manager.getCurrentUser();
        if (user instanceof SyncUserAgent) {
            SyncUserAgent syncUserAgent = ((SyncUserAgent) user);
            String accessToken = syncUserAgent.getUserInfo().getToken();
            String databaseKey = syncUserAgent.getCurrentBookId();

            String qrCode = intent.getStringExtra("extra.qrCode");
            String manifestId = intent.getStringExtra("extra.manifestId");
            // A missing amount reads as 0 and so fails the check below, as zero and negative
            // amounts do; 0.01 is the smallest accepted value, 0.009 is rejected.
            double amount = intent.getDoubleExtra("extra.amount", 0);
            if (TextUtils.isEmpty(qrCode) || TextUtils.isEmpty(manifestId)) {
                errorMessage = "参数不完整";
            } else if (amount < 0.01) {
                errorMessage = "收款金额不正确";
            } else {

                ServiceManager serviceManager = syncUserAgent.getServiceManager();
                String thirdOperation = databaseKey + "_" + serviceManager.getShopService().getShopId();

                String bookName = serviceManager.getBookService().getCurrentBook().getBookName();
                PayRequest payRequest = new PayRequest();
                PayResult payResult = payRequest.pay(accessToken, thirdOperation, qrCode, manifestId, amount, bookName);
                // The transaction number from the first response is reused for every status query;
                // with a null first result it stays empty and the loop below never runs.
                String transNo = "";
                if (payResult != null) {
                    transNo = payResult.getTransNo();
                }

                // poll until the payment leaves the waiting state
                final String waitFlag = "wait";
                // Each pass waits one second and queries again; the loop ends only on a status
                // other than wait or on a null query result, which is then reported like a failed
                // request.
                while (payResult != null && waitFlag.equalsIgnoreCase(payResult.getStatus())) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        Log.d("WxSettleService", "thread sleep exception");
                    }
                    payResult = payRequest.queryPayStatus(accessToken, thirdOperation, transNo, manifestId);
                }
                if (payResult == null) {
                    ApiResponse response = payRequest.getLastResponse();
                    errorMessage = response.getMessage();
                    if (TextUtils.isEmpty(errorMessage)) {
                        errorMessage = "网络错误,请重试";
                    }
                } else if ("success".equalsIgnoreCase(payResult.getStatus())) {
                    errorMessage = "收款成功";
                    isSuccess = true;
                } else {
                    switch (payResult.getStatus()) {
                        case "fail_no_money":
                            errorMessage = "对方余额不足";
                            break;
                        case "fail":
                            errorMessage = "收款失败,请重试";
                            break;
                        case "fail_code_expire":
                            errorMessage = "二维码已过期";
                            break;
                        case "fail_code_invalid":
                            errorMessage = "二维码无效";
                            break;
                        case "error":
                            errorMessage = "收款出错了";
                            break;
                        // For an unlisted status, the last ApiResponse message is used only when
                        // that response was not itself marked success; otherwise a generic text is
                        // shown.
                        default:
                            ApiResponse response = payRequest.getLastResponse();
                            if (!"success".equals(response.getStatus())) {
                                errorMessage = response.getMessage();
                            }
                            if (TextUtils.isEmpty(errorMessage)) {
                                errorMessage = "收款异常,请稍候再试";
                            }
                            break;
                    }
                }
            }
        } else {
            errorMessage = "请先登录示例账号";
        }

        // Same reporting as the other handlers: the outcome is added to the request intent, which
        // keeps its action for receivers.
        intent.putExtra("extra.result", isSuccess);
        intent.putExtra("extra.resultDesc", errorMessage);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Refund mirrors payment without polling: one refund call whose result is mapped straight to a
     * message. All three ids must be non-empty and the amount at least 0.01.
     */
    private void handleWxRefund(Intent intent) {
        String errorMessage = "";
        boolean isSuccess = false;
        UserManager manager = UserManager.getInstance(this);
        ServiceAgent user = manager.getCurrentUser();
        if (user instanceof SyncUserAgent) {
            SyncUserAgent syncUserAgent = ((SyncUserAgent) user);
            String accessToken = syncUserAgent.getUserInfo().getToken();
            String databaseKey = syncUserAgent.getCurrentBookId();

            String transNo = intent.getStringExtra("extra.transNO");
            String sourceManifestId = intent.getStringExtra("extra.manifestId");
            String refundId = intent.getStringExtra("extra.returnManifestId");
            double amount = intent.getDoubleExtra("extra.amount", 0);
            if (TextUtils.isEmpty(transNo) || TextUtils.isEmpty(sourceManifestId)|| TextUtils.isEmpty(refundId)) {
                errorMessage = "参数不完整";
            } else if (amount < 0.01) {
                errorMessage = "退款金额不正确";
            } else {

                String thirdOperation = databaseKey + "_" + syncUserAgent.getServiceManager().getShopService().getShopId();

                PayRequest payRequest = new PayRequest();
                RefundResult refundResult = payRequest.refund(accessToken, thirdOperation, transNo, sourceManifestId, refundId, amount);
                // A null result means the request itself failed, so the last response's message or
                // a fixed network text is reported.
                if (refundResult == null) {
                    ApiResponse response = payRequest.getLastResponse();
                    errorMessage = response.getMessage();
                    if (TextUtils.isEmpty(errorMessage)) {
                        errorMessage = "网络错误,请重试";
                    }
                } else if ("success".equalsIgnoreCase(refundResult.getStatus())) {
                    errorMessage = "退款成功";
                    isSuccess = true;
                } else {
                    switch (refundResult.getStatus()) {
                        case "fail":
                            errorMessage = "退款失败";
                            break;
                        case "error":
                            errorMessage = "退款出错了";
                            break;
                        default:
                            ApiResponse response = payRequest.getLastResponse();
                            if (!"success".equals(response.getStatus())) {
                                errorMessage = response.getMessage();
                            }
                            if (TextUtils.isEmpty(errorMessage)) {
                                errorMessage = "退款异常,请稍候再试";
                            }
                            break;
                    }
                }
            }
        } else {
            errorMessage = "请先登录示例账号";
        }

        intent.putExtra("extra.result", isSuccess);
        intent.putExtra("extra.resultDesc", errorMessage);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        String action = intent.getAction();
        if ("action.bindWx".equals(action)) {
            handleBindWx(intent);
        } else if ("action.wxPay".equals(action)) {
            handleWxPay(intent);
        } else if ("action.wxRefund".equals(action)) {
            handleWxRefund(intent);
        }
    }

    /**
     * IntentService queues its work from onStart. Only the first start reaches super; later starts
     * call stopSelf with their own id and their intents are never handled, so at most one action
     * runs per service instance.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        if (started) {
            stopSelf(startId);
        } else {
            started = true;
            super.onStart(intent, startId);
        }
    }
}
