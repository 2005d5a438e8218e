package com.melvaren.lib.modcore.model;

public class CustomReportSummary implements java.io.Serializable {
    public double totalSaleAmount;
    public int totalSaleManifestCount;
    public double netSaleAmount;
    public int netSaleManifestCount;
    public double totalProfitAmount;
    public double profitRatio;
    public double totalReturnAmount;
    public int totalReturnManifestCount;
    public int totalCustomCount;
    public double perManifestAmount;
    public double netCreditSaleAmount;
    public int netCreditSaleManifestCount;
    public double totalARAmount;
    public int aRManifestCount;
    public double manifestReturnAmount;
    public int manifestReturnCount;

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

    public double getProfitRatio() {
        return profitRatio;
    }

    public void setProfitRatio(double profitRatio) {
        this.profitRatio = profitRatio;
    }

    public double getTotalReturnAmount() {
        return totalReturnAmount;
    }

    public void setTotalReturnAmount(double totalReturnAmount) {
        this.totalReturnAmount = totalReturnAmount;
    }

    public double getTotalARAmount() {
        return totalARAmount;
    }

    public void setTotalARAmount(double totalARAmount) {
        this.totalARAmount = totalARAmount;
    }

    public void copyCustomReportSummary(CustomReportSummary other) {
        this.totalSaleAmount = other.totalSaleAmount;
        this.totalSaleManifestCount = other.totalSaleManifestCount;
        this.netSaleAmount = other.netSaleAmount;
        this.netSaleManifestCount = other.netSaleManifestCount;
        this.totalProfitAmount = other.totalProfitAmount;
        this.profitRatio = other.profitRatio;
        this.totalReturnAmount = other.totalReturnAmount;
        this.totalReturnManifestCount = other.totalReturnManifestCount;
        this.totalCustomCount = other.totalCustomCount;
        this.perManifestAmount = other.perManifestAmount;
        this.netCreditSaleAmount = other.netCreditSaleAmount;
        this.netCreditSaleManifestCount = other.netCreditSaleManifestCount;
        this.totalARAmount = other.totalARAmount;
        this.aRManifestCount = other.aRManifestCount;
        this.manifestReturnAmount = other.manifestReturnAmount;
        this.manifestReturnCount = other.manifestReturnCount;
    }
}
