/*
 * Runs settlement requests on the IntentService worker thread: static starters pack a scan
 * payment, QR-code payment, result query or refund into an explicit Intent, onHandleIntent
 * dispatches by action, and each handler checks the current SyncUserAgent session and the extras,
 * calls CmbcPayApi, then broadcasts the same Intent locally with extra.result and extra.resultDesc
 * added. Every handler gets its binding id through resolveBindId and builds the partner order
 * number as bookId-manifestId, so a later query or refund addresses the same order as the sale.
 * The polling flag is the only shared state: onStart sets it on the main thread as each request
 * arrives, and handlePayResult reads it both to end its open-ended loop and to decide whether to
 * broadcast.
 */
package com.melvaren.lib.modservice.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.melvaren.lib.common.http.ApiResponse;
import com.melvaren.lib.common.strings.NetworkUtils;
import com.melvaren.lib.modservice.parser.ServicePreferences;
import com.melvaren.useragent.ServiceAgent;
import com.melvaren.useragent.SyncUserAgent;
import com.melvaren.useragent.UserManager;
import com.melvaren.useragent.api.CmbcPayApi;
import com.melvaren.useragent.bean.MMRPayBindInfo;
import com.melvaren.useragent.result.PayResult;
import com.melvaren.useragent.result.RefundResult;

/**
 * 结算后台服务.
 * <pre>（包含扫码支付、二维码支付、查询支付结果、退款）</pre>
 *
 */
public class MsSettleService extends IntentService {

    /**
     * Written on the main thread by onStart and read on the worker thread by handlePayResult,
     * hence volatile; it is true only while the most recently arrived request is
     * action.getPayResult.
     */
    private volatile boolean polling = false;

    public MsSettleService() {
        super("MsSettleService");
    }

    /**
     * Prefers the binding id cached in ServicePreferences and asks the payment API only when the
     * cached one is empty; if the network lookup yields null, the empty cached value is returned,
     * so callers can receive an empty id.
     */
    private String resolveBindId(String token, String userId, String bookId, CmbcPayApi api) {
        MMRPayBindInfo localBind = ServicePreferences.getPayBindInfo(this, userId, bookId);
        String bindId = localBind.bindId;
        if (TextUtils.isEmpty(bindId)) {
            MMRPayBindInfo netBind = api.queryBindInfo(token, bookId, userId);
            if (netBind != null) {
                bindId = netBind.bindId;
            }
        }
        return bindId;
    }

    /**
     * 停止查询支付结果
     */
    public static void stopPayResultQuery(Context context) {
        // Only onStart reacts to this action: clearing polling ends a running handlePayResult loop
        // after its current sleep and stops it from broadcasting, while onHandleIntent matches no
        // branch for it.
        Intent intent = new Intent(context, MsSettleService.class);
        intent.setAction("action.stopQueryResult");
        context.startService(intent);
    }

    /**
     * These extra keys are the ones handleQrCodePay reads; tradeType 1 selects the API_WXQRCODE
     * pay type and any other value selects API_ZFBQRCODE.
     */
    public static void startQrCodePay(Context context, int tradeType, String manifestId, double amount) {
        Intent intent = new Intent(context, MsSettleService.class);
        intent.putExtra("extra.TradeType", tradeType);
        intent.putExtra("extra.manifestId", manifestId);
        intent.putExtra("extra.amount", amount);
        intent.setAction("action.qrCodePay");
        context.startService(intent);
    }

    /**
     * Carries the same extras as startQrCodePay plus the scanned code, which handleScanPay
     * requires to be non-empty.
     */
    public static void startScanPay(Context context, int tradeType, String manifestId, double amount, String qrCode) {
        Intent intent = new Intent(context, MsSettleService.class);
        intent.putExtra("extra.TradeType", tradeType);
        intent.putExtra("extra.manifestId", manifestId);
        intent.putExtra("extra.amount", amount);
        intent.putExtra("extra.qrCode", qrCode);
        intent.setAction("action.scanPay");
        context.startService(intent);
    }

