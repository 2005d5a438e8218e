package com.melvaren.lib.modcore.model;

/** Parcelable: the material picker (ChooseInventoryProductActivity) reads it with getParcelableExtra. */
public class Bom implements android.os.Parcelable {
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        dest.writeInt(goodsItemID);
        dest.writeString(productUUID);
        dest.writeTypedArray(materials, flags);
        dest.writeLongArray(materialIDs);
        dest.writeDoubleArray(materialCounts);
    }

    public static final Creator<Bom> CREATOR = new Creator<Bom>() {
        @Override
        public Bom createFromParcel(android.os.Parcel in) {
            Bom x = new Bom();
            x.goodsItemID = in.readInt();
            x.productUUID = in.readString();
            x.materials = in.createTypedArray(ProductItem.CREATOR);
            x.materialIDs = in.createLongArray();
            x.materialCounts = in.createDoubleArray();
            return x;
        }

        @Override
        public Bom[] newArray(int size) {
            return new Bom[size];
        }
    };
}
