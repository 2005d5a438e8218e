/*
 * Holds an account id, display name and avatar and hands them to the SDK through its UserInfo
 * interface; the no-argument constructor leaves all three null, so every getter then returns null.
 */
package com.melvaren.lib.modservice.bean;

import com.netease.nimlib.sdk.uinfo.UserInfoProvider;

/**
 * Description: 用户账号信息类
 */

public class AccountUserInfo implements UserInfoProvider.UserInfo {

    private String account;
    private String name;
    private String avatar;

    public AccountUserInfo() {
    }

    public AccountUserInfo(String account, String name, String avatar) {
        this.account = account;
        this.name = name;
        this.avatar = avatar;
    }

    @Override
    public String getAccount() {
        return account;
    }

    @Override
    public String getAvatar() {
        return avatar;
    }

    @Override
    public String getName() {
        return name;
    }
}
