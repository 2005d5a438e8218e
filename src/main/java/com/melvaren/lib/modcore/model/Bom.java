package com.melvaren.lib.modcore.model;

public class Bom implements android.os.Parcelable {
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

    public Bom() {
    }

    protected Bom(android.os.Parcel in) {
        goodsItemID = in.readInt();
        productUUID = in.readString();
        materials = in.createTypedArray(ProductItem.CREATOR);
        materialIDs = in.createLongArray();
        materialCounts = in.createDoubleArray();
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        dest.writeInt(goodsItemID);
        dest.writeString(productUUID);
        dest.writeTypedArray(materials, flags);
        dest.writeLongArray(materialIDs);
        dest.writeDoubleArray(materialCounts);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Bom> CREATOR = new Creator<Bom>() {
        public Bom createFromParcel(android.os.Parcel in) {
            return new Bom(in);
        }

        public Bom[] newArray(int size) {
            return new Bom[size];
        }
    };
}
