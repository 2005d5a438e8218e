package com.melvaren.lib.modcore.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 单据头信息（Manifest 的父类）
 */
public class ManifestInfo implements Parcelable {
    public String id = "";
    public int type;
    public int status;
    public long dateInSecond;
    public String manifestRemark = "";
    public int thirdPartType;
    public String thirdPartOrderId = "";
    public String consigneeName = "";
    public String consigneePhone = "";
    public String consigneeAddress = "";
    public String expressCompany = "";
    public String expressNumber = "";

    public ManifestInfo() {
    }

    protected ManifestInfo(Parcel in) {
        id = in.readString();
        type = in.readInt();
        status = in.readInt();
        dateInSecond = in.readLong();
        manifestRemark = in.readString();
        thirdPartType = in.readInt();
        thirdPartOrderId = in.readString();
        consigneeName = in.readString();
        consigneePhone = in.readString();
        consigneeAddress = in.readString();
        expressCompany = in.readString();
        expressNumber = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(type);
        dest.writeInt(status);
        dest.writeLong(dateInSecond);
        dest.writeString(manifestRemark);
        dest.writeInt(thirdPartType);
        dest.writeString(thirdPartOrderId);
        dest.writeString(consigneeName);
        dest.writeString(consigneePhone);
        dest.writeString(consigneeAddress);
        dest.writeString(expressCompany);
        dest.writeString(expressNumber);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public long getDateInSecond() { return dateInSecond; }
    public void setDateInSecond(long dateInSecond) { this.dateInSecond = dateInSecond; }
    public String getManifestRemark() { return manifestRemark; }
    public void setManifestRemark(String manifestRemark) { this.manifestRemark = manifestRemark; }
}
