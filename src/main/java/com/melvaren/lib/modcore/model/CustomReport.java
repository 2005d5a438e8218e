package com.melvaren.lib.modcore.model;

public class CustomReport implements java.io.Serializable {
    public String customUUID = "";
    public String customName = "";
    public double totalSaleAmount;
    public int totalSaleManifestCount;
    public double totalProfitAmount;
    public double totalReturnAmount;

    public String getCustomUUID() {
        return customUUID;
    }

    public void setCustomUUID(String customUUID) {
        this.customUUID = customUUID;
    }

    public double getTotalSaleAmount() {
        return totalSaleAmount;
    }

    public void setTotalSaleAmount(double totalSaleAmount) {
        this.totalSaleAmount = totalSaleAmount;
    }

    public int getTotalSaleManifestCount() {
        return totalSaleManifestCount;
    }

    public void setTotalSaleManifestCount(int totalSaleManifestCount) {
        this.totalSaleManifestCount = totalSaleManifestCount;
    }

    public double getTotalProfitAmount() {
        return totalProfitAmount;
    }

    public void setTotalProfitAmount(double totalProfitAmount) {
        this.totalProfitAmount = totalProfitAmount;
    }

    public double getTotalReturnAmount() {
        return totalReturnAmount;
    }

    public void setTotalReturnAmount(double totalReturnAmount) {
        this.totalReturnAmount = totalReturnAmount;
    }
}
