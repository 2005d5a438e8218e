/*
 * Loads the single book record from the app's book content provider with a cursor loader, tells
 * the view whether a type can be chosen, and writes the chosen type back on a background
 * AsyncTask. loadBookInfoData must finish before updateBookInfo, because the update changes the
 * BookInfo parsed in onLoadFinished. The loader callback and the update task share that record in
 * mBookInfo. onDestroyView cancels the task and destroys the loader.
 */
package com.melvaren.app.presenter.impl.guidepage;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.melvaren.app.callback.BaseView;
import com.melvaren.app.callback.guidepage.ChooseTypeView;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.guidepage.IChooseTypePresenter;
import com.melvaren.lib.modcore.model.BookInfo;
import com.melvaren.lib.modservice.parser.ContentValuesConverter;
import com.melvaren.lib.modservice.parser.CursorParser;
import com.melvaren.lib.modservice.provider.ProviderContract.BookProviderUris;
import com.netease.nim.uikit.R;

/**
 * Description: <选择店铺类型>
 */
public class ChooseTypePresenter extends BasePresenter implements LoaderManager.LoaderCallbacks<Cursor>, IChooseTypePresenter {

    /**
     * Only this id creates a loader in onCreateLoader; any other id gets null. The same id is used
     * to destroy the loader on teardown.
     */
    private static final int LOAD_ID_BOOK_INFO = 0;

    private BookInfo mBookInfo;
    private BookInfoUpdateTask mBookInfoUpdateTask;
    private LoaderManager mSupportLoaderManager;
    private ChooseTypeView mChooseTypeView;

    /**
     * The view is kept only when it implements ChooseTypeView; otherwise mChooseTypeView stays
     * null and every view callback below is skipped.
     */
    public ChooseTypePresenter(@NonNull BaseView baseView) {
        super(baseView);
        if (baseView instanceof ChooseTypeView) {
            mChooseTypeView = (ChooseTypeView) baseView;
        }
    }

    @Override
    public void loadBookInfoData() {

        // initLoader reuses an existing loader with the same id, so a repeated call reconnects to
        // the running query instead of starting another.
        mSupportLoaderManager = mActivity.getSupportLoaderManager();

        if (mSupportLoaderManager != null) {

            if (mChooseTypeView != null) {
                mChooseTypeView.showLoading(mContext.getString(R.string.loading));
            }
            mSupportLoaderManager.initLoader(LOAD_ID_BOOK_INFO, null, this);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;
        if (id == LOAD_ID_BOOK_INFO) {
            // A null projection, selection and sort order query all columns of every row at the
            // book URI built from the package name.
            Uri uri = BookProviderUris.getBookUri(mContext.getPackageName());
            loader = new CursorLoader(mContext, uri, null, null, null, null);
        }
        return loader;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Passing true allows the background thread to be interrupted. Clearing the reference lets
        // a later updateBookInfo start a new task.
        if (mBookInfoUpdateTask != null) {
            mBookInfoUpdateTask.cancel(true);
            mBookInfoUpdateTask = null;
        }

        if (mSupportLoaderManager != null) {
            mSupportLoaderManager.destroyLoader(LOAD_ID_BOOK_INFO);
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (mChooseTypeView != null) {
            mChooseTypeView.hideLoading();
        }
        int loaderId = loader.getId();
        // A null cursor leaves mBookInfo as it was, so the view state below then reflects an
        // earlier load, or null if there was none.
        if (loaderId == LOAD_ID_BOOK_INFO && data != null) {
            mBookInfo = CursorParser.getBookInfo(data);
        }
        // Actions are enabled only when the parser produced a record; a null result keeps them
        // disabled.
        if (mChooseTypeView != null) {
            // 判断是否可进行操作
            mChooseTypeView.updateViewState(mBookInfo != null);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void updateBookInfo(String bookType) {
        if (mChooseTypeView != null) {
            if (!TextUtils.isEmpty(bookType)) {
                mBookInfo.setBookType(bookType);

                // A new task starts when there is none or the previous one is pending or finished.
                // A call during a RUNNING update still sets the type on mBookInfo but starts no
                // second write.
                if (mBookInfoUpdateTask == null || mBookInfoUpdateTask.getStatus() != AsyncTask.Status.RUNNING) {
                    mBookInfoUpdateTask = new BookInfoUpdateTask();
                    mBookInfoUpdateTask.execute();
                }
            } else {
                // An empty or null type hides any loading indicator and shows an error instead of
                // writing.
                mChooseTypeView.hideLoading();
                mChooseTypeView.showError("请选择店铺类型");
            }
        }
    }

    /**
     * The inner task reads the presenter's mBookInfo and mContext, which is why onDestroyView
     * cancels it.
     */
    class BookInfoUpdateTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mChooseTypeView != null) {
                mChooseTypeView.showLoading("正在更新");
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            ContentValues values = ContentValuesConverter.bookInfoToValues(mBookInfo);
            Uri uri = BookProviderUris.getBookUri(mContext.getPackageName());

            // A null where clause targets every row at the URI. Success means exactly one row
            // changed, so zero rows or several rows both report failure.
            int updatedRows = mContext.getContentResolver().update(uri, values, null, null);
            return updatedRows == 1;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // After cancel, AsyncTask calls onCancelled instead of onPostExecute, so a torn-down
            // view receives no result.
            if (mChooseTypeView != null) {
                mChooseTypeView.hideLoading();
                if (aBoolean) {
                    mChooseTypeView.onUpdateSucceeded();
                } else {
                    mChooseTypeView.showError("更新失败");
                }
            }
        }
    }
}
