package com.melvaren.lib.modcore.model;

public class BookMemberReport implements java.io.Serializable {
    public long userId;
    public int memberCount;
    public double totalShipmentAmount;
    public int shipmentCount;
    public double totalPurchaseAmount;
    public int purchaseCount;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
