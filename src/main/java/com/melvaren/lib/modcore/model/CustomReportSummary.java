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

    public double getNetSaleAmount() {
        return netSaleAmount;
    }

    public void setNetSaleAmount(double netSaleAmount) {
        this.netSaleAmount = netSaleAmount;
    }

    public int getNetSaleManifestCount() {
        return netSaleManifestCount;
    }

    public void setNetSaleManifestCount(int netSaleManifestCount) {
        this.netSaleManifestCount = netSaleManifestCount;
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

    public int getTotalReturnManifestCount() {
        return totalReturnManifestCount;
    }

    public void setTotalReturnManifestCount(int totalReturnManifestCount) {
        this.totalReturnManifestCount = totalReturnManifestCount;
    }

    public int getTotalCustomCount() {
        return totalCustomCount;
    }

    public void setTotalCustomCount(int totalCustomCount) {
        this.totalCustomCount = totalCustomCount;
    }

    public double getPerManifestAmount() {
        return perManifestAmount;
    }

    public void setPerManifestAmount(double perManifestAmount) {
        this.perManifestAmount = perManifestAmount;
    }

    public double getNetCreditSaleAmount() {
        return netCreditSaleAmount;
    }

    public void setNetCreditSaleAmount(double netCreditSaleAmount) {
        this.netCreditSaleAmount = netCreditSaleAmount;
    }

    public int getNetCreditSaleManifestCount() {
        return netCreditSaleManifestCount;
    }

    public void setNetCreditSaleManifestCount(int netCreditSaleManifestCount) {
        this.netCreditSaleManifestCount = netCreditSaleManifestCount;
    }

    public double getTotalARAmount() {
        return totalARAmount;
    }

    public void setTotalARAmount(double totalARAmount) {
        this.totalARAmount = totalARAmount;
    }

    public int getARManifestCount() {
        return aRManifestCount;
    }

    public void setARManifestCount(int aRManifestCount) {
        this.aRManifestCount = aRManifestCount;
    }

    public double getManifestReturnAmount() {
        return manifestReturnAmount;
    }

    public void setManifestReturnAmount(double manifestReturnAmount) {
        this.manifestReturnAmount = manifestReturnAmount;
    }

    public int getManifestReturnCount() {
        return manifestReturnCount;
    }

    public void setManifestReturnCount(int manifestReturnCount) {
        this.manifestReturnCount = manifestReturnCount;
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
