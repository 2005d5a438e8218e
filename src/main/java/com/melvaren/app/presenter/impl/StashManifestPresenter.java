/*
 * Shows stashed manifests from the content provider with two CursorLoaders: 801 for their count
 * and 802 for the list. Both results are pushed to a ManifestListView. deleteManifest removes one
 * manifest directly through the ContentResolver. onDestroyView destroys both loaders and clears
 * the view.
 */
package com.melvaren.app.presenter.impl;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.melvaren.app.callback.ManifestListView;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.IStashManifestPresenter;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modservice.parser.CursorParser;
import com.melvaren.lib.modservice.provider.ProviderContract;

import java.util.List;

/**
 * 挂单Presenter
 */
public class StashManifestPresenter extends BasePresenter implements LoaderManager.LoaderCallbacks<Cursor>,
        IStashManifestPresenter {

    private ManifestListView mView;

    public StashManifestPresenter(@NonNull ManifestListView baseView) {
        super(baseView);
        mView = baseView;
    }

    /**
     * {@link IStashManifestPresenter#calcStashManifestCount()}
     */
    @Override
    public void calcStashManifestCount() {
        // initLoader reuses loader 801 if it already exists instead of querying again.
        mLoaderManager.initLoader(801, null, this);
    }

    /**
     * {@link IStashManifestPresenter#deleteManifest(String)}
     */
    @Override
    public void deleteManifest(String manifestId) {
        Uri uri = ProviderContract.ManifestUris.forManifest(mActivity.getPackageName(), manifestId);
        // The delete runs on the calling thread and returns the number of rows removed.
        // setEmptyVisible gets true exactly when that number is 1.
        int result = mActivity.getContentResolver().delete(uri, null, null);
        if (mView != null) {
            mView.setEmptyVisible(result == 1);
        }
    }

    /**
     * {@link IStashManifestPresenter#loadStashManifest()}
     */
    @Override
    public void loadStashManifest() {
        mLoaderManager.initLoader(802, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;
        // These ids must match the ones used in onLoadFinished and onDestroyView.
        switch (id) {
            case 801:
                // 加载挂单数目
                Uri countUri = ProviderContract.ManifestUris.stashCount(mActivity.getPackageName());
                loader = new CursorLoader(mActivity, countUri, null, null, null, null);
                break;

            case 802:
                // 加载挂单列表
                Uri listUri = ProviderContract.ManifestUris.stashList(mActivity.getPackageName());
                loader = new CursorLoader(mActivity, listUri, null, null, null, null);
                break;

            default:
                break;
        }

        return loader;
    }

    @Override
    public void onDestroyView() {
        if (mLoaderManager != null) {
            mLoaderManager.destroyLoader(801);
            mLoaderManager.destroyLoader(802);
        }
        mView = null;

        super.onDestroyView();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        int loaderId = loader.getId();
        switch (loaderId) {
            case 801:
                // 挂单数目
                int indexCount = data.getColumnIndex("stashManifestCount");
                int manifestCount = 0;
                if (data.moveToNext()) {
                    manifestCount = data.getInt(indexCount);
                }
                if (mView != null) {
                    mView.showManifestCount(manifestCount);
                }
                break;

            case 802:
                // 挂单列表
                List<Manifest> manifestList = CursorParser.getManifests(data);
                if (mView != null) {
                    mView.showManifests(manifestList);
                }
                break;

            default:
                break;
        }
    }

    /**
     * There is nothing to release, because neither cursor is kept after onLoadFinished.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }
}
