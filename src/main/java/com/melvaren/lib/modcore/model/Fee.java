package com.melvaren.lib.modcore.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 附加费（运费、餐盒费等）
 */
public class Fee implements Parcelable {
    public String accountUUID = "";
    public String accountName = "";
    public double amount;

    public Fee() {
    }

    protected Fee(Parcel in) {
        accountUUID = in.readString();
        accountName = in.readString();
        amount = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(accountUUID);
        dest.writeString(accountName);
        dest.writeDouble(amount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Fee> CREATOR = new Creator<Fee>() {
        public Fee createFromParcel(Parcel in) {
            return new Fee(in);
        }

        public Fee[] newArray(int size) {
            return new Fee[size];
        }
    };

    public String getAccountUUID() { return accountUUID; }
    public void setAccountUUID(String accountUUID) { this.accountUUID = accountUUID; }
    public String getAccountName() { return accountName; }
    public void setAccountName(String accountName) { this.accountName = accountName; }
    public double getAmount() { return amount; }
    public void setAmount(double amount) { this.amount = amount; }
}
