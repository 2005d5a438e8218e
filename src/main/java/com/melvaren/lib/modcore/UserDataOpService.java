/*
 * Stores and reads the user's profile and records of account books linked to it, through native
 * calls on one database path. The constructor checks the path once, and each public method passes
 * it to a private native counterpart, unpacking AccountBooksInfo or UserInfo getters into separate
 * arguments where the native signature needs them. getOrAddAccountBooksInfo combines a lookup with
 * an insert.
 */
package com.melvaren.lib.modcore;

import com.melvaren.lib.modcore.model.AccountBooksInfo;
import com.melvaren.lib.modcore.model.UserInfo;

public class UserDataOpService {
    private String databasePath = null;

    public UserDataOpService(String databasePath) {
        // A null or empty path fails here with RuntimeException, before any native method can
        // receive it.
        if (databasePath == null || databasePath.length() == 0) {
            throw new RuntimeException("Invalid databasePath");
        } else {
            this.databasePath = databasePath;
            return;
        }
    }

    private native int addAccountBooksInfo(String databasePath, String accountBooksId, String accountBooksUri, String roleUUID, int status, String interHost);

    /**
     * Unlike addAccountBooksInfo, this takes no status argument.
     */
    private native int addJoiningAccountBooksInfo(String databasePath, String accountBooksId, String accountBooksUri, String roleUUID, String interHost);

    private native int deleteAccountBooksInfo(String databasePath, String accountBooksId);

    /**
     * Three overloads share this name: by id for one record, with no filter for all, and by int
     * status for an array.
     */
    private native AccountBooksInfo queryAccountBooksInfoNative(String databasePath, String accountBooksId);

    private native AccountBooksInfo[] queryAccountBooksInfoNative(String databasePath);

    private native AccountBooksInfo[] queryAccountBooksInfoNative(String databasePath, int status);

    private native AccountBooksInfo[] queryConnectedAccountBooksInfo(String databasePath);

    private native UserInfo queryUserInfo(String databasePath);

    /**
     * Takes no roleUUID, so updateAccountBooksInfo2 never sends a role.
     */
    private native int updateAccountBooksInfo(String databasePath, String accountBooksId, String accountBooksUri, int status, String interHost);

    private native int updateConnected(String databasePath, String accountBooksId);

    private native int updateUserInfo(String databasePath, String userId, String token, String nickname, String phone, String email, String avatarUrl, String city, String job);

    public int addAccountBooksInfo2(AccountBooksInfo info) {
        // Reads five getters from info, so info must be non-null.
        return addAccountBooksInfo(this.databasePath, info.getAccountBooksId(), info.getAccountBooksUri(), info.getRoleUUID(), info.getStatus(), info.getInterHost());
    }

    public int updateUserInfo2(UserInfo userInfo) {
        return updateUserInfo(this.databasePath, userInfo.getUserId(), userInfo.getToken(), userInfo.getNickname(), userInfo.getPhone(), userInfo.getEmail(), userInfo.getAvatarUrl(), userInfo.getCity(), userInfo.getJob());
    }

    public int deleteAccountBooksInfo2(String accountBooksId) {
        return deleteAccountBooksInfo(this.databasePath, accountBooksId);
    }

    public UserInfo queryUserInfo2() {
        return queryUserInfo(this.databasePath);
    }

    public AccountBooksInfo[] queryAccountBooksInfoByStatus(int status) {
        return queryAccountBooksInfoNative(this.databasePath, status);
    }

    /**
     * Looks the book up by id first and inserts the argument only when nothing is found. An insert
     * returning 0 yields the caller's own object; a nonzero insert result yields null. An existing
     * record is returned as found, and the argument's fields are not written to it.
     */
    public AccountBooksInfo getOrAddAccountBooksInfo(AccountBooksInfo accountBooksInfo) {
        AccountBooksInfo tempAccountBooksInfo = queryAccountBooksInfoNative(this.databasePath, accountBooksInfo.getAccountBooksId());
        if (tempAccountBooksInfo == null && addAccountBooksInfo2(accountBooksInfo) == 0) {
            return accountBooksInfo;
        }
        return tempAccountBooksInfo;
    }

    public AccountBooksInfo queryAccountBooksInfo(String accountBooksId) {
        return queryAccountBooksInfoNative(this.databasePath, accountBooksId);
    }

    public AccountBooksInfo[] queryAccountBooksInfos() {
        return queryAccountBooksInfoNative(this.databasePath);
    }

    public AccountBooksInfo[] queryConnectedAccountBooksInfo2() {
        return queryConnectedAccountBooksInfo(this.databasePath);
    }

    public int updateAccountBooksInfo2(AccountBooksInfo accountBooksInfo) {
        return updateAccountBooksInfo(this.databasePath, accountBooksInfo.getAccountBooksId(), accountBooksInfo.getAccountBooksUri(), accountBooksInfo.getStatus(), accountBooksInfo.getInterHost());
    }

    public int updateConnected2(String accountBooksId) {
        return updateConnected(this.databasePath, accountBooksId);
    }

    public AccountBooksInfo[] queryDisabledAccountBooksInfo() {
        // Shorthand for the status query with STATUS_DISABLE.
        return queryAccountBooksInfoByStatus(AccountBooksInfo.STATUS_DISABLE);
    }

    public int addJoiningAccountBooksInfo2(AccountBooksInfo accountBooksInfo) {
        // Sends id, uri, roleUUID and interHost but no status.
        return addJoiningAccountBooksInfo(this.databasePath, accountBooksInfo.getAccountBooksId(), accountBooksInfo.getAccountBooksUri(), accountBooksInfo.getRoleUUID(), accountBooksInfo.getInterHost());
    }
}
