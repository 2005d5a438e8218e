/*
 * Calls the payment service's cmbc endpoints to take a scanned-code payment, create a payment QR
 * code, refund an order, poll payment and refund outcomes, and read a merchant's bind info. Every
 * request is a POST on a new connector, and its reply is stored in the inherited response field.
 * Amounts go out as whole numbers in hundredths of the value given. Pay and refund calls map
 * listed reply codes to a result string and return null for any other code. qrPay and
 * queryBindInfo instead check the reply status and parse the data.
 */
package com.melvaren.useragent.api;

import android.text.TextUtils;
import android.util.Base64;

import com.melvaren.lib.common.net.BaseApi;
import com.melvaren.lib.common.net.HttpConnector;
import com.melvaren.useragent.bean.MMRPayBindInfo;
import com.melvaren.useragent.result.PayResult;
import com.melvaren.useragent.result.RefundResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Api调用
 */
public class CmbcPayApi extends BaseApi {

    /**
     * remark must not be null. It is Base64 encoded with NO_WRAP, so the param carries no line
     * breaks, and its bytes use the platform default charset.
     */
    public PayResult scanPay(String token, String bindId, String selectTradeType, double amount,
                             String orderId, String orderInfo, String remark) {

        byte[] baseRemark = Base64.encode(remark.getBytes(), Base64.NO_WRAP);
        String baseRemarkString = new String(baseRemark);

        HttpConnector connector = createConnector();
        connector.setPost(true);
        connector.addParam("source", "Android");
        connector.addParam("selectTradeType", selectTradeType);
        // The amount is scaled by 100 and rounded to the nearest whole number, e.g. 12.5 becomes
        // 1250 and 0.1 becomes 10.
        connector.addParam("amount", (int) Math.round(amount * 100));
        connector.addParam("orderInfo", orderInfo);
        connector.addParam("orderId", orderId);
        connector.addParam("remark", baseRemarkString);
        connector.addParam("token", token);
        connector.addParam("bindId", bindId);
        response = connector.request(ServerConfig.payUrl + "cmbc/scanPay");
        PayResult payResult = null;
        int retCode = response.getCode();
        // 31002 gives wait, 10000 success, 30001 error and 31003 fail_code_pay_twice; any other
        // code leaves payResult null.
        if (retCode == 31002) {
            payResult = new PayResult();
            payResult.setResult("wait");
        } else if (retCode == 10000) {
            payResult = new PayResult();
            payResult.setResult("success");
        } else if (retCode == 30001) {
            payResult =new PayResult();
            payResult.setResult("error");
        }else if (retCode == 31003){
            payResult = new PayResult();
            payResult.setResult("fail_code_pay_twice");
        }
        return payResult;
    }

    /**
     * Sends the amount as orderAmount in the same hundredths form; only 10000 (success) and 30003
     * (wait) produce a result, and every other code returns null.
     */
    public RefundResult refund(String token, String bindId, double amount, String orderId, String orderNote) {
        HttpConnector connector = createConnector();
        connector.setPost(true);
        connector.addParam("source", "Android");
        connector.addParam("orderAmount", (int) Math.round(amount * 100));
        connector.addParam("orderId", orderId);
        connector.addParam("orderNote", orderNote);
        connector.addParam("token", token);
        connector.addParam("bindId", bindId);
        RefundResult refundResult = null;
        response = connector.request(ServerConfig.payUrl + "cmbc/refund");
        if (response.getCode() == 10000) {
            refundResult = new RefundResult();
            refundResult.setResult("success");
        } else if(response.getCode() == 30003){
            refundResult = new RefundResult();
            refundResult.setResult("wait");
        }
        return refundResult;
    }

