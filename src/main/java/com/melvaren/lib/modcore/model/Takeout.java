package com.melvaren.lib.modcore.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 外卖平台绑定信息（餐盒费及各平台的绑定 id 和状态）
 */
public class Takeout implements Parcelable {
    public double boxPrice;
    public int boxNum;
    public String[] bindIDs = new String[4];
    public int[] statuses = new int[4];

    public Takeout() {
    }

    protected Takeout(Parcel in) {
        boxPrice = in.readDouble();
        boxNum = in.readInt();
        bindIDs = in.createStringArray();
        statuses = in.createIntArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(boxPrice);
        dest.writeInt(boxNum);
        dest.writeStringArray(bindIDs);
        dest.writeIntArray(statuses);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Takeout> CREATOR = new Creator<Takeout>() {
        public Takeout createFromParcel(Parcel in) {
            return new Takeout(in);
        }

        public Takeout[] newArray(int size) {
            return new Takeout[size];
        }
    };

    /** The item's id on the platform; "" when it is not bound there (callers compare it without a null check). */
    public String getBindID(int platform) {
        String id = platform >= 0 && platform < bindIDs.length ? bindIDs[platform] : null;
        return id == null ? "" : id;
    }

    public void setBindID(int platform, String id) {
        if (platform >= 0 && platform < bindIDs.length) bindIDs[platform] = id;
    }

    public int getStatus(int platform) {
        return platform >= 0 && platform < statuses.length ? statuses[platform] : 0;
    }

    public void setStatus(int platform, int status) {
        if (platform >= 0 && platform < statuses.length) statuses[platform] = status;
    }
}
