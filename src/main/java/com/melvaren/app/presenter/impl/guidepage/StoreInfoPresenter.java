/*
 * Drives the store information step in four parts. It loads the book record through a cursor
 * loader to show its store type, gets one location fix to fill in an address, and saves the edited
 * store name and address to the book content provider on a background AsyncTask.
 * requestLocationPermission asks for coarse and fine location. tryToGetLocation either requests a
 * fix directly or first sends the user to the system location settings. onLoadFinished fills
 * mBookInfo, and the update task changes and writes that record, so loadBookData should complete
 * before updateBookInfo. onDestroyView releases the location listener, cancels the task and
 * destroys the loader.
 */
package com.melvaren.app.presenter.impl.guidepage;

import android.Manifest;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.melvaren.app.callback.BaseView;
import com.melvaren.app.callback.guidepage.StoreInfoView;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.guidepage.IStoreInfoPresenter;
import com.melvaren.app.util.DialogUtils;
import com.melvaren.app.util.IntentUtils;
import com.melvaren.app.util.LocationUtils;
import com.melvaren.lib.modcore.model.BookInfo;
import com.melvaren.lib.modservice.parser.ContentValuesConverter;
import com.melvaren.lib.modservice.parser.CursorParser;
import com.melvaren.lib.modservice.provider.ProviderContract.BookProviderUris;
import com.netease.nim.uikit.R;

public class StoreInfoPresenter extends BasePresenter implements LoaderManager.LoaderCallbacks<Cursor>, AMapLocationListener, IStoreInfoPresenter {
    //地理位置权限请求码
    private static final int REQUEST_CODE_LOCATION_PERMISSION = 0x00;
    /**
     * 跳转到系统定位服务设置界面的请求码
     */
    private static final int REQUEST_CODE_LOCATION_SETTING = 0x01;
    /**
     * 账簿数据查询的查询 Id
     */
    private static final int LOAD_ID_BOOK_INFO = 0;

    private BookInfo mBookInfo;

    private BookInfoUpdateTask mBookInfoUpdateTask;
    private LoaderManager mSupportLoaderManager;

    private StoreInfoView mStoreInfoView;

    /**
     * The view is kept only when it implements StoreInfoView; otherwise mStoreInfoView stays null
     * and every view callback is skipped.
     */
    public StoreInfoPresenter(@NonNull BaseView baseView) {
        super(baseView);
        if (baseView instanceof StoreInfoView) {
            mStoreInfoView = (StoreInfoView) baseView;
        }
    }

    @Override
    public void loadBookData() {

        // The loader manager is looked up once and cached. If mActivity is null, no loader starts
        // and no loading indicator is shown.
        if (mSupportLoaderManager == null && mActivity != null) {
            mSupportLoaderManager = mActivity.getSupportLoaderManager();
        }

        if (mSupportLoaderManager != null) {
            if (mStoreInfoView != null) {
                mStoreInfoView.showLoading(mContext.getResources().getString(R.string.loading));
            }
            mSupportLoaderManager.initLoader(LOAD_ID_BOOK_INFO, null, this);
        }
    }

