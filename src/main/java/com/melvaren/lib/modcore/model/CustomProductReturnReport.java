package com.melvaren.lib.modcore.model;

public class CustomProductReturnReport implements java.io.Serializable {
    public String productName = "";
    public String productUnit = "";
    public int unitDigitsCount;
    public int totalSaleCount;
    public double totalSaleAmount;
    public double amountRatio;

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductUnit() {
        return productUnit;
    }

    public void setProductUnit(String productUnit) {
        this.productUnit = productUnit;
    }

    public int getUnitDigitsCount() {
        return unitDigitsCount;
    }

    public void setUnitDigitsCount(int unitDigitsCount) {
        this.unitDigitsCount = unitDigitsCount;
    }

    public int getTotalSaleCount() {
        return totalSaleCount;
    }

    public void setTotalSaleCount(int totalSaleCount) {
        this.totalSaleCount = totalSaleCount;
    }

    public double getTotalSaleAmount() {
        return totalSaleAmount;
    }

    public void setTotalSaleAmount(double totalSaleAmount) {
        this.totalSaleAmount = totalSaleAmount;
    }

    public double getAmountRatio() {
        return amountRatio;
    }

    public void setAmountRatio(double amountRatio) {
        this.amountRatio = amountRatio;
    }
}
