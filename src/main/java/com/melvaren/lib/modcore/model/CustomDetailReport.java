package com.melvaren.lib.modcore.model;

public class CustomDetailReport implements java.io.Serializable {
    public double totalManifestAmount;
    public int totalManifestCount;
    public double totalARAPManifestAmount;
    public int totalARAPManifestCount;

    public void copyCustomDetailReport(CustomDetailReport other) {
        this.totalManifestAmount = other.totalManifestAmount;
        this.totalManifestCount = other.totalManifestCount;
        this.totalARAPManifestAmount = other.totalARAPManifestAmount;
        this.totalARAPManifestCount = other.totalARAPManifestCount;
    }
}
