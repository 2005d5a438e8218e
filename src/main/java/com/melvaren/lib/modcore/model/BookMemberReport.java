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

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public double getTotalShipmentAmount() {
        return totalShipmentAmount;
    }

    public void setTotalShipmentAmount(double totalShipmentAmount) {
        this.totalShipmentAmount = totalShipmentAmount;
    }

    public int getShipmentCount() {
        return shipmentCount;
    }

    public void setShipmentCount(int shipmentCount) {
        this.shipmentCount = shipmentCount;
    }

    public double getTotalPurchaseAmount() {
        return totalPurchaseAmount;
    }

    public void setTotalPurchaseAmount(double totalPurchaseAmount) {
        this.totalPurchaseAmount = totalPurchaseAmount;
    }

    public int getPurchaseCount() {
        return purchaseCount;
    }

    public void setPurchaseCount(int purchaseCount) {
        this.purchaseCount = purchaseCount;
    }
}
