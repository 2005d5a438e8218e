package com.melvaren.lib.modcore.model;

/** Parcelable: the card transaction detail (CardManifestDetailActivity) reads it with getParcelableExtra. */
public class CardManifest implements android.os.Parcelable {
    public String manifestId = "";
    public int manifestType;
    public double amount;
    public String operatorName = "";
    public String payMethod = "";
    public int manifestTimestamp;
    public String customUUID = "";

    public String getManifestId() {
        return manifestId;
    }

    public void setManifestId(String manifestId) {
        this.manifestId = manifestId;
    }

    public int getManifestType() {
        return manifestType;
    }

    public void setManifestType(int manifestType) {
        this.manifestType = manifestType;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getPayMethod() {
        return payMethod;
    }

    public void setPayMethod(String payMethod) {
        this.payMethod = payMethod;
    }

    public String getCustomUUID() {
        return customUUID;
    }

    public void setCustomUUID(String customUUID) {
        this.customUUID = customUUID;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        dest.writeString(manifestId);
        dest.writeInt(manifestType);
        dest.writeDouble(amount);
        dest.writeString(operatorName);
        dest.writeString(payMethod);
        dest.writeInt(manifestTimestamp);
        dest.writeString(customUUID);
    }

    public static final Creator<CardManifest> CREATOR = new Creator<CardManifest>() {
        @Override
        public CardManifest createFromParcel(android.os.Parcel in) {
            CardManifest x = new CardManifest();
            x.manifestId = in.readString();
            x.manifestType = in.readInt();
            x.amount = in.readDouble();
            x.operatorName = in.readString();
            x.payMethod = in.readString();
            x.manifestTimestamp = in.readInt();
            x.customUUID = in.readString();
            return x;
        }

        @Override
        public CardManifest[] newArray(int size) {
            return new CardManifest[size];
        }
    };
}
