package com.melvaren.lib.modcore.model;

public class AccountBalance implements android.os.Parcelable {
    public String accountUUID = "";
    public String accountName = "";
    public String accountCode = "";
    public String accountParentUUID = "";
    public String accountParentName = "";
    public double balance;

    public String getAccountUUID() {
        return accountUUID;
    }

    public void setAccountUUID(String accountUUID) {
        this.accountUUID = accountUUID;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getAccountCode() {
        return accountCode;
    }

    public void setAccountCode(String accountCode) {
        this.accountCode = accountCode;
    }

    public String getAccountParentUUID() {
        return accountParentUUID;
    }

    public void setAccountParentUUID(String accountParentUUID) {
        this.accountParentUUID = accountParentUUID;
    }

    public String getAccountParentName() {
        return accountParentName;
    }

    public void setAccountParentName(String accountParentName) {
        this.accountParentName = accountParentName;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public AccountBalance() {
    }

    protected AccountBalance(android.os.Parcel in) {
        accountUUID = in.readString();
        accountName = in.readString();
        accountCode = in.readString();
        accountParentUUID = in.readString();
        accountParentName = in.readString();
        balance = in.readDouble();
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        dest.writeString(accountUUID);
        dest.writeString(accountName);
        dest.writeString(accountCode);
        dest.writeString(accountParentUUID);
        dest.writeString(accountParentName);
        dest.writeDouble(balance);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AccountBalance> CREATOR = new Creator<AccountBalance>() {
        public AccountBalance createFromParcel(android.os.Parcel in) {
            return new AccountBalance(in);
        }

        public AccountBalance[] newArray(int size) {
            return new AccountBalance[size];
        }
    };
}
