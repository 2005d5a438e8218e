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
}
