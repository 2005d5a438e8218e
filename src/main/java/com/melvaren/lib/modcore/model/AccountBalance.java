package com.melvaren.lib.modcore.model;

public class AccountBalance implements java.io.Serializable {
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
}
