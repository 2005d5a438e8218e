/*
 * Reads and edits book settings. A cursor loader with id 104 loads the book record, caches it in
 * mBookInfo and shows it. Three AsyncTasks query or update the auto-handle-order flag and the
 * negative-inventory flag through the content provider. All three tasks share the single mTask
 * field, so while any one is running, a request to start another is silently dropped.
 * updateNegativeInventorySetting needs the book to have loaded first, because it rewrites the
 * whole cached BookInfo. Each task reports to the view in onPostExecute only if the view is still
 * attached.
 */
package com.melvaren.app.presenter.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.melvaren.app.callback.BaseView;
import com.melvaren.app.callback.BookEditView;
import com.melvaren.app.presenter.IBookSettingsPresenter;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.lib.modcore.model.BookInfo;
import com.melvaren.lib.modservice.parser.ContentValuesConverter;
import com.melvaren.lib.modservice.parser.CursorParser;
import com.melvaren.lib.modservice.provider.ProviderContract;

/**
 * 描述:账本设置的presenter实现
 */
public class BookSettingsPresenter extends BasePresenter implements LoaderManager.LoaderCallbacks<Cursor>,
        IBookSettingsPresenter {

    /**
     * Null when the supplied view is not a BookEditView, and cleared in onDestroyView.
     */
    private BookEditView mSettingsView;

    /**
     * Last book record delivered by the loader; null until the first load finishes, and modified
     * in place by updateNegativeInventorySetting.
     */
    private BookInfo mBookInfo;

    /**
     * Shared by all three settings tasks; its RUNNING status is the only guard against overlapping
     * provider calls.
     */
    private AsyncTask<Void, Void, String> mTask;

    public BookSettingsPresenter(@NonNull BaseView baseView) {
        super(baseView);
        if (baseView instanceof BookEditView) {
            mSettingsView = (BookEditView) baseView;
        }
    }

    private void destroyLoader() {
        mLoaderManager.destroyLoader(104);
    }

    @Override
    public void loadInventorySettings() {
        // The loader is not destroyed first, so a repeat call reuses loader 104 and its last
        // result instead of querying again.
        mLoaderManager.initLoader(104, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri uri = ProviderContract.BookProviderUris.getBookUri(mContext.getPackageName());
        return new CursorLoader(mContext, uri, null, null, null, null);
    }

    @Override
    public void onDestroyView() {
        destroyLoader();
        mSettingsView = null;
        super.onDestroyView();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (104 == loader.getId()) {
            // Cached even when no view is attached, so a later negative-inventory update still has
            // a full record to write.
            mBookInfo = CursorParser.getBookInfo(data);

            if (mSettingsView != null) {
                mSettingsView.showBookDetails(mBookInfo);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void queryAutoHandleOrderSettings() {
        // Returns without notice while any settings task is RUNNING, including one of the update
        // tasks; a finished task does not block.
        if (mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }

        mTask = new AsyncTask<Void, Void, String>() {

            // Written on the background thread and read in onPostExecute; it stays false when the
            // query returns no cursor, so saving is then disabled.
            boolean status = false;

            @Override
            protected String doInBackground(Void... params) {

                String errorHint = null;
                // Targets the settings/autoHandleOrder sub-path of the book URI.
                Uri uri = ProviderContract.BookProviderUris.getBookTargetUri(mContext.getPackageName(),
                        "settings/autoHandleOrder");

                Cursor cursor = mContext.getContentResolver().query(uri, null, null, null, null);
                if (cursor == null) {
                    errorHint = "获取自动接单状态失败";
                } else {
                    // The first column of the first row is read as text: "true" in any letter case
                    // gives true, and any other value, null included, gives false.
                    cursor.moveToFirst();
                    status = Boolean.parseBoolean(cursor.getString(0));

                    cursor.close();
                }

                // onPostExecute uses only status, not this hint.
                return errorHint;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                if (mSettingsView != null) {
                    mSettingsView.setSaveEnabled(status);
                }
            }
        };
        mTask.execute();
    }

    @Override
    public void updateAutoHandleOrderSettings(final boolean status) {
        if (mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }

        mTask = new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                String errorHint = null;
                ContentValues values = new ContentValues();
                // Stored as a boolean under the settings_auto_handle_order column.
                values.put("settings_auto_handle_order", status);
                Uri uri = ProviderContract.BookProviderUris.getBookTargetUri(mContext.getPackageName(),
                        "settings/autoHandleOrder");
                int updatedRows = mContext.getContentResolver().update(uri, values, null, null);
                // Only a negative row count counts as failure; zero updated rows returns null,
                // which the view receives as no error.
                if (updatedRows < 0) {
                    errorHint = "更新自动接单状态失败";
                }

                return errorHint;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (mSettingsView != null) {
                    // Receives the failure hint, or null after a successful update.
                    mSettingsView.showBookNameError(result);
                }
            }
        };
        mTask.execute();
    }

    @Override
    public void updateNegativeInventorySetting(final boolean enableNegativeInventory) {
        // Ignored before the book has loaded, because the whole cached record is needed to build
        // the update values.
        if (mBookInfo == null || (mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING)) {
            return;
        }
        mTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String errorHint = null;
                // The cached record is changed on the background thread before the write, so it
                // keeps the new flag even if the update fails.
                mBookInfo.enableNegativeInventory = enableNegativeInventory;
                // The whole record is converted and written, not only the changed flag.
                ContentValues values = ContentValuesConverter.bookInfoToValues(mBookInfo);
                Uri uri = ProviderContract.BookProviderUris.getBookUri(mContext.getPackageName());
                int updatedRows = mContext.getContentResolver().update(uri, values, null, null);
                if (updatedRows < 0) {
                    errorHint = "设置负库存状态失败";
                }
                return errorHint;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (mSettingsView != null) {
                    mSettingsView.showBookNameError(result);
                }
            }
        };
        mTask.execute();
    }

}
