/*
 * Loads manifests through content-provider cursor loaders and hands them to a view. Loader 803
 * fetches every manifest matching a JSON-encoded condition with payment account 6. Loader 804
 * fetches one manifest's details by an id passed in a Bundle. Deletion goes straight to the
 * content resolver. A local broadcast for a finished add is relayed only for manifests whose pay
 * method is the literal "下单". After onDestroyView clears the view, no callback reaches it and both
 * loaders are destroyed.
 */
package com.melvaren.app.presenter.impl.manifest;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.alibaba.fastjson.JSON;
import com.melvaren.app.callback.presenter.PreInsertManifestView;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.manifest.IPreInsertManifestPresenter;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.ManifestCondition;
import com.melvaren.lib.modservice.parser.CursorParser;
import com.melvaren.lib.modservice.provider.contract.ManifestUris;

import java.util.List;

public class PreInsertManifestPresenter extends BasePresenter implements LoaderManager.LoaderCallbacks<Cursor>,
        IPreInsertManifestPresenter {

    /**
     * Bundle key under which queryPreInsertManifest stores the id and onCreateLoader reads it back
     * for loader 804.
     */
    public static final String KEY_MANIFEST_ID = "key.manifestId";

    private PreInsertManifestView mView;

    public PreInsertManifestPresenter(@NonNull PreInsertManifestView view) {
        super(view);
        mView = view;
    }

    @Override
    public String[] registerLocalReceivers() {
        String[] actions = new String[1];
        actions[0] = "action.addManifestFinished";
        return actions;
    }

    @Override
    public void onLocalReceive(Intent intent) {
        String action = intent.getAction();

        // The view is nulled in onDestroyView, so broadcasts that arrive after that are dropped.
        if (mView == null) {
            return;
        }

        if ("action.addManifestFinished".equals(action)) {
            // 通过广播返回的添加结果
            Manifest manifest = intent.getParcelableExtra("extra.manifest");
            if (manifest != null) {
                // Only a pay method exactly equal to "下单" reaches the view; other saved manifests
                // are received but ignored.
                boolean isOrder = manifest.getManifestPayMethod().equals("下单");
                if (isOrder) {
                    mView.showOrderAdded(manifest);
                }

            }
        }
    }

    @Override
    public void queryAllPreInsertManifest() {
        // initLoader reuses an existing loader 803 if one is alive, so a repeated call delivers
        // the current cursor instead of building a new query.
        mLoaderManager.initLoader(803, null, this);
    }

    @Override
    public void deletePreInsertManifest(String manifestId) {
        Uri uri = ManifestUris.buildManifestUri(mActivity.getPackageName(), manifestId);
        int result = mActivity.getContentResolver().delete(uri, null, null);
        if (mView != null) {
            // Success means exactly one row was deleted; zero rows (id not found) or more than one
            // both report false.
            mView.onDeleteResult(result == 1);
        }
    }

    @Override
    public void queryPreInsertManifest(String manifestId) {
        // Destroying first forces initLoader to build a fresh loader with the new Bundle;
        // otherwise an existing loader 804 would be reused and the new id ignored.
        mLoaderManager.destroyLoader(804);
        Bundle bundle = new Bundle();
        bundle.putString(KEY_MANIFEST_ID, manifestId);
        mLoaderManager.initLoader(804, bundle, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader = null;

        if (id == 803) {
            // 所有预下单的货单
            Uri uri = ManifestUris.buildManifestsUri(mContext.getPackageName());
            ManifestCondition condition = new ManifestCondition();
            // thirdPartTypes is set to an empty array rather than left unset, and the whole
            // condition travels as the single selection argument after fastjson serialization.
            condition.paymentAccounts = new int[]{6};
            condition.thirdPartTypes = new int[]{};
            String queryCondition = JSON.toJSONString(condition);
            String[] selectionArgs = {queryCondition};
            loader = new CursorLoader(mContext, uri, null, "manifestCondition=?", selectionArgs, null);
        } else if (id == 804) {
            // 单个货单详情
            String manifestId = args.getString(KEY_MANIFEST_ID);
            Uri uri = ManifestUris.buildManifestDetailUri(mContext.getPackageName());
            Uri detailUri = Uri.withAppendedPath(uri, manifestId);
            loader = new CursorLoader(mContext, detailUri, null, null, null, null);
        }

        // Any id other than 803 or 804 yields a null loader.
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (mView == null) {
            return;
        }

        int id = loader.getId();
        // Both loaders parse their cursor the same way; for 804 only the first parsed manifest is
        // used.
        List<Manifest> preInsertManifests = CursorParser.getManifests(cursor);
        if (id == 803) {
            mView.showManifests(preInsertManifests);
        } else if (id == 804){
            if (!preInsertManifests.isEmpty()) {
                mView.showManifest(preInsertManifests.get(0));
            }

            // Destroyed after delivery so a later content change does not push the detail again
            // and the next query starts from a new loader.
            mLoaderManager.destroyLoader(804);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onDestroyView() {
        mView = null;
        mLoaderManager.destroyLoader(803);
        mLoaderManager.destroyLoader(804);
        super.onDestroyView();
    }
}
