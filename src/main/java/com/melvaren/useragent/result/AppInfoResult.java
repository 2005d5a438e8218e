package com.melvaren.useragent.result;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 应用的最新版本信息
 */
public class AppInfoResult implements Parcelable {

    private String app;
    private int versionCode;
    private String versionName;
    private String date;
    private String url;

    public AppInfoResult() {
    }

    protected AppInfoResult(Parcel in) {
        app = in.readString();
        versionCode = in.readInt();
        versionName = in.readString();
        date = in.readString();
        url = in.readString();
    }

    public String getApp() {
        return app;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public String getAppName() {
        return app;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDownloadUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(app);
        dest.writeInt(versionCode);
        dest.writeString(versionName);
        dest.writeString(date);
        dest.writeString(url);
    }

    public static final Creator<AppInfoResult> CREATOR = new Creator<AppInfoResult>() {
        @Override
        public AppInfoResult createFromParcel(Parcel in) {
            return new AppInfoResult(in);
        }

        @Override
        public AppInfoResult[] newArray(int size) {
            return new AppInfoResult[size];
        }
    };
}
