package com.melvaren.useragent.bean.takeout;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 外卖平台的绑定 (type: 1 美团, 2 饿了么) 和已同步的次数
 */
public class TakeoutBindBean implements Parcelable {

    public int type;
    public int syncTimes;

    public TakeoutBindBean() {
    }

    protected TakeoutBindBean(Parcel in) {
        type = in.readInt();
        syncTimes = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(syncTimes);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TakeoutBindBean> CREATOR = new Creator<TakeoutBindBean>() {
        @Override
        public TakeoutBindBean createFromParcel(Parcel in) {
            return new TakeoutBindBean(in);
        }

        @Override
        public TakeoutBindBean[] newArray(int size) {
            return new TakeoutBindBean[size];
        }
    };
}
