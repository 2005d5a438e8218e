package com.melvaren.lib.modcore.model;

public class AccountTransaction implements android.os.Parcelable {
    public String manifestId = "";
    public int manifestType;
    public int manifestTime;
    public double amount;
    public String counterPartyUUID = "";
    public long operatorID;
    public String description = "";
    public String memo = "";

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

    public int getManifestTime() {
        return manifestTime;
    }

    public void setManifestTime(int manifestTime) {
        this.manifestTime = manifestTime;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getCounterPartyUUID() {
        return counterPartyUUID;
    }

    public void setCounterPartyUUID(String counterPartyUUID) {
        this.counterPartyUUID = counterPartyUUID;
    }

    public long getOperatorID() {
        return operatorID;
    }

    public void setOperatorID(long operatorID) {
        this.operatorID = operatorID;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }
    public AccountTransaction() {
    }

    protected AccountTransaction(android.os.Parcel in) {
        manifestId = in.readString();
        manifestType = in.readInt();
        manifestTime = in.readInt();
        amount = in.readDouble();
        counterPartyUUID = in.readString();
        operatorID = in.readLong();
        description = in.readString();
        memo = in.readString();
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        dest.writeString(manifestId);
        dest.writeInt(manifestType);
        dest.writeInt(manifestTime);
        dest.writeDouble(amount);
        dest.writeString(counterPartyUUID);
        dest.writeLong(operatorID);
        dest.writeString(description);
        dest.writeString(memo);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AccountTransaction> CREATOR = new Creator<AccountTransaction>() {
        @Override
        public AccountTransaction createFromParcel(android.os.Parcel in) {
            return new AccountTransaction(in);
        }

        @Override
        public AccountTransaction[] newArray(int size) {
            return new AccountTransaction[size];
        }
    };
}
