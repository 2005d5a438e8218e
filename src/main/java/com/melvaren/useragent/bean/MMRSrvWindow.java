package com.melvaren.useragent.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 服务窗的一项
 */
public class MMRSrvWindow implements Parcelable {

    public String windowName;
    public String imageUrl;
    public String serverHref;

    public MMRSrvWindow() {
    }

    protected MMRSrvWindow(Parcel in) {
        windowName = in.readString();
        imageUrl = in.readString();
        serverHref = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(windowName);
        dest.writeString(imageUrl);
        dest.writeString(serverHref);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MMRSrvWindow> CREATOR = new Creator<MMRSrvWindow>() {
        @Override
        public MMRSrvWindow createFromParcel(Parcel in) {
            return new MMRSrvWindow(in);
        }

        @Override
        public MMRSrvWindow[] newArray(int size) {
            return new MMRSrvWindow[size];
        }
    };
}
