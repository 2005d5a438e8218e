package com.melvaren.app.presenter.impl;

import android.content.Intent;
import android.support.annotation.NonNull;

import com.melvaren.app.callback.SyncSettingView;
import com.melvaren.app.presenter.ILogoutPresenter;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.lib.modservice.service.UserService;

public class LogoutPresenter extends BasePresenter implements ILogoutPresenter {

    private SyncSettingView mLogoutView;

    public LogoutPresenter(@NonNull SyncSettingView view) {
        super(view);
        mLogoutView = view;
    }


    @Override
    public void logout() {
        UserService.startLogout(mContext);
    }

    @Override
    public void onDestroyView() {
        // Cleared so a logout result arriving after destruction is not shown.
        mLogoutView = null;
        super.onDestroyView();
    }

    @Override
    public void onLocalReceive(Intent intent) {
        // Matched case-insensitively, unlike the other presenters' actions.
        if ("action.logout".equalsIgnoreCase(intent.getAction())){
            boolean result = intent.getBooleanExtra("extra.result", false);
            //通知登出结果
            if (mLogoutView!=null){
                // The logout outcome drives whether sync can be used; a missing extra counts as
                // false.
                mLogoutView.setSyncEnabled(result);
            }
        }else {
            super.onLocalReceive(intent);
        }
    }

    @Override
    public String[] registerLocalReceivers() {
        return new String[]{"action.logout"};
    }
}
