/*
 * Holds one line of a partial return: which product, unit and SKU it refers to and how much of it
 * is returned, and carries that across Android Parcels. The parcel constructor reads the four
 * fields in exactly the order writeToParcel writes them, so a field added to one must be added to
 * the other at the same position, or every later value is read from the wrong bytes.
 */
package com.melvaren.lib.modcore.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 部分退货, 退货商品
 */
public class PartReturnProduct implements Parcelable {

    public String productUUID = "";
    public String productUnitUUID = "";
    public String productSKUUUID = "";
    //该商品退货数量
    public double productCount = 0d;

    protected PartReturnProduct(Parcel in) {
        productUUID = in.readString();
        productUnitUUID = in.readString();
        productSKUUUID = in.readString();
        productCount = in.readDouble();
    }

    public PartReturnProduct() {
    }


    /**
     * Stores the values as given, with no checks; a null string is kept and comes back as null
     * after a writeString/readString round trip.
     */
    public PartReturnProduct(String productUUID, String productUnitUUID, String productSKUUUID, double productCount) {
        this.productUUID = productUUID;
        this.productUnitUUID = productUnitUUID;
        this.productSKUUUID = productSKUUUID;
        this.productCount = productCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(productUUID);
        dest.writeString(productUnitUUID);
        dest.writeString(productSKUUUID);
        dest.writeDouble(productCount);
    }

    public static final Creator<PartReturnProduct> CREATOR = new Creator<PartReturnProduct>() {
        @Override
        public PartReturnProduct createFromParcel(Parcel in) {
            return new PartReturnProduct(in);
        }

        @Override
        public PartReturnProduct[] newArray(int size) {
            return new PartReturnProduct[size];
        }
    };
}