    @Override
    public String[] registerLocalReceivers() {
        // An empty array requests no local broadcast actions, so onLocalReceive has nothing to
        // handle.
        return new String[0];
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;
        if (id == LOAD_ID_BOOK_INFO) {
            // Null projection, selection and sort order query all columns of every row at the
            // package's book URI.
            Uri uri = BookProviderUris.getBookUri(mContext.getPackageName());
            loader = new CursorLoader(mContext, uri, null, null, null, null);
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        int loaderId = loader.getId();

        if (mStoreInfoView != null) {
            mStoreInfoView.hideLoading();
        }

        // The store type is shown only when a non-null cursor parses into a record. Otherwise the
        // earlier mBookInfo, possibly null, is kept.
        if (loaderId == LOAD_ID_BOOK_INFO && data != null) {
            mBookInfo = CursorParser.getBookInfo(data);
            if (mBookInfo != null && mStoreInfoView != null) {
                mStoreInfoView.showStoreType(mBookInfo.getBookType());
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Releasing before handling the fix makes this a one-shot listener; a new address needs
        // another tryToGetLocation call.
        LocationUtils.releaseLocation(this);
        if (aMapLocation != null) {

            // Province, city and district are joined with no separator, so parts A, B and C give
            // ABC.
            String bookAddress = aMapLocation.getProvince();
            bookAddress = bookAddress.concat(aMapLocation.getCity());
            bookAddress = bookAddress.concat(aMapLocation.getDistrict());
            double longitude = aMapLocation.getLongitude();
            double latitude = aMapLocation.getLatitude();

            // hideLoading for the indicator shown in tryToGetLocation is reached only when the fix
            // is non-null.
            if (mStoreInfoView != null) {
                mStoreInfoView.onAddressLoaded(bookAddress, latitude, longitude);
                mStoreInfoView.hideLoading();
            }
        }
    }

    @Override
    public void onLocalReceive(Intent intent) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Releasing here also covers the view going away before any fix arrives.
        LocationUtils.releaseLocation(this);

        if (mBookInfoUpdateTask != null) {
            mBookInfoUpdateTask.cancel(true);
            mBookInfoUpdateTask = null;
        }

        if (mSupportLoaderManager != null) {
            mSupportLoaderManager.destroyLoader(LOAD_ID_BOOK_INFO);
        }
    }

    /**
     * 检验地理位置权限，在必要时请求
     */
    @Override
    public void requestLocationPermission() {

        // 检查地理位置权限
        if (mContext.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Nothing happens when coarse location is already granted. If the system says a
            // rationale should be shown, the view's exit dialog appears instead of a second
            // request. Otherwise coarse and fine location are requested together under one request
            // code.
            if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                if (mStoreInfoView != null) {
                    mStoreInfoView.showExitDialog();
                }
            } else {
                ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE_LOCATION_PERMISSION);
            }
        }
    }

    @Override
    public void tryToGetLocation() {
        // The default path checks whether the location service is on before requesting a fix.
        tryToGetLocation(true);
    }

    @Override
    public void tryToGetLocation(boolean showDialog) {
        if (mStoreInfoView != null) {
            mStoreInfoView.showLoading("正在获取位置");
        }
        // With showDialog false the service check is skipped and a fix is requested at once.
        if (showDialog) {
            boolean locationServiceEnabled = LocationUtils.isLocationServiceEnabled(mContext);

            if (locationServiceEnabled) {
                LocationUtils.requestSingleLocation(mContext, this);
            } else {
                // While the service is off, the dialog's button opens the system location settings
                // for a result under REQUEST_CODE_LOCATION_SETTING. The loading indicator shown
                // above stays up meanwhile.
                DialogUtils.showMessageWithListener(mContext, "", "请打开定位服务", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent locationSettingsIntent = IntentUtils.getLocationSettingsIntent();
                        mActivity.startActivityForResult(locationSettingsIntent, REQUEST_CODE_LOCATION_SETTING);
                        dialog.dismiss();
                    }
                });
            }
        } else {
            LocationUtils.requestSingleLocation(mContext, this);
        }
    }

    @Override
    public void updateBookInfo() {
        // Calls made while an update is RUNNING are ignored. A pending or finished task is
        // replaced by a new one.
        if (mBookInfoUpdateTask == null || mBookInfoUpdateTask.getStatus() != AsyncTask.Status.RUNNING) {
            mBookInfoUpdateTask = new BookInfoUpdateTask();
            mBookInfoUpdateTask.execute();
        }
    }

    /**
     * The inner task shares mBookInfo and mContext with the presenter, so onDestroyView cancels
     * it.
     */
    class BookInfoUpdateTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mStoreInfoView != null) {
                mStoreInfoView.showLoading("正在更新");

                // Name and address are read from the view in onPreExecute, on the main thread
                // before doInBackground runs. They are copied into mBookInfo only when a record
                // has been loaded.
                String bookAddress = mStoreInfoView.getAddress();
                String bookName = mStoreInfoView.getStoreName();
                if (mBookInfo != null) {
                    mBookInfo.setBookAddress(bookAddress);
                    mBookInfo.setBookName(bookName);
                }
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            ContentValues values = ContentValuesConverter.bookInfoToValues(mBookInfo);
            Uri uri = BookProviderUris.getBookUri(mContext.getPackageName());

            // A null where clause targets every row at the URI. Only exactly one changed row
            // counts as success, so zero or several rows report failure.
            int updatedRows = mContext.getContentResolver().update(uri, values, null, null);
            return updatedRows == 1;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // A cancelled task gets onCancelled instead of this callback, so no result reaches a
            // destroyed view.
            super.onPostExecute(aBoolean);
            if (mStoreInfoView != null) {
                mStoreInfoView.hideLoading();
                if (aBoolean) {
                    mStoreInfoView.onSubmitSuccess();
                } else {
                    mStoreInfoView.showError("更新失败");
                }
            }
        }
    }
}