    /**
     * Starting this action sets polling to true in onStart, so handlePayResult keeps querying
     * until the order leaves the wait state or another request arrives.
     */
    public static void startGetPayResult(Context context, String manifestId) {
        Intent intent = new Intent(context, MsSettleService.class);
        intent.putExtra("extra.manifestId", manifestId);
        intent.setAction("action.getPayResult");
        context.startService(intent);
    }

    /**
     * manifestId names the original sale whose order number is refunded, while returnManifestId
     * only goes into the refund remark.
     */
    public static void startRefund(Context context, String manifestId, String returnManifestId, double amount) {
        Intent intent = new Intent(context, MsSettleService.class);
        intent.putExtra("extra.manifestId", manifestId);
        intent.putExtra("extra.returnManifestId", returnManifestId);
        intent.putExtra("extra.amount", amount);
        intent.setAction("action.refund");
        context.startService(intent);
    }

    private void handleScanPay(Intent intent) {
        boolean result = false;
        String resultDesc = "";
        // The do-while(false) lets each failed check break straight to the single broadcast at the
        // end, carrying its own resultDesc while result stays false.
        do {
            if (!NetworkUtils.isNetworkAvailable(this)) {
                resultDesc = "请打开网络";
                break;
            }

            ServiceAgent agent = UserManager.getInstance(this).getCurrentUser();
            if (!(agent instanceof SyncUserAgent)) {
                resultDesc = "请先登录示例账号";
                break;
            }

            SyncUserAgent syncAgent = (SyncUserAgent) agent;
            String token = syncAgent.getUserInfo().getToken();
            String userId = syncAgent.getUserInfo().getUserId();
            String bookId = syncAgent.getCurrentBookId();
            String qrCode = intent.getStringExtra("extra.qrCode");
            String manifestId = intent.getStringExtra("extra.manifestId");
            double amount = intent.getDoubleExtra("extra.amount", 0.00D);
            int tradeType = intent.getIntExtra("extra.TradeType", -1);

            // -1 is the getIntExtra default, so a missing TradeType extra counts as incomplete
            // input.
            if (TextUtils.isEmpty(qrCode) || TextUtils.isEmpty(manifestId) || tradeType == -1) {
                resultDesc = "参数不完整";
                break;
            }

            // This also rejects the 0.00 default of a missing amount; for example, 0.005 fails
            // while 0.01 passes.
            if (amount < 0.01D) {
                resultDesc = "收款金额不正确";
                break;
            }

            CmbcPayApi payApi = new CmbcPayApi();
            String bindId = resolveBindId(token, userId, bookId, payApi);
            // For bookId "b1" and manifestId "m9" this gives "b1-m9", the key that queryPayResult
            // uses here and that handlePayResult and handleRefund rebuild.
            String partnerOrderNumber = bookId + "-" + manifestId;
            PayResult payResult = null;

            // With no binding id the pay call is skipped and payResult stays null, so control
            // reaches the error branch below.
            if (!TextUtils.isEmpty(bindId)) {
                String payType = (tradeType == 1) ? "API_WXSCAN" : "API_ZFBSCAN";
                payResult = payApi.scanPay(token, bindId, payType, amount,
                        partnerOrderNumber, manifestId, qrCode);
            }

            // count is the number of pay calls made, starting at 1 for scanPay. After each
            // one-second sleep the loop gives up once count exceeds 30, so at most 30 follow-up
            // queries run, with 31 sleeps in all. An interrupt only cuts one sleep short.
            int count = 1;
            while (payResult != null && "wait".equalsIgnoreCase(payResult.getResult())) {
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    Log.d("MsSettleService", "thread sleep exception");
                }

                if (count > 30) {
                    payResult = null;
                    break;
                }
                payResult = payApi.queryPayResult(token, bindId, partnerOrderNumber);
                count++;
            }

            // Reached on a null API result, on timeout, or when there is no binding id; the API
            // response message is preferred, and extra.queryCount records the final count.
            if (payResult == null) {
                ApiResponse response = payApi.getResponse();
                resultDesc = response.getMessage();
                intent.putExtra("extra.queryCount", count);
                if (TextUtils.isEmpty(resultDesc)) {
                    resultDesc = "网络错误,请重试";
                }
                break;
            }

            // Success is matched case-insensitively, but the switch below matches exact lower-case
            // codes, so other spellings of those codes fall to its default branch.
            if ("success".equalsIgnoreCase(payResult.getResult())) {
                result = true;
                resultDesc = "收款成功";
            } else {
                switch (payResult.getResult()) {
                    case "fail_no_money":
                        resultDesc = "对方余额不足";
                        break;
                    case "fail_code_expire":
                        resultDesc = "二维码已过期";
                        break;
                    case "error":
                        resultDesc = "收款出错了";
                        break;
                    case "fail_code_invalid":
                        resultDesc = "二维码无效";
                        break;
                    case "fail_code_pay_twice":
                        resultDesc = "重复支付了";
                        break;
                    case "fail":
                        resultDesc = "收款失败,请重试";
                        break;
                    default:
                        // For an unknown code the last ApiResponse decides: a non-success status
                        // surfaces its message, otherwise resultDesc is nulled so the generic text
                        // below is used.
                        ApiResponse response = payApi.getResponse();
                        if (!"success".equals(response.getStatus())) {
                            resultDesc = response.getMessage();
                        } else {
                            resultDesc = null;
                        }

                        if (TextUtils.isEmpty(resultDesc)) {
                            resultDesc = "收款异常,请稍候再试";
                        }
                        break;
                }
            }

        } while (false);

