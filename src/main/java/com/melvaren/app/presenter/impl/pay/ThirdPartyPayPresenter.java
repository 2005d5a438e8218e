/*
 * Handles payment completed outside the app: when the view reports success with a manifest id, the
 * id is stored in ManifestOperateService and the manifest is saved with a PrintTask. Save, ARAP
 * and manifest-change broadcasts are then passed to the view. init must be called before
 * handlePaySuccess, and after onDestroyView both the view and service are null, so broadcasts are
 * ignored.
 */
package com.melvaren.app.presenter.impl.pay;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.melvaren.app.callback.pay.ThirdPartyPayView;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.pay.IThirdPartyPayPresenter;
import com.melvaren.app.ui.pay.PrintTask;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modservice.service.ManifestOperateService;

/**
 * 功能描述：第三方支付方式
 */

public class ThirdPartyPayPresenter extends BasePresenter implements IThirdPartyPayPresenter {

    private ThirdPartyPayView mView;
    private ManifestOperateService mManifestOpService;
    private PrintTask mSaveManifestTask;

    public ThirdPartyPayPresenter(@NonNull ThirdPartyPayView view) {
        super(view);
        mView = view;
    }

    @Override
    public void init(@NonNull ManifestOperateService service) {
        mManifestOpService = service;
    }

    @Override
    public void handlePaySuccess(@NonNull String manifestId) {
        // 设置货单号,开始保存货单
        mManifestOpService.setManifestId(manifestId);
        // Each call creates and runs a new task on the service's current manifest.
        mSaveManifestTask = new PrintTask(mContext, mManifestOpService);
        mSaveManifestTask.execute();
    }

    @Override
    public void onDestroyView() {
        mView = null;
        mManifestOpService = null;
        super.onDestroyView();
    }

    @Override
    public String[] registerLocalReceivers() {
        return new String[]{
                "action.manifestChanged",
                "action.addManifestFinished",
                "action.manifestARAPFinished",
        };
    }

    @Override
    public void onLocalReceive(Intent intent) {
        // Returns early once the view is gone, so no branch below reaches a destroyed view.
        if (mView == null) {
            return;
        }

        String action = intent.getAction();
        if ("action.addManifestFinished".equals(action)) {
            if (mView != null) {
                Manifest manifest = intent.getParcelableExtra("extra.manifest");
                String resultDescription = intent.getStringExtra("extra.resultDesc");

                // A missing manifest with no description gets a default failure message, so the
                // view always has text to show when saving failed.
                if (manifest == null && TextUtils.isEmpty(resultDescription)) {
                    resultDescription = "保存货单失败.";
                }
                mView.onManifestSaved(manifest, resultDescription);
            }
        } else if ("action.manifestARAPFinished".equals(action)) {
            // ARAP completion is reported as a save with an empty Manifest and no description.
            Manifest manifest = new Manifest();
            mView.onManifestSaved(manifest, null);
        } else if ("action.manifestChanged".equals(action)) {
            if (mView != null && mManifestOpService != null) {
                // Shows the payable price from the service, which can be null after onDestroyView,
                // hence the extra check.
                double total = mManifestOpService.getPayablePrice();
                mView.showPrice(total);
            }
        }
    }

}
