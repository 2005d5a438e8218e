package com.melvaren.lib.modcore.model;

public class Bom implements java.io.Serializable {
    public int goodsItemID;
    public String productUUID = "";
    public ProductItem[] materials = new ProductItem[0];
    public long[] materialIDs = new long[0];
    public double[] materialCounts = new double[0];

    public int getGoodsItemID() {
        return goodsItemID;
    }

    public void setGoodsItemID(int goodsItemID) {
        this.goodsItemID = goodsItemID;
    }

    public String getProductUUID() {
        return productUUID;
    }

    public void setProductUUID(String productUUID) {
        this.productUUID = productUUID;
    }

    public ProductItem[] getMaterials() {
        return materials;
    }

    public void setMaterials(ProductItem[] materials) {
        this.materials = materials;
    }

    public long[] getMaterialIDs() {
        return materialIDs;
    }

    public void setMaterialIDs(long[] materialIDs) {
        this.materialIDs = materialIDs;
    }

    public double[] getMaterialCounts() {
        return materialCounts;
    }

    public void setMaterialCounts(double[] materialCounts) {
        this.materialCounts = materialCounts;
    }
}