    /**
     * Returns the QR code string. It returns null when the status is not exactly "success"
     * (case-sensitive here), the data is empty, the JSON is bad, or qrCode is missing or empty.
     */
    public String qrPay(String token, String bindId, String selectTradeType, double amount,
                        String orderId, String orderInfo) {
        String qrCode = null;
        HttpConnector connector = createConnector();
        connector.setPost(true);
        connector.addParam("source", "Android");
        connector.addParam("selectTradeType", selectTradeType);
        connector.addParam("amount", (int) Math.round(amount * 100));
        connector.addParam("orderInfo", orderInfo);
        connector.addParam("orderId", orderId);
        connector.addParam("token", token);
        connector.addParam("bindId", bindId);
        response = connector.request(ServerConfig.payUrl + "cmbc/qrPay");
        if ("success".equals(response.getStatus())) {
            String result = response.getData();
            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject jObj = new JSONObject(result);
                    String qrCodeStr = jObj.optString("qrCode");
                    // For API_ZFBQRCODE the last character is dropped, e.g. abcd becomes abc, and
                    // a one-character value becomes empty and so yields null. selectTradeType must
                    // be non-null once a reply reaches this line.
                    if (selectTradeType.equals("API_ZFBQRCODE") && qrCodeStr.length() > 0) {
                        qrCodeStr = qrCodeStr.substring(0, qrCodeStr.length() - 1);
                    }
                    if (!TextUtils.isEmpty(qrCodeStr)) {
                        qrCode = qrCodeStr;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return qrCode;
    }

    /**
     * Posts to bindUrl itself rather than a payUrl path, and compares the status ignoring case.
     */
    public MMRPayBindInfo queryBindInfo(String token, String bid, String uuid) {

        HttpConnector connector = createConnector();
        connector.setPost(true);
        connector.addParam("token", token);
        connector.addParam("bid", bid);
        connector.addParam("uid", uuid);
        response = connector.request(ServerConfig.bindUrl);
        if ("success".equalsIgnoreCase(response.getStatus())) {
            String result = response.getData();
            if (!TextUtils.isEmpty(result)) {
                try {
                    MMRPayBindInfo bindResult = new MMRPayBindInfo();
                    JSONObject object = new JSONObject(result);
                    bindResult.bindId = object.optString("bindId");
                    // Missing status keys default to 1 and a missing bindId to an empty string.
                    bindResult.merchantStatus = object.optInt("merchant", 1);
                    bindResult.weChatPayStatus = object.optInt("weixin", 1);
                    bindResult.aliPayStatus = object.optInt("ali", 1);
                    return bindResult;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached on a non-success status, empty data or a parse error.
        return null;
    }

    /**
     * Waiting is code 31004 here, not the 31002 that scanPay maps. 10000 is success and 31003
     * fail_code_pay_twice; other codes return null.
     */
    public PayResult queryPayResult(String token, String bindId, String orderId) {
        HttpConnector connector = createConnector();
        connector.setPost(true);
        connector.addParam("source", "Android");
        connector.addParam("orderId", orderId);
        connector.addParam("token", token);
        connector.addParam("bindId", bindId);
        response = connector.request(ServerConfig.payUrl + "cmbc/payRet");
        PayResult payResult = null;
        int retCode = response.getCode();
        if (retCode == 31004) {
            payResult = new PayResult();
            payResult.setResult("wait");
        } else if (retCode == 10000){
            payResult = new PayResult();
            payResult.setResult("success");
        } else if(retCode == 31003){
            payResult = new PayResult();
            payResult.setResult("fail_code_pay_twice");
        }
        return payResult;
    }

    /**
     * Same code mapping as refund: 10000 success, 30003 wait, otherwise null.
     */
    public RefundResult queryRefundResult(String token, String bindId, String orderId) {
        HttpConnector connector = createConnector();
        connector.setPost(true);
        connector.addParam("source", "Android");
        connector.addParam("orderId", orderId);
        connector.addParam("token", token);
        connector.addParam("bindId", bindId);
        RefundResult refundResult = null;
        response = connector.request(ServerConfig.payUrl + "cmbc/refundRet");
        if (response.getCode() == 10000) {
            refundResult = new RefundResult();
            refundResult.setResult("success");
        } else if(response.getCode() == 30003){
            refundResult = new RefundResult();
            refundResult.setResult("wait");
        }
        return refundResult;
    }

}
