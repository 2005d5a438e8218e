package com.melvaren.useragent.result;

/**
 * 退款的结果
 */
public class RefundResult {

    private String refundStatus;
    private int refundFee;
    private String refundNo;
    private String payTransId;
    private String refundTransId;
    private String result;

    public String getStatus() {
        return refundStatus;
    }

    public void setRefundStatus(String refundStatus) {
        this.refundStatus = refundStatus;
    }

    public void setRefundFee(int refundFee) {
        this.refundFee = refundFee;
    }

    public void setRefundNo(String refundNo) {
        this.refundNo = refundNo;
    }

    public void setPayTransId(String payTransId) {
        this.payTransId = payTransId;
    }

    public void setRefundTransId(String refundTransId) {
        this.refundTransId = refundTransId;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
