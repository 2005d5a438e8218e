package com.melvaren.lib.modcore.model;

public class CustomDetailReport implements java.io.Serializable {
    public double totalManifestAmount;
    public int totalManifestCount;
    public double totalARAPManifestAmount;
    public int totalARAPManifestCount;

    public double getTotalManifestAmount() {
        return totalManifestAmount;
    }

    public void setTotalManifestAmount(double totalManifestAmount) {
        this.totalManifestAmount = totalManifestAmount;
    }

    public int getTotalManifestCount() {
        return totalManifestCount;
    }

    public void setTotalManifestCount(int totalManifestCount) {
        this.totalManifestCount = totalManifestCount;
    }

    public double getTotalARAPManifestAmount() {
        return totalARAPManifestAmount;
    }

    public void setTotalARAPManifestAmount(double totalARAPManifestAmount) {
        this.totalARAPManifestAmount = totalARAPManifestAmount;
    }

    public int getTotalARAPManifestCount() {
        return totalARAPManifestCount;
    }

    public void setTotalARAPManifestCount(int totalARAPManifestCount) {
        this.totalARAPManifestCount = totalARAPManifestCount;
    }

    public void copyCustomDetailReport(CustomDetailReport other) {
        this.totalManifestAmount = other.totalManifestAmount;
        this.totalManifestCount = other.totalManifestCount;
        this.totalARAPManifestAmount = other.totalARAPManifestAmount;
        this.totalARAPManifestCount = other.totalARAPManifestCount;
    }
}
