/*
 * One SKU attribute: a type UUID and a value UUID, each with display text, which can be parcelled
 * and cloned. equals and hashCode look only at the two UUIDs, so two objects with the same UUIDs
 * but different type or value text count as equal. getID derives an int from the value UUID's
 * hash.
 */
package com.melvaren.lib.modcore.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 商品规格值
 */
public class SKUValue implements Parcelable, Cloneable {
    /**
     * 规格类型ID
     */
    private String skuTypeUUID = "";


    /**
     * 规格值id
     */
    private String skuValueUUID = "";

    /**
     * 规格类型
     */
    private String skuType = "";

    /**
     * 规格值
     */
    private String skuValue = "";

    public SKUValue() {

    }

    protected SKUValue(Parcel in) {
        skuTypeUUID = in.readString();
        skuValueUUID = in.readString();
        skuType = in.readString();
        skuValue = in.readString();
    }

    /**
     * Sets only the type UUID and the value text; skuValueUUID stays empty. Two objects built this
     * way with the same type UUID are therefore equal even when their skuValue texts differ.
     */
    public SKUValue(String skuTypeUUID, String skuValue) {
        this.skuTypeUUID = skuTypeUUID;
        this.skuValue = skuValue;
    }

    /**
     * super.clone makes a shallow copy that shares the String references. The catch branch builds
     * the copy by hand from the same four fields.
     */
    @Override
    public SKUValue clone() {
        try {
            return (SKUValue) super.clone();
        } catch (CloneNotSupportedException e) {
            SKUValue skuValue = new SKUValue();
            skuValue.skuTypeUUID = this.skuTypeUUID;
            skuValue.skuValueUUID = this.skuValueUUID;
            skuValue.skuType = this.skuType;
            skuValue.skuValue = this.skuValue;
            return skuValue;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        SKUValue other = (SKUValue) obj;
        // Type UUID is compared first, then value UUID; skuType and skuValue texts play no part in
        // equality.
        if (!this.skuTypeUUID.equals(other.skuTypeUUID)) {
            return false;
        }
        if (!this.skuValueUUID.equals(other.skuValueUUID)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same two fields as equals, as 31 × hash(type UUID) + hash(value UUID), with
        // null counted as 0, so equal objects get equal hashes.
        int result = skuTypeUUID != null ? skuTypeUUID.hashCode() : 0;
        result = 31 * result + (skuValueUUID != null ? skuValueUUID.hashCode() : 0);
        return result;
    }

    public static final Creator<SKUValue> CREATOR = new Creator<SKUValue>() {
        @Override
        public SKUValue createFromParcel(Parcel in) {
            return new SKUValue(in);
        }

        @Override
        public SKUValue[] newArray(int size) {
            return new SKUValue[size];
        }
    };

    /**
     * Returns the value UUID's String hash, so two different UUIDs can yield the same ID.
     */
    public int getID() {
        return skuValueUUID.hashCode();
    }

    public String getSkuType() {
        return skuType;
    }

    public String getSkuTypeUUID() {
        return skuTypeUUID;
    }

    public String getSkuValue() {
        return skuValue;
    }

    public String getSkuValueUUID() {
        return skuValueUUID;
    }

    public void setSkuType(String skuType) {
        this.skuType = skuType;
    }

    public void setSkuTypeUUID(String skuTypeUUID) {
        this.skuTypeUUID = skuTypeUUID;
    }

    public void setSkuValue(String skuValue) {
        this.skuValue = skuValue;
    }

    public void setSkuValueUUID(String skuValueUUID) {
        this.skuValueUUID = skuValueUUID;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is type UUID, value UUID, type text, value text, matching the Parcel
        // constructor.
        dest.writeString(skuTypeUUID);
        dest.writeString(skuValueUUID);
        dest.writeString(skuType);
        dest.writeString(skuValue);
    }
}
