/*
 * Loads a customer's sales or return detail report for a date range through LoaderManager cursor
 * loaders. Each load method packs the start date, end date and customer id into a Bundle and
 * restarts its loader, 501 for sales and 502 for returns. onCreateLoader turns the Bundle into a
 * CursorLoader on the matching calculate URI, and onLoadFinished parses the cursor into fresh
 * report objects and hands them to the view. mLoaderManager and mActivity come from BasePresenter,
 * and both loaders are destroyed along with the view.
 */
package com.melvaren.app.presenter.impl;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.melvaren.app.callback.CustomReportView;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.ICustomAnalysisDetailPresenter;
import com.melvaren.lib.modcore.model.CustomCategoryReport;
import com.melvaren.lib.modcore.model.CustomCategoryReturnReport;
import com.melvaren.lib.modcore.model.CustomDetailReport;
import com.melvaren.lib.modcore.model.CustomProductReport;
import com.melvaren.lib.modcore.model.CustomProductReturnReport;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modservice.parser.CursorParser;
import com.melvaren.lib.modservice.provider.ProviderContract;

import java.util.ArrayList;

public class CustomAnalysisDetailPresenter
        extends BasePresenter
        implements ICustomAnalysisDetailPresenter, LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Bundle keys shared by the load methods and onCreateLoader.
     */
    public static final String KEY_CUSTOM_ID = "custom_id";

    public static final String KEY_START_DATE = "start_date";
    public static final String KEY_END_DATE = "end_date";

    /**
     * 视图
     */
    @Nullable
    private CustomReportView mView;

    /**
     * 详情报表
     */
    private CustomDetailReport mDetailReport;

    /**
     * 货单列表
     */
    private ArrayList<Manifest> mManifestList;

    /**
     * 分类统计
     */
    private ArrayList<CustomCategoryReport> mCategoryReportList;

    /**
     * 退货分类统计
     */
    private ArrayList<CustomCategoryReturnReport> mCategoryReturnReportList;

    /**
     * 商品统计
     */
    private ArrayList<CustomProductReport> mProductReportList;

    /**
     * 退货商品统计
     */
    private ArrayList<CustomProductReturnReport> mProductReturnReportList;

    public CustomAnalysisDetailPresenter(@NonNull CustomReportView view) {
        super(view);
        this.mView = view;
    }

    @Override
    public void loadCustomDetailReport(long startDate, long endDate, String customId) {

        // initLoader reuses an existing loader with the same id and ignores the new Bundle, so
        // destroying it first makes a changed date range or customer take effect.
        mLoaderManager.destroyLoader(501);

        Bundle bundle = new Bundle();
        bundle.putLong(KEY_START_DATE, startDate);
        bundle.putLong(KEY_END_DATE, endDate);
        bundle.putString(KEY_CUSTOM_ID, customId);
        mLoaderManager.initLoader(501, bundle, this);
    }

    @Override
    public void loadCustomReturnDetailReport(long startDate, long endDate, String customId) {

        // Same restart as the sales report, under the return loader's id, so either report can
        // reload without disturbing the other.
        mLoaderManager.destroyLoader(502);

        Bundle bundle = new Bundle();
        bundle.putLong(KEY_START_DATE, startDate);
        bundle.putLong(KEY_END_DATE, endDate);
        bundle.putString(KEY_CUSTOM_ID, customId);
        mLoaderManager.initLoader(502, bundle, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        CursorLoader loader = null;
        if (501 == id) {
            // The path is appended as text to the provider's base URI.
            Uri uri = Uri.parse(ProviderContract.Calculate.getBaseUri(mActivity.getPackageName()) + "calculate/customDetail");
            long startDate = bundle.getLong(KEY_START_DATE);
            long endDate = bundle.getLong(KEY_END_DATE);
            // A missing customer id becomes an empty string rather than null in the selection
            // arguments.
            String customId = bundle.getString(KEY_CUSTOM_ID, "");
            // The provider receives the arguments in the order start, end, id, for example start
            // 1000, end 2000 and id "c1" give {"1000", "2000", "c1"}, while the selection text
            // itself is just "time".
            String[] selectionArgs = new String[]{
                    String.valueOf(startDate),
                    String.valueOf(endDate),
                    customId
            };
            loader = new CursorLoader(
                    mActivity,
                    uri,
                    null,
                    "time",
                    selectionArgs,
                    null
            );
        } else if (502 == id) {
            // Same arguments as the sales loader, but against the return-detail path.
            Uri uri = Uri.parse(ProviderContract.Calculate.getBaseUri(mActivity.getPackageName()) + "calculate/customReturnDetail");
            long startDate = bundle.getLong(KEY_START_DATE);
            long endDate = bundle.getLong(KEY_END_DATE);
            String customId = bundle.getString(KEY_CUSTOM_ID, "");
            String[] selectionArgs = new String[]{
                    String.valueOf(startDate),
                    String.valueOf(endDate),
                    customId
            };

            loader = new CursorLoader(mActivity, uri, null, "time", selectionArgs, null);
        }
        // Any other id yields null.
        return loader;
    }

    @Override
    public void onDestroyView() {
        // Destroying the loaders before dropping the view stops any further onLoadFinished calls
        // for this presenter.
        mLoaderManager.destroyLoader(501);
        mLoaderManager.destroyLoader(502);
        mView = null;
        super.onDestroyView();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The loader id decides which parser and view method apply. mDetailReport and
        // mManifestList are shared by both cases, so whichever report finished last overwrites
        // them.
        switch (loader.getId()) {
            case 501: {
                // New objects are made on every delivery, so lists already handed to the view are
                // not refilled by a later cursor.
                mDetailReport = new CustomDetailReport();
                mManifestList = new ArrayList<>();
                mCategoryReportList = new ArrayList<>();
                mProductReportList = new ArrayList<>();
                CursorParser.fillCustomDetailReport(
                        data,
                        mDetailReport,
                        mManifestList,
                        mCategoryReportList,
                        mProductReportList
                );
                // The view may already have been cleared by onDestroyView, and then the parsed
                // data is kept only in the fields.
                if (mView != null) {
                    mView.showSalesReport(
                            mDetailReport,
                            mManifestList,
                            mCategoryReportList,
                            mProductReportList
                    );
                }
                break;
            }
            case 502: {
                mDetailReport = new CustomDetailReport();
                mManifestList = new ArrayList<>();
                mCategoryReturnReportList = new ArrayList<>();
                mProductReturnReportList = new ArrayList<>();
                CursorParser.fillCustomDetailReturnReport(
                        data,
                        mDetailReport,
                        mManifestList,
                        mCategoryReturnReportList,
                        mProductReturnReportList
                );

                if (mView != null) {
                    mView.showReturnReport(
                            mDetailReport,
                            mManifestList,
                            mCategoryReturnReportList,
                            mProductReturnReportList
                    );
                }

                break;
            }

        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
}
