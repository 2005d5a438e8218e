/*
 * Starts either a database clear or the forced deletion of one product through a background
 * service, and relays each outcome to the view as a boolean. Each request is answered by its own
 * local broadcast, matched by action in onLocalReceive. Results that arrive after onDestroyView
 * are dropped because the view has been cleared.
 */
package com.melvaren.app.presenter.impl.accountbook;

import android.content.Intent;
import android.support.annotation.NonNull;

import com.melvaren.app.callback.accountbook.ClearDataView;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.accountbook.IClearDataPresenter;
import com.melvaren.lib.modservice.service.ClearDatabaseService;

/**
 * 账户数据操作类。
 */
public class ClearDataPresenter extends BasePresenter implements IClearDataPresenter {

    private ClearDataView mView;

    /**
     * 构造函数。
     *
     * @param view 对应视图。
     */
    public ClearDataPresenter(@NonNull ClearDataView view) {
        super(view);
        mView = view;
    }

    @Override
    public void clearData() {
        ClearDatabaseService.startClearDatabase(mContext);
    }

    @Override
    public void forceDeleteProduct(String uuId) {
        // The uuId is passed on as given; its result arrives as the forceDeleteProduct broadcast.
        ClearDatabaseService.forceDeleteProduct(mContext, uuId);
    }

    @Override
    public void onDestroyView() {
        mView = null;
        super.onDestroyView();
    }

    @Override
    public void onLocalReceive(Intent intent) {
        super.onLocalReceive(intent);
        if (mView != null) {
            String action = intent.getAction();
            if ("action.clearDatabase".equals(action)) {
                // A broadcast without the result extra is reported as failure.
                boolean result = intent.getBooleanExtra("extra.result", false);
                mView.onClearDataResult(result);
            } else if ("action.forceDeleteProduct".equals(action)) {
                boolean result = intent.getBooleanExtra("extra.result", false);
                mView.onForceDeleteProductResult(result);
            }
        }
    }

    @Override
    public String[] registerLocalReceivers() {
        return new String[]{
                "action.clearDatabase",
                "action.forceDeleteProduct"
        };
    }

}
