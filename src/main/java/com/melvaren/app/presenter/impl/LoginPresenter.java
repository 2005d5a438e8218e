package com.melvaren.app.presenter.impl;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.melvaren.app.callback.TextInputView;
import com.melvaren.app.helper.WakeLockHelper;
import com.melvaren.app.presenter.ILoginPresenter;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.util.PhoneValidator;
import com.melvaren.lib.common.strings.NetworkUtils;
import com.melvaren.lib.modcore.model.UserInfo;
import com.melvaren.lib.modservice.service.UserService;
import com.melvaren.useragent.UserManager;
import com.melvaren.useragent.result.LoginResult;
import com.netease.nim.uikit.R;

/**
 * 登录实现类
 */

public class LoginPresenter extends BasePresenter implements ILoginPresenter {

    private TextInputView mLoginView;
    private WakeLockHelper mWakeLockHelper = new WakeLockHelper();

    public LoginPresenter(@NonNull TextInputView view) {
        super(view);
        mLoginView = view;
    }

    /**
     * True only for non-empty text that PhoneValidator accepts.
     */
    private boolean checkPhone(String text) {
        if (TextUtils.isEmpty(text)){
            return false;
        }

        if(PhoneValidator.isValid(text)){
            return true;
        }

        return false;
    }

    @Override
    public void init() {
        if (mLoginView == null) {
            return;
        }

        String phone = "";
        UserInfo userInfo = UserManager.getInstance(mContext).getCurrentUserInfo();
        if (userInfo != null) {
            phone = userInfo.getPhone();
        }
        // Pre-fills the hint with the current user's phone; stays "" when no user info exists.
        mLoginView.showInputHint(phone);
    }

    @Override
    public void login(String loginName, String password) {
        if (mLoginView == null) {
            return;
        }

        // All-digit names are treated as phone numbers and must validate; other login names go
        // straight on to the network check.
        if (TextUtils.isDigitsOnly(loginName) && !checkPhone(loginName)) {
            //手机号错误
            String errorMessage = mContext.getString(R.string.input_right_mobile);
            mLoginView.showInputError(errorMessage);
        } else if (!NetworkUtils.isNetworkAvailable(mContext)) {
            //网络不可用
            String errorMessage = "请打开网络";
            mLoginView.showInputError(errorMessage);
        } else {
            // Held on the application context until the action.login result or onDestroyView, so
            // the device stays awake while the login service runs.
            mWakeLockHelper.acquireWakeLock(mContext.getApplicationContext(), LoginPresenter.class.getSimpleName());
            UserService.startLogin(mContext, loginName, password);
        }
    }

    @Override
    public void onDestroyView() {
        mLoginView = null;
        // Released here too, in case the view goes before the login result arrives.
        mWakeLockHelper.releaseWakeLock();
        super.onDestroyView();
    }

    @Override
    public void onLocalReceive(Intent intent) {
        if (mLoginView == null) {
            return;
        }

        if ("action.login".equals(intent.getAction())) {
            // Released before the result is read, whether login succeeded or not.
            mWakeLockHelper.releaseWakeLock();

            LoginResult loginResult = intent.getParcelableExtra("extra.loginResult");
            if (loginResult.isSuccess()) {
                // An empty message clears any earlier error on success.
                mLoginView.showInputError("");
            } else {
                mLoginView.showInputError(loginResult.getResultDesc());
            }
        } else {
            // Actions other than action.login go to the base presenter.
            super.onLocalReceive(intent);
        }
    }

    @Override
    public String[] registerLocalReceivers() {
        return new String[]{"action.login"};
    }

    @Override
    public void tokenLogin(String userId, String token, String phone) {
        if (mLoginView == null) {
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(mContext)){
            //网络不可用
            String errorMessage = "请打开网络";
            mLoginView.showInputError(errorMessage);
        } else {
            // The same wake lock rule as password login: released on the result or in
            // onDestroyView.
            mWakeLockHelper.acquireWakeLock(mContext.getApplicationContext(), LoginPresenter.class.getSimpleName());
            UserService.startLoginWithToken(mContext, userId, token, phone);
        }
    }
}
