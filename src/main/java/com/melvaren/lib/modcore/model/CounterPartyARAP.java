package com.melvaren.lib.modcore.model;

public class CounterPartyARAP implements java.io.Serializable {
    public String counterPartyUUID = "";
    public String counterPartyName = "";
    public double amount;
    public int manifestCount;

    public String getCounterPartyUUID() {
        return counterPartyUUID;
    }

    public void setCounterPartyUUID(String counterPartyUUID) {
        this.counterPartyUUID = counterPartyUUID;
    }

    public String getCounterPartyName() {
        return counterPartyName;
    }

    public void setCounterPartyName(String counterPartyName) {
        this.counterPartyName = counterPartyName;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public int getManifestCount() {
        return manifestCount;
    }

    public void setManifestCount(int manifestCount) {
        this.manifestCount = manifestCount;
    }
}
