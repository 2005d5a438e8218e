/*
 * Copies or edits a manifest through a bound ManifestOperateService. A copy request checks the
 * manifest type, stores the manifest in mCopyManifest with isEditManifest false, and binds the
 * service unless it is already connected. An edit request also needs a cash payment method, and it
 * first queries the provider on an AsyncTask for existing receivables or payables, binding or
 * editing only when the answer is false. Once connected, onServiceConnected reads isEditManifest
 * and mCopyManifest to pick the operation, so both must be set before binding, and mIsSrvBound
 * records a successful bind so onDestroyView can unbind it.
 */
package com.melvaren.app.presenter.impl;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.annotation.NonNull;

import com.melvaren.app.callback.presenter.CopyEditManifestView;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.ICopyEditManifestPresenter;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modservice.provider.ProviderContract;
import com.melvaren.lib.modservice.service.ManifestOperateService;

public class CopyEditManifestPresenter extends BasePresenter implements ICopyEditManifestPresenter {

    // copy edit status
    private boolean isEditManifest;
    // copy edit manifest
    private Manifest mCopyManifest;
    // manifest operate service
    private ManifestOperateService mManifestOpService;
    // whether bindService has succeeded and not yet been undone
    private boolean mIsSrvBound;
    // service connection
    private ServiceConnection mSrvConn = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to the service's own binder type, so this connection only works
            // with ManifestOperateService.
            mManifestOpService = ((ManifestOperateService.ManifestOperateBinder) service).getService();
            if (mManifestOpService == null && mView != null) {
                mView.finish();
            } else {
                // The flag from the most recent request decides the operation once the connection
                // arrives.
                if (isEditManifest) {
                    // edit load
                    editManifest();
                } else {
                    // copy load
                    copyManifest();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the reference is dropped, and the next request sees null and binds again.
            mManifestOpService = null;
        }
    };

    private CopyEditManifestView mView;

    public CopyEditManifestPresenter(@NonNull CopyEditManifestView view) {
        super(view);
        mView = view;
    }

    private void copyManifest() {
        mManifestOpService.copyManifest(mCopyManifest);
        if (mView != null) {
            // The view is told the request went through as soon as the service call returns.
            mView.onAddRequested();
        }
    }

    private void editManifest() {
        mManifestOpService.editManifest(mCopyManifest);
        if (mView != null) {
            mView.onAddRequested();
        }
    }

    @Override
    public void checkAndEditManifest(Manifest manifest) {
        if (mView != null) {
            int manifestType = manifest.getType();
            // Only purchase and shipment manifests pass. Other types get a toast and change no
            // state.
            if (manifestType != Manifest.TYPE_PURCHASES && manifestType != Manifest.TYPE_SHIPMENT) {
                ToastUtils.showToast(mContext, "此货单不支持编辑功能");
                return;
            }
            if (!manifest.getManifestPayMethod().equals("现金")) {
                // 只支持现金货单的编辑功能
                ToastUtils.showToast(mContext, "此货单不支持编辑功能");
                return;
            }

            mCopyManifest = manifest;
            isEditManifest = true;
            // State is stored before the task starts because the service connection, reached later
            // from onPostExecute, reads it.
            new CheckManifestARAPTask().execute(manifest);
        }
    }

    @Override
    public void copyManifest(Manifest manifest) {
        if (mView != null) {
            int manifestType = manifest.getType();
            if (manifestType != Manifest.TYPE_PURCHASES && manifestType != Manifest.TYPE_SHIPMENT) {
                ToastUtils.showToast(mContext, "此类型货单不支持复制功能");
                return;
            }

            mCopyManifest = manifest;
            isEditManifest = false;
            if (mManifestOpService == null) {
                boolean isBindSrvSucc = mContext.bindService(
                        ManifestOperateService.createIntent(mContext), mSrvConn, Context.BIND_AUTO_CREATE);
                // The OR keeps the flag true once any bind has succeeded, so a later failed bind
                // does not lose the unbind.
                mIsSrvBound |= isBindSrvSucc;
                if (!isBindSrvSucc && mView != null) {
                    mView.finish();
                }
            } else {
                copyManifest();
            }
        }
    }

    @Override
    public void onDestroyView() {
        mView = null;
        // Unbinds whenever a bind has succeeded, connected or not. mView is cleared first so
        // that later callbacks skip the view.
        if (mIsSrvBound) {
            mIsSrvBound = false;
            mContext.unbindService(mSrvConn);
        }
        super.onDestroyView();
    }


    //region task

    /**
     * 判断本单是否已有应收应付
     */
    private class CheckManifestARAPTask extends AsyncTask<Manifest, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Manifest... params) {
            Boolean isAlreadyArAp = null;
            // The provider is queried by a path segment that joins the id and type with a pipe,
            // for example id 7 and type 2 give "7|2".
            String id = params[0].getId() + "|" + params[0].getType();
            ContentResolver cr = mContext.getContentResolver();
            Uri uri = ProviderContract.ManifestUris.getArApCheckUri(mContext.getPackageName());
            uri = Uri.withAppendedPath(uri, id);
            Cursor cursor = cr.query(uri, null, null, null, null);
            if (cursor != null) {
                int columnIndex = cursor.getColumnIndex("isAlreadyArAp");
                if (cursor.moveToNext()) {
                    // Boolean.valueOf yields true only for the text "true" in any case, and false
                    // for anything else including null, so null is returned only when there is no
                    // cursor or no row.
                    isAlreadyArAp = Boolean.valueOf(cursor.getString(columnIndex));
                }
                cursor.close();
            }
            return isAlreadyArAp;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // A null answer is treated like an existing receivable or payable, and editing is
            // refused.
            if (aBoolean == null || aBoolean) {
                ToastUtils.showToast(mContext, "此货单不支持编辑功能");
            } else {
                // When the service is not connected, the edit is left to onServiceConnected, which
                // sees isEditManifest as true.
                if (mManifestOpService == null) {
                    boolean isBindSrvSucc = mContext.bindService(
                            ManifestOperateService.createIntent(mContext), mSrvConn, Context.BIND_AUTO_CREATE);
                    mIsSrvBound |= isBindSrvSucc;
                    if (!isBindSrvSucc) {
                        if (mView != null) {
                            mView.finish();
                        }
                    }
                } else {
                    editManifest();
                }
            }
        }
    }
    //endregion
}
