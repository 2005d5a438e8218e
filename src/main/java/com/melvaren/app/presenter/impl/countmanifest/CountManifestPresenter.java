/*
 * Shows count manifests in two ways. queryOneCountManifest starts a CursorLoader for one manifest,
 * and onLoadFinished passes the first parsed row to the view. loadMoreCountManifest runs a
 * background task that queries the next page, using the size of the accumulated list as the
 * offset, and appends the result. When a new count manifest is added, the list is cleared and
 * paging restarts from zero. onDestroyView tears down the loader and the task before dropping the
 * view, and every callback checks the view for null.
 */
package com.melvaren.app.presenter.impl.countmanifest;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.melvaren.app.callback.countmanifest.CountManifestView;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.countmanifest.ICountManifestPresenter;
import com.melvaren.lib.modcore.model.CountManifest;
import com.melvaren.lib.modservice.parser.CursorParser;
import com.melvaren.lib.modservice.provider.ProviderContract;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 查看单个盘点单信息实现类
 */
public class CountManifestPresenter extends BasePresenter implements LoaderManager.LoaderCallbacks<Cursor>,
        ICountManifestPresenter {

    /**
     * Used to start and destroy the loader, and checked in the loader callbacks so that only this
     * loader's cursor is handled.
     */
    private static final int DEFAULT_LOADER_ID = 400;

    /**
     * Bundle key that carries the manifest id from queryOneCountManifest to onCreateLoader.
     */
    private static final String KEY_MANIFEST_ID = "manifestId";

    private CountManifestView mView;

    /**
     * Pages loaded so far. Its size is the offset of the next query, so clearing it makes the next
     * load start again at the first page.
     */
    private List<CountManifest> mCountManifestList;

    /**
     * Null when no page load is pending, because onPostExecute and the cancel paths reset it.
     */
    private LoadCountManifestTask mLoadCountManifestTask;

    public CountManifestPresenter(@NonNull CountManifestView view) {
        super(view);
        mView = view;
        mCountManifestList = new ArrayList<>();
    }

    private void destroyLoader() {
        mLoaderManager.destroyLoader(DEFAULT_LOADER_ID);
    }

    @Override
    public void loadMoreCountManifest() {
        // A call made while a task is running is ignored. For example, with 20 items loaded and a
        // task in flight, a second call does not request offset 20 again.
        if (mLoadCountManifestTask == null || mLoadCountManifestTask.getStatus() != AsyncTask.Status.RUNNING) {
            mLoadCountManifestTask = new LoadCountManifestTask();
            mLoadCountManifestTask.execute();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;

        if (DEFAULT_LOADER_ID == id) {
            Uri uri = ProviderContract.ManifestUris.getContentUri(mContext.getPackageName());
            // args must be non-null here, and queryOneCountManifest is what supplies it with the
            // manifest id.
            uri = Uri.withAppendedPath(uri, args.getString(KEY_MANIFEST_ID));
            loader = new CursorLoader(mContext, uri, null, null, null, null);
        }
        // Any other id gets a null loader.
        return loader;
    }

    @Override
    public void onDestroyView() {
        destroyLoader();

        if (mLoadCountManifestTask != null) {
            // A task cancelled with cancel(true) does not run onPostExecute, so no late page is
            // appended.
            mLoadCountManifestTask.cancel(true);
            mLoadCountManifestTask = null;
        }

        mView = null;
        super.onDestroyView();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (DEFAULT_LOADER_ID == loader.getId()) {
            List<CountManifest> countManifestList = CursorParser.getCountManifests(data);

            if (mView != null) {
                // An empty result is reported as null. Otherwise only the first row is used.
                if (countManifestList.isEmpty()) {
                    mView.onCountManifestLoaded(null);
                } else {
                    mView.onCountManifestLoaded(countManifestList.get(0));
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onLocalReceive(Intent intent) {
        String action = intent.getAction();

        if ("action.addCountManifestFinished".equalsIgnoreCase(action)) {
            if (mView != null) {
                mView.onEmpty();
            }

            // 重新加载盘点单列表
            if (mLoadCountManifestTask != null) {
                // Cancelling first lets the running-task guard in loadMoreCountManifest pass, and
                // stops a stale page from landing in the cleared list.
                mLoadCountManifestTask.cancel(true);
                mLoadCountManifestTask = null;
            }
            mCountManifestList.clear();
            loadMoreCountManifest();
        } else {
            super.onLocalReceive(intent);
        }
    }

    @Override
    public void queryOneCountManifest(String manifestId) {
        // initLoader reuses an existing loader with the same id and ignores the new args, so the
        // old loader is destroyed first to make the new manifest id take effect.
        destroyLoader();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_MANIFEST_ID, manifestId);
        mLoaderManager.initLoader(DEFAULT_LOADER_ID, bundle, this);
    }

    @Override
    public String[] registerLocalReceivers() {
        // Must match the action string checked in onLocalReceive.
        return new String[]{"action.addCountManifestFinished"};
    }

    private class LoadCountManifestTask extends AsyncTask<Void, Void, List<CountManifest>> {

        @Override
        protected List<CountManifest> doInBackground(Void... params) {
            List<CountManifest> countManifestList = new ArrayList<>();

            if (mContext != null) {
                Uri uri = ProviderContract.ManifestUris.getContentUri(mContext.getPackageName());
                // The page offset is the number of items already held. For example, 20 loaded
                // items give a URI ending in "/20".
                uri = Uri.withAppendedPath(uri, String.valueOf(mCountManifestList.size()));
                Cursor cursor = mContext.getContentResolver().query(uri, null, null, null, null);

                // A null cursor yields an empty page. The cursor is closed right after it is
                // parsed.
                if (cursor != null) {
                    countManifestList = CursorParser.getCountManifests(cursor);
                    cursor.close();
                }
            }

            return countManifestList;
        }

        @Override
        protected void onPostExecute(List<CountManifest> countManifestList) {
            super.onPostExecute(countManifestList);
            if (mView != null) {
                // The page is appended only while the view is attached. The view receives both the
                // full list and the new page, and an empty page adds nothing.
                mCountManifestList.addAll(countManifestList);
                mView.onCountManifestsLoaded(mCountManifestList, countManifestList);
            }

            // Clearing the reference lets the next loadMoreCountManifest call start a fresh task.
            mLoadCountManifestTask = null;
        }
    }
}
