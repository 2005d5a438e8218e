/*
 * Loads the BOM list for a set of item ids through a cursor loader, saves BOM lists through a
 * background insert, and reports both results to the view. queryBom packs the id string into a
 * Bundle and restarts loader 121. That loader's onCreateLoader turns the string into a
 * single-argument selection on the BOM URI, and onLoadFinished parses the cursor with
 * CursorParser. addOrUpdateBom converts the list to ContentValues and inserts it, and the returned
 * URI decides the message shown. onDestroyView drops the view and the loader, so later results are
 * not delivered.
 */
package com.melvaren.app.presenter.impl.product;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.melvaren.app.callback.product.ProductBomView;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.product.IProductBomPresenter;
import com.melvaren.lib.modcore.model.Bom;
import com.melvaren.lib.modservice.parser.ContentValuesConverter;
import com.melvaren.lib.modservice.parser.CursorParser;
import com.melvaren.lib.modservice.parser.SqlSelectionUtils;
import com.melvaren.lib.modservice.provider.ProviderContract;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Description:BOM列表界面的presenter实现类。
 */

public class ProductBomPresenter extends BasePresenter implements LoaderManager.LoaderCallbacks<Cursor>, IProductBomPresenter {

    private static final String EXTRA_QUERY_ITEMES = "queryItems";

    private ProductBomView mView;

    private AddOrUpdateBomTask mAddOrUpdateTask;

    public ProductBomPresenter(@NonNull ProductBomView view) {
        super(view);
        mView = view;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader cursorLoader = null;

        if (id == 121) {
            String packageName = mContext.getPackageName();
            Uri uri = ProviderContract.ProductUriProvider.getBomUri(packageName);

            // queryBom is the only caller of initLoader for this id and always supplies the
            // bundle; a missing key falls back to an empty string, which is still bound as the one
            // selection argument.
            String queryItemIdsString = args.getString(EXTRA_QUERY_ITEMES, "");

            String[] queryItems = {queryItemIdsString};

            String queryClause = SqlSelectionUtils.buildPlaceholderClause(new String[]{"queryItemIds"});
            cursorLoader = new CursorLoader(mContext, uri, null, queryClause, queryItems, null);
        }

        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        int loaderId = loader.getId();
        if (loaderId == 121) {
            List<Bom> result = CursorParser.getBoms(data);
            if (mView != null) {
                mView.showBoms(result);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void queryBom(String queryItems) {
        // Destroying before initLoader forces a new loader so the new bundle is used; initLoader
        // on an existing id would ignore the new arguments.
        mLoaderManager.destroyLoader(121);

        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_QUERY_ITEMES, queryItems);
        mLoaderManager.initLoader(121, bundle, this);
    }

    @Override
    public void onDestroyView() {
        mView = null;
        destroyLoader();
        super.onDestroyView();
    }
    private void destroyLoader() {
        if (mLoaderManager != null) {
            mLoaderManager.destroyLoader(121);
        }
    }

    @Override
    public void addOrUpdateBom(List<Bom> boms) {
        // Saves requested while an insert is running are ignored rather than queued.
        if (mAddOrUpdateTask == null || mAddOrUpdateTask.getStatus() != AsyncTask.Status.RUNNING) {
            mAddOrUpdateTask = new AddOrUpdateBomTask(mContext, boms);
            mAddOrUpdateTask.execute();
        }
    }

    private class AddOrUpdateBomTask extends AsyncTask<Void, Void, Uri> {

        /**
         * Because the context is held weakly, a collected context makes doInBackground return
         * null, which is reported as a save failure.
         */
        WeakReference<Context> mContextWeakReference;
        private List<Bom> mBomList;

        public AddOrUpdateBomTask(Context context, List<Bom> bomList) {
            mContextWeakReference = new WeakReference<>(context);
            mBomList = bomList;
        }

        @Override
        protected Uri doInBackground(Void... params) {
            Context context = mContextWeakReference.get();
            Uri saveUri = null;
            if (context != null) {
                ContentResolver resolver = context.getContentResolver();
                String packageName = context.getPackageName();
                Uri uri = ProviderContract.ProductUriProvider.getBomUri(packageName);
                saveUri = uri;
                // A null list skips the insert and returns the base BOM URI, so it is reported as
                // success.
                if (mBomList != null) {
                    ContentValues bomValues = ContentValuesConverter.bomsToValues(mBomList);
                    saveUri = resolver.insert(uri, bomValues);
                }
            }
            return saveUri;
        }

        @Override
        protected void onPostExecute(Uri uri) {
            // Clearing the field here lets the next save start at once.
            mAddOrUpdateTask = null;
            // An empty message signals success; only a null URI produces the failure text.
            String saveResult = "";
            if (uri == null) {
                saveResult = "保存失败";
            }
            if (mView != null) {
                mView.showSaveResult(saveResult);
            }
        }
    }
}
