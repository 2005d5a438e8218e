/*
 * Checks the current user's password by starting a user-validation request with the stored phone
 * number and the given password. The outcome is shown when the action.validateUser local broadcast
 * arrives. If no current user is stored, nothing is sent and the view gets no result.
 */
package com.melvaren.app.presenter.impl;

import android.content.Intent;
import android.support.annotation.NonNull;

import com.melvaren.app.callback.UpdateResultView;
import com.melvaren.app.presenter.ICheckUserPasswordPresenter;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.lib.modcore.model.UserInfo;
import com.melvaren.lib.modservice.service.UserService;
import com.melvaren.useragent.UserManager;

public class CheckUserPasswordPresenter extends BasePresenter implements ICheckUserPasswordPresenter {

    /**
     * Marked non-null but set to null in onDestroyView, so every use checks it first.
     */
    @NonNull
    private UpdateResultView mView;

    public CheckUserPasswordPresenter(@NonNull UpdateResultView baseView) {
        super(baseView);
        mView = baseView;
    }

    @Override
    public void checkUserPassword(String password) {

        UserInfo userInfo = UserManager.getInstance(mContext).getCurrentUserInfo();

        if (userInfo != null) {
            UserService.startValidateUser(mContext, userInfo.getPhone(), password);
        }
    }

    @Override
    public void onDestroyView() {
        mView = null;
        super.onDestroyView();
    }

    @Override
    public void onLocalReceive(Intent intent) {
        // The base class sees every broadcast before the validation result is handled here.
        super.onLocalReceive(intent);
        if (mView != null) {
            String action = intent.getAction();
            if ("action.validateUser".equals(action)) {
                // A missing result flag reads as false, and the description may be null.
                boolean result = intent.getBooleanExtra("extra.result", false);
                String resultDesc = intent.getStringExtra("extra.resultDescription");
                mView.showUpdateResult(result, resultDesc);
            }
        }
    }

    @Override
    public String[] registerLocalReceivers() {
        return new String[]{"action.validateUser"};
    }
}
