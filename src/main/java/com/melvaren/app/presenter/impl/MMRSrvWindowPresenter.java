package com.melvaren.app.presenter.impl;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.melvaren.app.callback.ServerWindowView;
import com.melvaren.app.presenter.IMMRSrvWindowPresenter;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.lib.modservice.service.MMRSrvWindowService;

import java.util.ArrayList;

/**
 * 服务窗相关
 */

public class MMRSrvWindowPresenter extends BasePresenter implements IMMRSrvWindowPresenter {

    @Nullable
    ServerWindowView mView;

    public MMRSrvWindowPresenter(@NonNull ServerWindowView view) {
        super(view);
        mView = view;
    }

    @Override
    public void listServiceWindow() {
        MMRSrvWindowService.startListServiceWindow(mContext);
    }

    @Override
    public void onDestroyView() {
        mView = null;
        super.onDestroyView();
    }

    @Override
    public void onLocalReceive(Intent intent) {
        // The base handler runs first for every action, including this one.
        super.onLocalReceive(intent);
        if ("action.listServiceWindow".equals(intent.getAction())) {
            if (mView != null) {
                boolean result = intent.getBooleanExtra("extra.result", false);

                String resultDesc = "";
                // Starts as an empty list, so the view gets a list object when the call failed.
                ArrayList srvWindowList = new ArrayList<>();

                if (result) {
                    srvWindowList = intent.getParcelableArrayListExtra("extra.srvWindowList");
                } else {
                    // A description is read only on failure; on success it stays "".
                    resultDesc = intent.getStringExtra("extra.resultDesc");
                }

                // The view gets the flag with either the list or the description.
                mView.showServerWindows(result, resultDesc, srvWindowList);
            }
        }
    }

    @Override
    public String[] registerLocalReceivers() {
        return new String[]{"action.listServiceWindow"};
    }
}
