/*
 * Drives a manifest detail screen: it loads book info and one manifest through two cursor loaders,
 * passes the parsed results to the BookDetailView, and fills in missing SKU option values on the
 * manifest's transactions in background tasks. Loader callbacks come back to this presenter, which
 * tells them apart by loader id, and the manifest id reaches the loader through a Bundle. Two task
 * fields let a per-view SKU fill and a print-preparation fill run on their own. onDestroyView
 * tears down both loaders and cancels any running task.
 */
package com.melvaren.app.presenter.impl;

import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.melvaren.app.callback.BookDetailView;
import com.melvaren.app.presenter.IManifestDetailPresenter;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.lib.modcore.ManifestService;
import com.melvaren.lib.modcore.SKUService;
import com.melvaren.lib.modcore.model.BookInfo;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.ProductSKU;
import com.melvaren.lib.modcore.model.SKUValue;
import com.melvaren.lib.modservice.parser.CursorParser;
import com.melvaren.lib.modservice.provider.ProviderContract;
import com.melvaren.useragent.ServiceAgent;
import com.melvaren.useragent.UserManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述：单据详情presenter
 * <p/>
 */
public class ManifestDetailPresenter extends BasePresenter implements LoaderManager.LoaderCallbacks<Cursor>, IManifestDetailPresenter {
    /**
     * Bundle key that carries the manifest id from loadManifest and reloadManifest to
     * onCreateLoader.
     */
    private static final String EXTRA_KEY_MANIFEST_DETAIL = "extra_key_manifest_detail";
    /**
     * onCreateLoader and onLoadFinished branch on these ids, so they must stay distinct.
     */
    private static final int LOADER_ID_BOOK_INFO = 104;
    private static final int LOADER_ID_MANIFEST_DETAIL = 112;

    /**
     * Set when a load-all task finishes. After that, loadDetailSku does nothing and
     * preparePrintData only calls showSaveFailure. Nothing in this class resets it.
     */
    private boolean mHasLoadAllSku = false;
    private final BookDetailView mView;
    /**
     * Task started by loadDetailSku, replaced on each call.
     */
    private LoadSkuDetailTask mSkuTask;
    /**
     * Task started by preparePrintData, built with isLoadAll true.
     */
    private LoadSkuDetailTask mLoadAllSkuTask;

    public ManifestDetailPresenter(@NonNull BookDetailView view) {
        super(view);
        this.mView = view;
    }

    protected ManifestService getManifestService() {
        // A null current user gives a null service.
        ServiceAgent currentUser = UserManager.getInstance(mContext).getCurrentUser();
        return currentUser == null ? null : currentUser.getServiceManager().getManifestService();
    }

    @Override
    public boolean isManifestPayByOnline(String manifestUUID, int manifestType) {
        return getManifestService().isPaidOnline(manifestUUID, manifestType);
    }

    @Override
    public void loadBookInfo() {
        // initLoader reuses an existing loader with this id, so a repeat call delivers the loaded
        // cursor again instead of querying anew.
        mLoaderManager.initLoader(LOADER_ID_BOOK_INFO, null, this);
    }

    @Override
    public void loadDetailSku(List<Manifest.ManifestTransaction> list) {
        if (mHasLoadAllSku) {
            return;
        }
        // cancel(false) does not interrupt. The old task stops at its next isCancelled check
        // between transactions, so it can overlap briefly with the new one. Its onPostExecute is
        // not run.
        if (mSkuTask != null && mSkuTask.getStatus() == AsyncTask.Status.RUNNING) {
            mSkuTask.cancel(false);
        }

        mSkuTask = new LoadSkuDetailTask(list);
        mSkuTask.execute();
    }

