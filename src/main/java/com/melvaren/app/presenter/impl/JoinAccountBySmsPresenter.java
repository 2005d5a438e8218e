/*
 * Joins using an SMS code: joinStoreBySms passes the code to UserService when a context is
 * present, and the outcome arrives as a local broadcast for the registered join action.
 * onLocalReceive reads the result flag and description and shows them, passing any other action to
 * the base class.
 */
package com.melvaren.app.presenter.impl;

import android.content.Intent;
import android.support.annotation.NonNull;

import com.melvaren.app.callback.ToastView;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.IJoinAccountBySmsPresenter;
import com.melvaren.lib.modservice.service.UserService;

public class JoinAccountBySmsPresenter extends BasePresenter implements IJoinAccountBySmsPresenter {

    private ToastView mView;

    public JoinAccountBySmsPresenter(@NonNull ToastView view) {
        super(view);
        mView = view;
    }

    @Override
    public void joinStoreBySms(String code) {
        // Without a context nothing is started, so no result broadcast follows this call.
        if (mContext != null) {
            UserService.startJoinAccountBookBySms(mContext, code);
        }
    }

    @Override
    public void onDestroyView() {
        mView = null;
        super.onDestroyView();
    }

    @Override
    public void onLocalReceive(Intent intent) {
        String action = intent.getAction();
        if ("action.joinAccountBook".equalsIgnoreCase(action)) {
            // A missing result extra is read as false.
            boolean result = intent.getBooleanExtra("extra.result", false);
            String resultDesc = intent.getStringExtra("extra.resultDescription");
            if (mView != null) {
                mView.showMessage(result, resultDesc);
            }
        } else {
            super.onLocalReceive(intent);
        }
    }

    @Override
    public String[] registerLocalReceivers() {
        return new String[]{
                "action.joinAccountBook"
        };
    }
}
