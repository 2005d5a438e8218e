/*
 * Sends an invitation for a phone number through UserService, and the outcome comes back as a
 * local broadcast for the registered invite action. onLocalReceive reads the result flag and
 * description from that intent and shows them, forwarding any other action to the base class.
 */
package com.melvaren.app.presenter.impl;

import android.content.Intent;
import android.support.annotation.NonNull;

import com.melvaren.app.callback.OperationResultView;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.IInviteBookMemberPresenter;
import com.melvaren.lib.modservice.service.UserService;

/**
 * 描述：邀请账本成员
 */
public class InviteBookMemberPresenter extends BasePresenter implements IInviteBookMemberPresenter {

    /**
     * Cleared in onDestroyView, so a broadcast that arrives later is ignored.
     */
    private OperationResultView mView;

    public InviteBookMemberPresenter(@NonNull OperationResultView view) {
        super(view);
        mView = view;
    }

    @Override
    public void onLocalReceive(Intent intent) {

        String action = intent.getAction();

        if ("action.invite".equalsIgnoreCase(action)) {
            // A missing result extra counts as failure.
            boolean result = intent.getBooleanExtra("extra.result", false);
            String resultDescription = intent.getStringExtra("extra.resultDescription");
            if (mView != null) {
                mView.showOperationResult(result, resultDescription);
            }
        } else {
            super.onLocalReceive(intent);
        }
    }

    @Override
    public String[] registerLocalReceivers() {
        return new String[]{
                "action.invite"
        };
    }

    @Override
    public void onDestroyView() {
        mView = null;
        super.onDestroyView();
    }

    @Override
    public void sendInviteMessageCode(String phoneNumber) {
        UserService.startInvite(mContext, phoneNumber);
    }
}
