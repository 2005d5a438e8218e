/*
 * Wraps the payment endpoints under ServerConfig.financeUrl: binding a payment account, charging
 * an auth code, refunding, and querying a payment. Each method posts parameters from
 * createParams() and keeps the reply in the inherited response field. The charge, refund and query
 * methods parse the JSON body into a PayResult or RefundResult. Amounts are sent as integer
 * hundredths, and payment totals are divided by 100 when they come back.
 */
package com.melvaren.useragent.api;

import android.support.annotation.Nullable;

import com.melvaren.lib.common.http.BaseRequest;
import com.melvaren.lib.common.http.RequestParams;
import com.melvaren.useragent.result.PayResult;
import com.melvaren.useragent.result.RefundResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付和退款操作等相关接口。
 */
public class PayRequest extends BaseRequest {

    /**
     * @param bindId 第三方支付（银行端）唯一标识。
     * @param merNo  微信/支付宝等第三方支付（银行端）商户号。
     * @return true：绑定成功。
     */
    public boolean bindWeixinAccount(String token, String bindId, String merNo) {

        // Returns true only for a success status; the reply body is never read.
        RequestParams params = createParams();
        params.put("token", token);
        params.put("bindId", bindId);
        params.put("mchid", merNo);

        response = params.post(ServerConfig.financeUrl + "weixin/sl/account/bind");

        return "success".equals(response.getStatus());
    }

    /**
     * @param transactionId 第三方支付（银行端）唯一流水号。
     * @param goodsName     超过13个字时截断。
     */
    @Nullable
    public PayResult pay(String token,
                         String bindId,
                         String authCode,
                         String transactionId,
                         double totalPrice,
                         String goodsName) {

        // A name longer than 13 characters keeps its first 13 characters plus two dots, so a
        // 20-character name is sent as 15 characters. goodsName must not be null, because length()
        // is called on it.
        goodsName = goodsName.length() > 13 ? (goodsName.substring(0, 13) + "..") : goodsName;

        RequestParams params = createParams();
        params.put("token", token);
        params.put("bindId", bindId);
        params.put("authCode", authCode);
        params.put("goodsName", goodsName);
        params.put("transId", transactionId);
        // totalFee is sent in hundredths of the amount, rounded to the nearest hundredth.
        // For example, 12.5 becomes 1250.
        params.put("totalFee", (int) Math.round(totalPrice * 100));

        // payResult stays null unless the status is success or exception, so any other outcome
        // returns null.
        PayResult payResult = null;

        response = params.post(ServerConfig.financeUrl + "weixin/sl/micropay/pay");

        if ("success".equals(response.getStatus())) {
            try {
                JSONObject jsonObject = new JSONObject(response.getBody());
                payResult = new PayResult();
                payResult.setPayStatus(jsonObject.getString("payStatus"));
                // totalFee comes back in hundredths and is divided by 100, so 1250 becomes 12.5.
                // payStatus and totalFee are required, while tradeNo is read with optString and
                // becomes an empty string when missing.
                payResult.setTotalFee(jsonObject.getDouble("totalFee") / 100D);
                payResult.setTradeNo(jsonObject.optString("tradeNo"));
            } catch (JSONException e) {
                // A success reply whose body cannot be parsed is reported with status wait, the
                // same as an exception status, instead of as a null result.
                payResult = new PayResult();
                payResult.setPayStatus("wait");
            }
        } else if ("exception".equals(response.getStatus())) {// 接口异常或未知，当支付处理
            payResult = new PayResult();
            payResult.setPayStatus("wait");
        }

        return payResult;
    }

    /**
     * @param bindId         绑定的账号id
     * @param refundTotalFee 退款总金额
     */
    @Nullable
    public RefundResult refund(String token, String bindId, String tradeNo, String payTransId,
                               String refundTransId, double refundTotalFee) {
        RequestParams params = createParams();
        params.put("token", token);
        params.put("bindId", bindId);
        params.put("tradeNo", tradeNo);
        params.put("payTransId", payTransId);
        params.put("refundTransId", refundTransId);
        // refundFee uses the same rounding to hundredths as pay, so 3.456 becomes 345.6 and rounds
        // to 346.
        params.put("refundFee", (int) Math.round(refundTotalFee * 100));

        response = params.post(ServerConfig.financeUrl + "weixin/sl/micropay/refund");

        if ("success".equals(response.getStatus())) {
            try {
                JSONObject jsonObject = new JSONObject(response.getBody());
                RefundResult refundResult = new RefundResult();
                refundResult.setRefundStatus(jsonObject.getString("refundStatus"));
                // refundFee is read as an integer and passed to setRefundFee unchanged. All five
                // fields are required, so one missing field falls into the catch and the method
                // returns null.
                refundResult.setRefundFee(jsonObject.getInt("refundFee"));
                refundResult.setRefundNo(jsonObject.getString("refundNo"));
                refundResult.setPayTransId(jsonObject.getString("payTransId"));
                refundResult.setRefundTransId(jsonObject.getString("refundTransId"));
                return refundResult;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    @Nullable
    public PayResult queryPayStatus(String token, String bindId, String tradeNo, String transId) {
        RequestParams params = createParams();
        params.put("token", token);
        params.put("bindId", bindId);
        params.put("transId", transId);
        params.put("tradeNo", tradeNo);

        response = params.post(ServerConfig.financeUrl + "weixin/sl/micropay/orderquery");

        // Unlike pay, a parse failure here returns null instead of a wait status, and tradeNo is a
        // required field.
        if ("success".equals(response.getStatus())) {
            try {
                JSONObject jsonObject = new JSONObject(response.getBody());
                PayResult payResult = new PayResult();
                payResult.setTradeNo(jsonObject.getString("tradeNo"));
                payResult.setPayStatus(jsonObject.getString("payStatus"));
                payResult.setTotalFee(jsonObject.getDouble("totalFee") / 100D);
                return payResult;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }
}
