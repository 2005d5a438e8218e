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

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }
}
