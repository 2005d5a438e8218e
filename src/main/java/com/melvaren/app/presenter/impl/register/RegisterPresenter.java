package com.melvaren.app.presenter.impl.register;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.melvaren.app.callback.BaseView;
import com.melvaren.app.callback.member.MessageView;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.register.IRegisterPresenter;
import com.melvaren.app.util.PhoneValidator;
import com.melvaren.lib.common.strings.NetworkUtils;
import com.melvaren.lib.modservice.service.UserService;
import com.melvaren.useragent.result.RegisterResult;

/**
 * 描述: 用户注册P实现类
 */
public class RegisterPresenter extends BasePresenter implements IRegisterPresenter {

    /**
     * Null when the constructor gets a view that is not a MessageView; every method then does
     * nothing.
     */
    private MessageView mRegisterView;


    public RegisterPresenter(@NonNull BaseView view) {
        super(view);

        if (view instanceof MessageView) {
            mRegisterView = (MessageView) view;
        }
    }

    @Override
    public void onDestroyView() {
        // Cleared before the base teardown so late broadcasts and calls return early.
        mRegisterView = null;
        super.onDestroyView();
    }

    @Override
    public void register(String cellPhone, String password, String registerCode) {
        if (mRegisterView == null) {
            return;
        }

        if (NetworkUtils.isNetworkAvailable(mContext)) {
            // 开始注册
            UserService.startUserRegister(mContext, cellPhone, password, registerCode);
        } else {
            mRegisterView.showMessage("网络不可用");
        }
    }

    @Override
    public void onLocalReceive(Intent intent) {
        String action = intent.getAction();
        // The action is assumed non-null here, unlike the constant-first check below.
        if (action.equals("action.userRegister")) {
            if (mRegisterView == null) {
                return;
            }
            RegisterResult registerResult = intent.getParcelableExtra("extra.userRegisterResult");
            // Success is sent to the view as an empty message, and failure as the result's own
            // text.
            if (registerResult.isSuccess()) {
                mRegisterView.showMessage("");
            } else {
                mRegisterView.showMessage(registerResult.getMessage());
            }
        } else if ("action.requestRegistCode".equals(action)) {
            boolean result = intent.getBooleanExtra("extra.result", false);

            if (mRegisterView != null) {
                // The phone number comes back with the broadcast, so the view can tell which
                // request finished.
                String cellPhone = intent.getStringExtra("extra.userName");
                mRegisterView.showMessageState(cellPhone, result);
            }
        }
    }

    @Override
    public String[] registerLocalReceivers() {
        return new String[]{
                "action.userRegister",
                "action.requestRegistCode"
        };
    }

    @Override
    public void requestRegistCode(String cellPhone, boolean force) {
        if (mRegisterView == null) {
            return;
        }

        // Empty or invalid numbers are rejected here and never reach UserService.
        boolean isValidate = !TextUtils.isEmpty(cellPhone) && PhoneValidator.isValid(cellPhone);
        if (!isValidate) {
            mRegisterView.showMessage("电话号码不可用");
        } else {
            UserService.startRequestRegistCode(mContext, cellPhone, force);
        }
    }
}
