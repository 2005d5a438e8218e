package com.melvaren.lib.modcore.model;

public class AccountBooksInfo implements java.io.Serializable {
    public static final int STATUS_CONNECTED = 0;
    public static final int STATUS_CONNECTING = 1;
    public static final int STATUS_DISABLE = 2;
    public static final int STATUS_MIGRATING = 3;

    public String accountBooksId = "";
    public String accountBooksUri = "";
    public String accountBookName = "";
    public String roleUUID = "";
    public int status;
    public String interHost = "";
    public BookInfo bookInfo;

    public String getAccountBooksId() {
        return accountBooksId;
    }

    public void setAccountBooksId(String accountBooksId) {
        this.accountBooksId = accountBooksId;
    }

    public String getAccountBooksUri() {
        return accountBooksUri;
    }

    public void setAccountBooksUri(String accountBooksUri) {
        this.accountBooksUri = accountBooksUri;
    }

    public String getAccountBookName() {
        return accountBookName;
    }

    public void setAccountBookName(String accountBookName) {
        this.accountBookName = accountBookName;
    }

    public String getRoleUUID() {
        return roleUUID;
    }

    public void setRoleUUID(String roleUUID) {
        this.roleUUID = roleUUID;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getInterHost() {
        return interHost;
    }

    public void setInterHost(String interHost) {
        this.interHost = interHost;
    }

    public BookInfo getBookInfo() {
        return bookInfo;
    }

    public void setBookInfo(BookInfo bookInfo) {
        this.bookInfo = bookInfo;
    }
}
