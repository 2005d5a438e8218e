package com.melvaren.lib.modcore.model;

public class Bom implements java.io.Serializable {
    public int goodsItemID;
    public String productUUID = "";
    public ProductItem[] materials = new ProductItem[0];
    public long[] materialIDs = new long[0];
    public double[] materialCounts = new double[0];

    public String getProductUUID() {
        return productUUID;
    }

    public void setProductUUID(String productUUID) {
        this.productUUID = productUUID;
    }
}
