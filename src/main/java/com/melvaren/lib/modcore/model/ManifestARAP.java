package com.melvaren.lib.modcore.model;

public class ManifestARAP implements java.io.Serializable, Cloneable {
    public String manifestID = "";
    public int manifestType;
    public double manifestARAPAmount;
    public double manifestRealPayAmount;

    public String getManifestID() {
        return manifestID;
    }

    public void setManifestID(String manifestID) {
        this.manifestID = manifestID;
    }

    public int getManifestType() {
        return manifestType;
    }

    public void setManifestType(int manifestType) {
        this.manifestType = manifestType;
    }

    public void setManifestRealPayAmount(double manifestRealPayAmount) {
        this.manifestRealPayAmount = manifestRealPayAmount;
    }

    @Override
    public ManifestARAP clone() {
        try {
            return (ManifestARAP) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
