/*
 * Callbacks for editing a book member: loading state, success, error, empty and warning messages,
 * then authorization and login QR codes and the login outcome.
 */
package com.melvaren.app.callback;

import android.support.annotation.Nullable;

import com.melvaren.lib.modcore.model.BookMember;

public interface BookMemberEditView extends BaseView {
    /**
     * Pair with hideLoading to end the loading state.
     */
    void showLoading();

    /**
     * bookMember is marked nullable, so implementations must handle null alongside errorMessage.
     */
    void showMemberChange(@Nullable BookMember bookMember, String errorMessage);

    void showError(String name);

    void hideLoading();

    void showSuccess(String name);

    void showEmpty();

    void showWarning(String tips);

    /**
     * 服务器时间检查失败, 无法生成授权二维码
     */
    void showTimeCheckFailed();

    /**
     * 显示授权二维码
     */
    void showAuthQrCode(String qrCodeText);

    /**
     * 显示店员登录二维码
     */
    void showMemberLoginQrCode(String qrCodeText);

    /**
     * 需要先用账号登录
     */
    void showAccountLogin();

    /**
     * 店员登录结果, 失败时 bookMember 为 null
     */
    void showLoginResult(@Nullable BookMember bookMember, String errorMessage);

    /**
     * 显示进行中的步骤
     */
    void showProgress(String message);

    /**
     * 登录已失效
     */
    void showTokenInvalid();
}
