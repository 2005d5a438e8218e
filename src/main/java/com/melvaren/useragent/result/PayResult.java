package com.melvaren.useragent.result;

/**
 * 支付的结果。payStatus: success, wait, fail, fail_no_money, fail_code_expire, fail_code_invalid, error
 */
public class PayResult {

    private String payStatus;
    private double totalFee;
    private String tradeNo;
    private String result;

    public String getStatus() {
        return payStatus;
    }

    public void setPayStatus(String payStatus) {
        this.payStatus = payStatus;
    }

    public void setTotalFee(double totalFee) {
        this.totalFee = totalFee;
    }

    public String getTransNo() {
        return tradeNo;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
