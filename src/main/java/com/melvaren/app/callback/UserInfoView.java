package com.melvaren.app.callback;

import com.melvaren.lib.modcore.model.UserInfo;

/**
 * 用户信息view
 */
public interface UserInfoView extends BaseView {

    /**
     * 展示用户信息
     *
     * @param userInfo 用户
     */
    void showUserInfo(UserInfo userInfo);

    /**
     * 展示登出成功
     */
    void showLogoutSuccess();
}
