/*
 * Parcelable pair of begin and end times stored as longs, written and read in that order, so the
 * Parcel constructor and writeToParcel must keep beginTime before endTime.
 */
package com.melvaren.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class TimeBean implements Parcelable {

    public long beginTime;
    public long endTime;

    public TimeBean() {
    }

    protected TimeBean(Parcel in) {
        beginTime = in.readLong();
        endTime = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(beginTime);
        dest.writeLong(endTime);
    }

    public static final Creator<TimeBean> CREATOR = new Creator<TimeBean>() {
        @Override
        public TimeBean createFromParcel(Parcel in) {
            return new TimeBean(in);
        }

        @Override
        public TimeBean[] newArray(int size) {
            return new TimeBean[size];
        }
    };
}