        // The request Intent itself is broadcast, so receivers get the original extras back
        // alongside the outcome.
        intent.putExtra("extra.result", result);
        intent.putExtra("extra.resultDesc", resultDesc);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void handleQrCodePay(Intent intent) {
        boolean result = false;
        String resultDesc = "";
        do {
            if (!NetworkUtils.isNetworkAvailable(this)) {
                resultDesc = "请打开网络";
                break;
            }

            ServiceAgent agent = UserManager.getInstance(this).getCurrentUser();
            if (!(agent instanceof SyncUserAgent)) {
                resultDesc = "请先登录示例账号";
                break;
            }

            SyncUserAgent syncAgent = (SyncUserAgent) agent;
            String token = syncAgent.getUserInfo().getToken();
            String userId = syncAgent.getUserInfo().getUserId();
            String bookId = syncAgent.getCurrentBookId();
            String manifestId = intent.getStringExtra("extra.manifestId");

            double amount = intent.getDoubleExtra("extra.amount", 0.00D);
            int tradeType = intent.getIntExtra("extra.TradeType", -1);

            // The amount is the only extra validated in this handler; a missing amount defaults to
            // 0.00 and is rejected here.
            if (amount < 0.01D) {
                resultDesc = "收款金额不正确";
                break;
            }

            CmbcPayApi payApi = new CmbcPayApi();
            String bindId = resolveBindId(token, userId, bookId, payApi);
            String partnerOrderNumber = bookId + "-" + manifestId;

            // A missing TradeType reads as -1 and so selects API_ZFBQRCODE.
            String payType = (tradeType == 1) ? "API_WXQRCODE" : "API_ZFBQRCODE";
            // The partner order number is passed as both of the last two arguments.
            String qrCode = payApi.qrPay(token, bindId, payType, amount, partnerOrderNumber, partnerOrderNumber);

            // A non-empty code goes back to the receiver as extra.qrCode with an empty resultDesc;
            // otherwise the API message is used as is, with no fallback text.
            if (!TextUtils.isEmpty(qrCode)) {
                intent.putExtra("extra.qrCode", qrCode);
                result = true;
            } else {
                ApiResponse response = payApi.getResponse();
                resultDesc = response.getMessage();
            }

        } while (false);

        intent.putExtra("extra.result", result);
        intent.putExtra("extra.resultDesc", resultDesc);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Polls one sale's payment status with no query limit; the loop ends only on a non-wait
     * result, a null result, or polling being cleared by a later request.
     */
    private void handlePayResult(Intent intent) {
        boolean result = false;
        String resultDesc = "";
        do {
            if (!NetworkUtils.isNetworkAvailable(this)) {
                resultDesc = "请打开网络";
                break;
            }

            ServiceAgent agent = UserManager.getInstance(this).getCurrentUser();
            if (!(agent instanceof SyncUserAgent)) {
                resultDesc = "请先登录示例账号";
                break;
            }

            SyncUserAgent syncAgent = (SyncUserAgent) agent;
            String token = syncAgent.getUserInfo().getToken();
            String userId = syncAgent.getUserInfo().getUserId();
            String bookId = syncAgent.getCurrentBookId();
            String manifestId = intent.getStringExtra("extra.manifestId");

            if (TextUtils.isEmpty(manifestId)) {
                resultDesc = "参数不完整";
                break;
            }

            CmbcPayApi payApi = new CmbcPayApi();
            String bindId = resolveBindId(token, userId, bookId, payApi);
            String partnerOrderNumber = bookId + "-" + manifestId;

            PayResult payResult;
            // The sleep after each query shrinks by 1.5 s down to a 1 s floor: 6000, 4500, 3000
            // and 1500 ms, then 1000 ms from the fifth query on, because 1500 - 1500 = 0 is raised
            // to 1000.
            long sleep = 6000L;
            // Each query is followed by its sleep before polling is checked, so a stop request
            // still waits out the current sleep.
            do {
                payResult = payApi.queryPayResult(token, bindId, partnerOrderNumber);
                try {
                    Thread.sleep(sleep);
                } catch (InterruptedException e) {
                    Log.d("MsSettleService", "thread sleep exception");
                }

                sleep -= 1500L;
                if (sleep < 1000L) {
                    sleep = 1000L;
                }
            } while (polling && payResult != null && "wait".equalsIgnoreCase(payResult.getResult()));

            if (payResult == null) {
                ApiResponse response = payApi.getResponse();
                resultDesc = response.getMessage();
                if (TextUtils.isEmpty(resultDesc)) {
                    resultDesc = "网络错误,请重试";
                }
                break;
            }

            if ("success".equalsIgnoreCase(payResult.getResult())) {
                result = true;
                resultDesc = "收款成功";
            } else {
                // The result code is mapped first to an index and then the index to a message; the
                // texts are the same as in handleScanPay.
                String resultCode = payResult.getResult();
                int resultType;
                switch (resultCode) {
                    case "fail":
                        resultType = 0;
                        break;
                    case "fail_no_money":
                        resultType = 1;
                        break;
                    case "fail_code_expire":
                        resultType = 2;
                        break;
                    case "fail_code_invalid":
                        resultType = 3;
                        break;
                    case "error":
                        resultType = 4;
                        break;
                    case "fail_code_pay_twice":
                        resultType = 5;
                        break;
                    default:
                        resultType = -1;
                        break;
                }
                switch (resultType) {
                    case 0:
                        resultDesc = "收款失败,请重试";
                        break;
                    case 1:
                        resultDesc = "对方余额不足";
                        break;
                    case 2:
                        resultDesc = "二维码已过期";
                        break;
                    case 3:
                        resultDesc = "二维码无效";
                        break;
                    case 4:
                        resultDesc = "收款出错了";
                        break;
                    case 5:
                        resultDesc = "重复支付了";
                        break;
                    default:
                        ApiResponse response = payApi.getResponse();
                        if (!"success".equals(response.getStatus())) {
                            resultDesc = response.getMessage();
                        } else {
                            resultDesc = "";
                        }

                        if (TextUtils.isEmpty(resultDesc)) {
                            resultDesc = "收款异常,请稍候再试";
                        }
                        break;
                }
            }
        } while (false);

        // If polling was cleared while this handler ran, the outcome is dropped without a
        // broadcast, so a stopped query never reports back.
        if (polling) {
            intent.putExtra("extra.result", result);
            intent.putExtra("extra.resultDesc", resultDesc);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    /**
     * Refunds against the original sale's order number and waits for the final outcome, giving up
     * after the same query limit as handleScanPay.
     */
    private void handleRefund(Intent intent) {
        boolean result = false;
        String resultDesc = "";
        ServiceAgent agent = UserManager.getInstance(this).getCurrentUser();
        do {
            if (!(agent instanceof SyncUserAgent)) {
                resultDesc = "请先登录示例账号";
                break;
            }

            SyncUserAgent syncAgent = (SyncUserAgent) agent;
            String token = syncAgent.getUserInfo().getToken();
            String userId = syncAgent.getUserInfo().getUserId();
            String bookId = syncAgent.getCurrentBookId();
            String manifestId = intent.getStringExtra("extra.manifestId");
            String returnManifestId = intent.getStringExtra("extra.returnManifestId");
            double amount = intent.getDoubleExtra("extra.amount", 0.00D);

            if (TextUtils.isEmpty(manifestId) || TextUtils.isEmpty(returnManifestId)) {
                resultDesc = "参数不完整";
                break;
            }

            if (amount < 0.01D) {
                resultDesc = "退款金额不正确";
                break;
            }

            CmbcPayApi payApi = new CmbcPayApi();
            String bindId = resolveBindId(token, userId, bookId, payApi);
            // This uses the original sale's manifestId, so refund and queryRefundResult address
            // the order that was paid; for "b1" and "m9" it is "b1-m9".
            String partnerOrderNumber = bookId + "-" + manifestId;
            // returnManifestId travels only in this remark; for "r5" the remark is "退款-r5".
            String remark = "退款-" + returnManifestId;

            RefundResult refundResult = payApi.refund(token, bindId, amount, partnerOrderNumber, remark);
            // Queries once per second while the result is "wait", stopping at a null result or
            // after 30 follow-up queries, as in handleScanPay. An interrupt only shortens one sleep.
            int count = 1;
            while (refundResult != null && "wait".equalsIgnoreCase(refundResult.getResult())) {
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    Log.d("MsSettleService", "thread sleep exception");
                }

                if (count > 30) {
                    refundResult = null;
                    break;
                }
                refundResult = payApi.queryRefundResult(token, bindId, partnerOrderNumber);
                count++;
            }

            if (refundResult == null) {
                ApiResponse response = payApi.getResponse();
                resultDesc = response.getMessage();
                if (TextUtils.isEmpty(resultDesc)) {
                    resultDesc = "网络错误,请重试";
                }
                break;
            }

            if ("success".equalsIgnoreCase(refundResult.getResult())) {
                result = true;
                resultDesc = "退款成功";
            } else {
                String resultCode = refundResult.getResult();
                int resultType;
                // Only error and fail have fixed texts; any other non-success code goes to the
                // default branch, which uses the response.
                switch (resultCode) {
                    case "error":
                        resultType = 1;
                        break;
                    case "fail":
                        resultType = 0;
                        break;
                    default:
                        resultType = -1;
                        break;
                }
                switch (resultType) {
                    case 0:
                        resultDesc = "退款失败";
                        break;
                    case 1:
                        resultDesc = "退款出错了";
                        break;
                    default:
                        ApiResponse response = payApi.getResponse();
                        if (!"success".equals(response.getStatus())) {
                            resultDesc = response.getMessage();
                        } else {
                            resultDesc = null;
                        }

                        if (TextUtils.isEmpty(resultDesc)) {
                            resultDesc = "退款异常,请稍候再试";
                        }
                        break;
                }
            }

        } while (false);

        intent.putExtra("extra.result", result);
        intent.putExtra("extra.resultDesc", resultDesc);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the single worker thread, one request at a time in arrival order; actions not
        // listed here, including action.stopQueryResult, do nothing.
        String action = intent.getAction();
        if ("action.qrCodePay".equals(action)) {
            handleQrCodePay(intent);
        } else if ("action.scanPay".equals(action)) {
            handleScanPay(intent);
        } else if ("action.getPayResult".equals(action)) {
            handlePayResult(intent);
        } else if ("action.refund".equals(action)) {
            handleRefund(intent);
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // IntentService calls onStart on the main thread as each start arrives, before the request
        // is queued, so polling changes at once even while an earlier handlePayResult is still
        // looping; any action other than action.getPayResult clears it.
        String action = intent.getAction();
        if ("action.getPayResult".equals(action)) {
            polling = true;
        } else {
            polling = false;
        }
        super.onStart(intent, startId);
    }
}
