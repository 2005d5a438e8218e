package com.melvaren.lib.modcore.model;

public class ProductSKU implements java.io.Serializable {
    public String skuUUID = "";
    public SKUValue[] skuValues = new SKUValue[0];

    public String getSkuUUID() {
        return skuUUID;
    }

    public void setSkuUUID(String skuUUID) {
        this.skuUUID = skuUUID;
    }

    public SKUValue[] getSkuValues() {
        return skuValues;
    }

    public void setSkuValues(SKUValue[] skuValues) {
        this.skuValues = skuValues;
    }
}
