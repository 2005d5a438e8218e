package com.melvaren.lib.modcore.model;

public class StoredValueCardBalance implements java.io.Serializable {
    public String ownerUUID = "";
    public double incomeBalance;
    public double outcomeBalance;

    public String getOwnerUUID() {
        return ownerUUID;
    }

    public void setOwnerUUID(String ownerUUID) {
        this.ownerUUID = ownerUUID;
    }

    public double getIncomeBalance() {
        return incomeBalance;
    }

    public void setIncomeBalance(double incomeBalance) {
        this.incomeBalance = incomeBalance;
    }

    public double getOutcomeBalance() {
        return outcomeBalance;
    }

    public void setOutcomeBalance(double outcomeBalance) {
        this.outcomeBalance = outcomeBalance;
    }
}
