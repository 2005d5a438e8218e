/*
 * Forwards manifest editing actions from the view to a ManifestOperateService that is supplied
 * through init. Until init is called, the start and set methods return false or do nothing. The
 * presenter starts purchase or shipment manifests, binds dining tables, restores a manifest or its
 * transactions, and prepares inserts on a worker thread. Account-book switch and join broadcasts
 * make it release the service's editor before the base presenter handles them.
 */
package com.melvaren.app.presenter.impl;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.melvaren.app.callback.PlaceholderView;
import com.melvaren.app.presenter.IManifestOpPresenter;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.TableUsage;
import com.melvaren.lib.modservice.service.ManifestOperateService;

/**
 * 描述：单据相关操作
 * <p/>
 */
public class ManifestOpPresenter extends BasePresenter implements IManifestOpPresenter {

    /**
     * Set to null in onDestroyView.
     */
    private PlaceholderView mView;

    /**
     * Null until init is called. getCurManifestID uses it without a null check.
     */
    private ManifestOperateService mManifestOpSrv;

    public ManifestOpPresenter(@NonNull PlaceholderView view) {
        super(view);
        this.mView = view;
    }

    @Override
    public String getCurManifestID() {
        return mManifestOpSrv.getCurrentManifestId();
    }

    @Override
    public void init(ManifestOperateService manifestOperateService) {
        this.mManifestOpSrv = manifestOperateService;
    }

    @Override
    public void onDestroyView() {
        mView = null;
        super.onDestroyView();
    }

    @Override
    public void onLocalReceive(Intent intent) {
        String action = intent.getAction();

        // The editor is released only for these two actions, and every intent is still passed on
        // to the base class.
        if("action.switchAccountBook".equals(action) || "action.joinAccountBook".equals(action)) {
            if (mManifestOpSrv != null) {
                mManifestOpSrv.releaseEditor();
            }
        }

        super.onLocalReceive(intent);
    }

    @Override
    public void preInsertManifest(final boolean remote) {
        if (null == mManifestOpSrv) {
            return;
        }
        // Runs on a new thread with no callback, so the caller gets no signal when preparation
        // ends.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (remote) {
                    mManifestOpSrv.preInsertRemoteManifest();
                } else {
                    mManifestOpSrv.preInsertLocalManifest();
                }
            }
        }).start();
    }

    @Override
    public boolean recoverManifest(Manifest manifest) {
        // The true/false result only reports whether init has supplied the service, not how the
        // operation went. The same holds for the other boolean methods below.
        if (null == mManifestOpSrv) {
            return false;
        }

        mManifestOpSrv.recoverManifest(manifest);

        return true;
    }

    @Override
    public boolean setDiningTable(long tableId, String regionTable) {
        if (null == mManifestOpSrv) {
            return false;
        }

        mManifestOpSrv.setDiningTable(tableId, regionTable);

        return true;
    }

    @Override
    public void setOldTransactions(Manifest.ManifestTransaction[] transactions) {
        if (null == mManifestOpSrv) {
            return;
        }
        mManifestOpSrv.setTransactionArray(transactions);
    }

    @Override
    public boolean startNewPurchase() {
        boolean success = false;

        if (null != mManifestOpSrv) {
            mManifestOpSrv.startNewManifest(Manifest.TYPE_PURCHASES);
            success = true;
        }

        return success;
    }

    @Override
    public boolean startNewShipment() {
        boolean success = true;

        if (null != mManifestOpSrv) {
            mManifestOpSrv.startNewManifest(Manifest.TYPE_SHIPMENT);
        } else {
            success = false;
        }

        return success;
    }

    @Override
    public boolean startNewShipment(TableUsage tableUsage) {
        boolean success = true;

        if (null != mManifestOpSrv) {
            mManifestOpSrv.startNewManifest(Manifest.TYPE_SHIPMENT);

            // The table label is regionName and tableName joined with no separator, so "Hall" and
            // "A3" give "HallA3".
            mManifestOpSrv.setDiningTable(tableUsage.tableID, tableUsage.regionName + tableUsage.tableName);
        } else {
            success = false;
        }

        return success;
    }

    @Override
    public boolean startNewShipmentIfNecessary() {
        // A new shipment starts only when the current id is null or empty. Otherwise the method
        // returns true with no change.
        if (TextUtils.isEmpty(getCurManifestID())) {
            return startNewShipment();
        }
        return true;
    }
}
