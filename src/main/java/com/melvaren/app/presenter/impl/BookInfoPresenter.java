/*
 * Loads the book record from the content provider through a cursor loader with id 104, passes the
 * parsed BookInfo to the attached view, and writes edits back with a content resolver update on
 * the same book URI. Loading starts with loadBookInfo, and the result is handled in the protected
 * onLoadFinished(int, Cursor) override instead of the LoaderCallbacks signature. isOwner reports
 * the inverse of the staff flag.
 */
package com.melvaren.app.presenter.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.melvaren.app.callback.BaseView;
import com.melvaren.app.callback.BookInfoView;
import com.melvaren.app.presenter.IBookInfoPresenter;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.lib.modcore.model.BookInfo;
import com.melvaren.lib.modservice.parser.ContentValuesConverter;
import com.melvaren.lib.modservice.parser.CursorParser;
import com.melvaren.lib.modservice.provider.ProviderContract;
import com.melvaren.useragent.PermissionManager;

/**
 * 描述:账本信息的presenter实现
 */
public class BookInfoPresenter extends BasePresenter implements LoaderManager.LoaderCallbacks<Cursor>,
        IBookInfoPresenter {

    /**
     * Set only when the supplied view also implements BookInfoView and cleared in onDestroyView,
     * so every use must check it for null.
     */
    private BookInfoView mBookInfoView;

    public BookInfoPresenter(@NonNull BaseView baseView) {
        super(baseView);
        if (baseView instanceof BookInfoView) {
            mBookInfoView = (BookInfoView) baseView;
        }
    }

    private void destroyLoader() {
        mLoaderManager.destroyLoader(104);
    }

    @Override
    public boolean isOwner() {
        // A user counts as owner exactly when PermissionManager does not report staff.
        return !PermissionManager.isStaff();
    }

    @Override
    public void loadBookInfo() {
        // Uses the same id 104 that onLoadFinished and destroyLoader check; onCreateLoader ignores
        // the id and always builds the book query.
        initLoader(104);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri uri = ProviderContract.BookProviderUris.getBookUri(mContext.getPackageName());
        // Null projection, selection and sort order request every column and row the book URI
        // returns.
        return new CursorLoader(mContext, uri, null, null, null, null);
    }

    @Override
    public void onDestroyView() {
        // The loader is destroyed before the view reference is dropped, so no result is delivered
        // after the view detaches.
        destroyLoader();
        mBookInfoView = null;
        super.onDestroyView();
    }

    @Override
    protected void onLoadFinished(int loaderId, Cursor cursor) {
        // Results from any other loader id are ignored.
        if (104 == loaderId) {
            BookInfo bookInfo = CursorParser.getBookInfo(cursor);
            if (mBookInfoView != null) {
                mBookInfoView.showBookInfo(bookInfo);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void updateBookInfo(BookInfo bookInfo) {
        ContentValues values = ContentValuesConverter.bookInfoToValues(bookInfo);
        Uri uri = ProviderContract.BookProviderUris.getBookUri(mContext.getPackageName());
        // The update runs on the calling thread and its row count is discarded, so the view is not
        // told the outcome here.
        mContext.getContentResolver().update(uri, values, null, null);
    }
}