    @Override
    public void loadManifest(String manifestId) {
        Bundle args = new Bundle();
        args.putString(EXTRA_KEY_MANIFEST_DETAIL, manifestId);
        // Because initLoader keeps an existing loader, a second call with a different id does not
        // switch manifests. reloadManifest uses restartLoader for that.
        mLoaderManager.initLoader(LOADER_ID_MANIFEST_DETAIL, args, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Stays null, meaning no loader, for an unknown id, for null args, or for an empty
        // manifest id.
        CursorLoader loader = null;
        if (id == LOADER_ID_BOOK_INFO) {
            Uri uri = ProviderContract.BookProviderUris.getContentUri(mContext.getPackageName());
            loader = new CursorLoader(
                    mContext,
                    uri,
                    null,
                    null,
                    null,
                    null
            );
        } else if (id == LOADER_ID_MANIFEST_DETAIL && args != null) {
            String manifestId = args.getString(EXTRA_KEY_MANIFEST_DETAIL);
            if (!TextUtils.isEmpty(manifestId)) {
                // The manifest id is appended as the last path segment of the detail base URI.
                Uri detailUri = Uri.withAppendedPath(
                        ProviderContract.ManifestUris.getDetailUri(mActivity.getPackageName()),
                        manifestId
                );
                loader = new CursorLoader(
                        mContext,
                        detailUri,
                        null,
                        null,
                        null,
                        null
                );
            }
        }
        return loader;
    }

    @Override
    public void onDestroyView() {
        if (mLoaderManager != null) {
            mLoaderManager.destroyLoader(LOADER_ID_BOOK_INFO);
            mLoaderManager.destroyLoader(LOADER_ID_MANIFEST_DETAIL);
        }
        // Cancelled tasks skip onPostExecute, so a task that finishes after this point does not
        // call back into the view.
        if (mSkuTask != null && mSkuTask.getStatus() == AsyncTask.Status.RUNNING) {
            mSkuTask.cancel(false);
        }

        if (mLoadAllSkuTask != null && mLoadAllSkuTask.getStatus() == AsyncTask.Status.RUNNING) {
            mLoadAllSkuTask.cancel(false);
        }
        super.onDestroyView();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        int id = loader.getId();
        if (id == LOADER_ID_BOOK_INFO) {
            if (mView != null) {
                BookInfo bookInfo = CursorParser.getBookInfo(data);
                mView.showBookInfo(bookInfo);
            }
        } else if (id == LOADER_ID_MANIFEST_DETAIL) {
            if (mView != null) {
                List<Manifest> manifests = CursorParser.getManifests(data);
                // Zero rows or several rows only refresh the view. Exactly one row is shown as the
                // manifest.
                if (manifests.size() != 1) {
                    mView.refreshView();
                } else {
                    mView.showManifest(manifests.get(0));
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void preparePrintData(Manifest manifest) {
        if (mHasLoadAllSku) {
            mView.showSaveFailure();
            return;
        }

        // A print-preparation task that is still running is left alone rather than restarted, so
        // repeated calls start at most one at a time.
        if (mLoadAllSkuTask != null && mLoadAllSkuTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }

        // Arrays.asList wraps the array without copying it. The task sets values on the same
        // transaction objects, so the passed manifest receives them.
        mLoadAllSkuTask = new LoadSkuDetailTask(Arrays.asList(manifest.getManifestTransactions()), true);
        mLoadAllSkuTask.execute();
    }

    @Override
    public void reloadManifest(String manifestId) {
        Bundle args = new Bundle();
        args.putString(EXTRA_KEY_MANIFEST_DETAIL, manifestId);
        // restartLoader discards the old loader and builds a new one with these args, which forces
        // a fresh query.
        mLoaderManager.restartLoader(LOADER_ID_MANIFEST_DETAIL, args, this);
    }

    /**
     * Fills empty SKU values on each transaction in place, off the UI thread.
     */
    private class LoadSkuDetailTask extends AsyncTask<Void, Void, Void> {

        private List<Manifest.ManifestTransaction> mTransactionList;
        /**
         * Keyed by SKU id, and held per task, so lookups are not shared between tasks.
         */
        private Map<String, SKUValue[]> skuCache = new HashMap<>();

        private boolean isLoadAll = false;

        public LoadSkuDetailTask(List<Manifest.ManifestTransaction> list) {
            this(list, false);
        }

        public LoadSkuDetailTask(List<Manifest.ManifestTransaction> list, boolean loadAll) {
            mTransactionList = list;
            isLoadAll = loadAll;
        }

        @Override
        protected Void doInBackground(Void... params) {

            ServiceAgent agent = UserManager.getInstance(mContext).getCurrentUser();
            SKUService service = agent.getServiceManager().getSKUService();

            // Cancellation is checked before each transaction, so a cancelled task stops between
            // lookups, not during one.
            for (Manifest.ManifestTransaction transaction : mTransactionList) {
                if (isCancelled()) {
                    break;
                }

                SKUValue[] optionValues = transaction.getSkuValues();
                // Only null or empty values are looked up, and existing values are kept. For
                // example, three transactions with the same SKU id and no values cost one
                // getProductSKU call, and the other two come from the cache.
                if (optionValues == null || optionValues.length <= 0) {
                    String skuId = transaction.getProductSKUUUID();
                    if (skuCache.containsKey(skuId)) {
                        transaction.setSkuValues(skuCache.get(skuId));
                    } else {
                        ProductSKU productSKU = service.getProductSKU(skuId);
                        // A null product leaves the transaction unchanged and is not cached, so a
                        // later transaction with the same id queries the service again.
                        if (productSKU != null) {
                            transaction.setSkuValues(productSKU.getSkuValues());
                            skuCache.put(skuId, productSKU.getSkuValues());
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the UI thread after doInBackground. Only a load-all task sets
            // mHasLoadAllSku.
            if (isLoadAll) {
                mHasLoadAllSku = true;
                mView.showSaveFailure();
            }
            mView.showSaveSuccess();
        }
    }


}
