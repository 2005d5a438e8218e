package com.melvaren.lib.modcore.model;

public class AccountTransaction implements java.io.Serializable {
    public String manifestId = "";
    public int manifestType;
    public int manifestTime;
    public double amount;
    public String counterPartyUUID = "";
    public long operatorID;
    public String description = "";
    public String memo = "";

    public String getManifestId() {
        return manifestId;
    }

    public void setManifestId(String manifestId) {
        this.manifestId = manifestId;
    }

    public int getManifestType() {
        return manifestType;
    }

    public void setManifestType(int manifestType) {
        this.manifestType = manifestType;
    }

    public int getManifestTime() {
        return manifestTime;
    }

    public void setManifestTime(int manifestTime) {
        this.manifestTime = manifestTime;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getCounterPartyUUID() {
        return counterPartyUUID;
    }

    public void setCounterPartyUUID(String counterPartyUUID) {
        this.counterPartyUUID = counterPartyUUID;
    }

    public long getOperatorID() {
        return operatorID;
    }

    public void setOperatorID(long operatorID) {
        this.operatorID = operatorID;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }
}
