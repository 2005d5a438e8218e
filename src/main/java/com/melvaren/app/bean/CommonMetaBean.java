/*
 * Parcelable pair of a long uuid and a name, defaulting to 0 and an empty string when built with
 * the no-argument constructor.
 */
package com.melvaren.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CommonMetaBean implements Parcelable {

    public long uuid = 0;
    public String name = "";

    public CommonMetaBean(){}

    public CommonMetaBean(long uuid, String name){
        this.uuid = uuid;
        this.name = name;
    }

    /**
     * Field order here must match writeToParcel, uuid first and then name; a null name written out
     * comes back as null, not the empty default.
     */
    protected CommonMetaBean(Parcel in) {
        uuid = in.readLong();
        name = in.readString();
    }

    public static final Creator<CommonMetaBean> CREATOR = new Creator<CommonMetaBean>() {
        @Override
        public CommonMetaBean createFromParcel(Parcel in) {
            return new CommonMetaBean(in);
        }

        @Override
        public CommonMetaBean[] newArray(int size) {
            return new CommonMetaBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(uuid);
        dest.writeString(name);
    }
}
