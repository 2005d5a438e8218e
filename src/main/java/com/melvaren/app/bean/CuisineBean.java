/*
 * Parcelable holder for a SKU UUID, a name, a box count and a box price, with no logic beyond
 * copying these four fields to and from a Parcel.
 */
package com.melvaren.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CuisineBean implements Parcelable {

    public String skuUUid;
    public String name;
    public int boxNum;
    public double boxPrice;

    public CuisineBean() {
    }

    /**
     * Reads in the same order writeToParcel writes, skuUUid, name, boxNum, boxPrice; reordering
     * either side alone shifts every later field.
     */
    protected CuisineBean(Parcel in) {
        skuUUid = in.readString();
        name = in.readString();
        boxNum = in.readInt();
        boxPrice = in.readDouble();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(skuUUid);
        dest.writeString(name);
        dest.writeInt(boxNum);
        dest.writeDouble(boxPrice);
    }

    public static final Creator<CuisineBean> CREATOR = new Creator<CuisineBean>() {
        @Override
        public CuisineBean createFromParcel(Parcel in) {
            return new CuisineBean(in);
        }

        @Override
        public CuisineBean[] newArray(int size) {
            return new CuisineBean[size];
        }
    };
}
