package com.melvaren.app.presenter;

/**
 * Covers QR code and account/password login, member logout and stopping a service.
 */
public interface IAuthorizePresenter extends IPresenter {

    /**
     * 初始化视图
     */
    void initAuthorize();

    /**
     * 刷新二维码
     */
    void refreshQrCode();

    /**
     * 使用账号密码登录
     *
     * @param account     账号
     * @param password    密码
     */
    void loginByAccount(String account, String password);

    /**
     * 账套成员登出
     */
    void bookMemberLogout();

    /**
     * 停止服务
     */
    void stopService();

}
