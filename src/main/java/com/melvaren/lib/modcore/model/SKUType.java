package com.melvaren.lib.modcore.model;

public class SKUType implements java.io.Serializable {
    public SKUType() {
    }

    public SKUType(String skuTypeName) {
        this.skuTypeName = skuTypeName;
    }

    public String skuTypeUUID = "";
    public String skuTypeName = "";
    public int skuSortIndex;

    public String getSkuTypeUUID() {
        return skuTypeUUID;
    }

    public void setSkuTypeUUID(String skuTypeUUID) {
        this.skuTypeUUID = skuTypeUUID;
    }

    public String getSkuTypeName() {
        return skuTypeName;
    }

    public void setSkuTypeName(String skuTypeName) {
        this.skuTypeName = skuTypeName;
    }

    public int getSkuSortIndex() {
        return skuSortIndex;
    }

    public void setSkuSortIndex(int skuSortIndex) {
        this.skuSortIndex = skuSortIndex;
    }
}
