package com.melvaren.lib.modcore.model;

public class ManageInfo implements java.io.Serializable {
    public double manageIndex;
    public int updateDate;
    public double inventoryTurnover;
    public double saleRate;
    public double assetEffiency;
    public double debtCapacity;
    public double profitability;
    public double cashGet;
    public double billingLevel;

    public double getManageIndex() {
        return manageIndex;
    }

    public void setManageIndex(double manageIndex) {
        this.manageIndex = manageIndex;
    }

    public int getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(int updateDate) {
        this.updateDate = updateDate;
    }

    public double getInventoryTurnover() {
        return inventoryTurnover;
    }

    public void setInventoryTurnover(double inventoryTurnover) {
        this.inventoryTurnover = inventoryTurnover;
    }

    public double getSaleRate() {
        return saleRate;
    }

    public void setSaleRate(double saleRate) {
        this.saleRate = saleRate;
    }

    public double getAssetEffiency() {
        return assetEffiency;
    }

    public void setAssetEffiency(double assetEffiency) {
        this.assetEffiency = assetEffiency;
    }

    public double getDebtCapacity() {
        return debtCapacity;
    }

    public void setDebtCapacity(double debtCapacity) {
        this.debtCapacity = debtCapacity;
    }

    public double getProfitability() {
        return profitability;
    }

    public void setProfitability(double profitability) {
        this.profitability = profitability;
    }

    public double getCashGet() {
        return cashGet;
    }

    public void setCashGet(double cashGet) {
        this.cashGet = cashGet;
    }

    public double getBillingLevel() {
        return billingLevel;
    }

    public void setBillingLevel(double billingLevel) {
        this.billingLevel = billingLevel;
    }
}
