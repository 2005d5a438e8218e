package com.melvaren.lib.modcore.model;

public class CountManifest implements java.io.Serializable {
    public String id = "";
    public int operatorID;
    public long warehouseID;
    public int operateTime;
    public String remark = "";
    public CountingTransaction[] countingTransactions = new CountingTransaction[0];

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getOperatorID() {
        return operatorID;
    }

    public void setOperatorID(int operatorID) {
        this.operatorID = operatorID;
    }

    public int getOperateTime() {
        return operateTime;
    }

    public void setOperateTime(int operateTime) {
        this.operateTime = operateTime;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public CountingTransaction[] getCountingTransactions() {
        return countingTransactions;
    }
}
