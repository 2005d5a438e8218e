package com.melvaren.lib.modservice.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.melvaren.lib.modcore.model.PartReturnProduct;

/**
 * 部分退货: the manifest returned, the amount paid back, the remark and the products taken back.
 */
public class ReturnManifestBean implements Parcelable {

    public int type;
    public String manifestId;
    public double amount;
    public String remark;
    public PartReturnProduct[] products;

    public ReturnManifestBean(int type, String manifestId, double amount, String remark, PartReturnProduct[] products) {
        this.type = type;
        this.manifestId = manifestId;
        this.amount = amount;
        this.remark = remark;
        this.products = products;
    }

    protected ReturnManifestBean(Parcel in) {
        type = in.readInt();
        manifestId = in.readString();
        amount = in.readDouble();
        remark = in.readString();
        products = in.createTypedArray(PartReturnProduct.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(manifestId);
        dest.writeDouble(amount);
        dest.writeString(remark);
        dest.writeTypedArray(products, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ReturnManifestBean> CREATOR = new Creator<ReturnManifestBean>() {
        @Override
        public ReturnManifestBean createFromParcel(Parcel in) {
            return new ReturnManifestBean(in);
        }

        @Override
        public ReturnManifestBean[] newArray(int size) {
            return new ReturnManifestBean[size];
        }
    };
}
