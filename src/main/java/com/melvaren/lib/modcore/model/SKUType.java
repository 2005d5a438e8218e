package com.melvaren.lib.modcore.model;

/** Parcelable: the spec editor (SkuEditActivity) reads it with getParcelableExtra. */
public class SKUType implements android.os.Parcelable {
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        dest.writeString(skuTypeUUID);
        dest.writeString(skuTypeName);
        dest.writeInt(skuSortIndex);
    }

    public static final Creator<SKUType> CREATOR = new Creator<SKUType>() {
        @Override
        public SKUType createFromParcel(android.os.Parcel in) {
            SKUType x = new SKUType();
            x.skuTypeUUID = in.readString();
            x.skuTypeName = in.readString();
            x.skuSortIndex = in.readInt();
            return x;
        }

        @Override
        public SKUType[] newArray(int size) {
            return new SKUType[size];
        }
    };
}
