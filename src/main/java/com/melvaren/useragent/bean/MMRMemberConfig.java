package com.melvaren.useragent.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 会员可用的账本、成员、设备、门店数量和到期时间 (毫秒)
 */
public class MMRMemberConfig implements Parcelable {

    public String userId;
    public int bookType;
    public int bookCount;
    public int actorCount;
    public int machineCount;
    public int storeCount;
    public long endTime;

    public MMRMemberConfig() {
    }

    protected MMRMemberConfig(Parcel in) {
        userId = in.readString();
        bookType = in.readInt();
        bookCount = in.readInt();
        actorCount = in.readInt();
        machineCount = in.readInt();
        storeCount = in.readInt();
        endTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeInt(bookType);
        dest.writeInt(bookCount);
        dest.writeInt(actorCount);
        dest.writeInt(machineCount);
        dest.writeInt(storeCount);
        dest.writeLong(endTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MMRMemberConfig> CREATOR = new Creator<MMRMemberConfig>() {
        @Override
        public MMRMemberConfig createFromParcel(Parcel in) {
            return new MMRMemberConfig(in);
        }

        @Override
        public MMRMemberConfig[] newArray(int size) {
            return new MMRMemberConfig[size];
        }
    };
}
