/*
 * Loads an inventory report for one warehouse through a CursorLoader and shows a chart of the
 * category totals. Products with positive stock and all category reports are kept so that
 * selectItem and preparePrintData can later filter products by the chosen category's name. Both
 * filtering methods need a loaded report, because they read the saved lists directly.
 */
package com.melvaren.app.presenter.impl;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.melvaren.app.callback.InventoryReportView;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.IAnalysisInventoryPresenter;
import com.melvaren.lib.modcore.model.InventoryReport;
import com.melvaren.lib.modservice.parser.CursorParser;
import com.melvaren.lib.modservice.provider.ProviderContract;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 库存分析（设定）.
 */
public class AnalysisInventoryPresenter extends BasePresenter implements LoaderManager.LoaderCallbacks<Cursor>, IAnalysisInventoryPresenter {

    /**
     * Bundle key for the warehouse id passed from loadInventoryReport to onCreateLoader.
     */
    public static final String KEY_WAREHOUSE_ID = "key_warehouse_id";

    private static final int FETCH_INVENTORY_REPORT_LOADER = 201;

    //存放所有的ProductReport列表. 用于保存加载库存分析中产生的所有ProductReport，便于重新配置点击分类后显示的商品信息
    private List<InventoryReport.ProductReport> mAllProductReportList;

    //存放所有的CategoryReport列表.便于重新配置点击分类后显示的商品信息
    private List<InventoryReport.CategoryReport> mCategoryReportList;

    private InventoryReportView mInventoryView;

    /**
     * Defaults to 0 until selectItem sets it; preparePrintData reuses it.
     */
    private int mCurrentClickPosition;

    public AnalysisInventoryPresenter(@NonNull InventoryReportView inventoryView) {
        super(inventoryView);
        mInventoryView = inventoryView;
    }

    /**
     * Returns each category's raw total amount, not a normalised share, with index i matching
     * category i of mCategoryReportList.
     */
    private double[] calculateCategoryPercent() {
        //百分比.
        int count = mCategoryReportList.size();
        double[] array = new double[count];
        for (int i = 0; i < count; i++) {
            InventoryReport.CategoryReport report = mCategoryReportList.get(i);
            array[i] = report.getTotalAmount();
        }
        return array;
    }

    private boolean checkHasData() {
        return mCategoryReportList != null && !mCategoryReportList.isEmpty();
    }

    private void destroyLoader() {
        if (mLoaderManager != null) {
            mLoaderManager.destroyLoader(FETCH_INVENTORY_REPORT_LOADER);
        }
    }

    /**
     * When no category has data, the view is asked to show its loading state.
     */
    private void showEmptyView() {
        if (mInventoryView != null) {
            mInventoryView.showLoading();
        }
    }

    private void updateAndShowReportData(InventoryReport report) {
        //得到报告，只保留有库存的商品
        InventoryReport.ProductReport[] productReports = report.getProductReports();
        // Only products with a count above 0.0 are kept; a product with count 0 or below never
        // appears under any category.
        mAllProductReportList = new ArrayList<>();
        for (InventoryReport.ProductReport productReport : productReports) {
            if (productReport.getTotalCount() > 0.0) {
                mAllProductReportList.add(productReport);
            }
        }
        // Arrays.asList gives a fixed-size list backed by the report's array.
        mCategoryReportList = Arrays.asList(report.getCategoryReports());
        if (checkHasData()) {
            double[] percents = calculateCategoryPercent();
            if (mInventoryView != null) {
                mInventoryView.showChart(percents, report.getTotalInventoryAmount());
            }

        } else {
            showEmptyView();
        }
    }

    @Override
    public void loadInventoryReport(long warehouseId) {
        // An existing loader is destroyed first because initLoader with an id already in use would
        // ignore the new warehouse id.
        destroyLoader();

        if (mLoaderManager != null) {
            Bundle args = new Bundle();
            args.putLong(KEY_WAREHOUSE_ID, warehouseId);
            mLoaderManager.initLoader(FETCH_INVENTORY_REPORT_LOADER, args, this);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader cursorLoader = null;
        switch (id) {
            case FETCH_INVENTORY_REPORT_LOADER:
                // Without arguments the id stays -1.
                long warehouseId = -1;
                if (args != null) {
                    warehouseId = args.getLong(KEY_WAREHOUSE_ID);
                }
                // The warehouse id is appended as the last path segment; id 7 ends the URI with
                // calculate/analysisInventory/7.
                Uri baseUri = Uri.parse(ProviderContract.Calculate.getBaseUri(mContext.getPackageName()) + "calculate/analysisInventory/" + warehouseId);

                cursorLoader = new CursorLoader(mContext, baseUri, null, null, null, null);
                break;
        }

        return cursorLoader;
    }

    @Override
    public void onDestroyView() {
        destroyLoader();
        mInventoryView = null;
        super.onDestroyView();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case FETCH_INVENTORY_REPORT_LOADER:
                InventoryReport report = CursorParser.getInventoryReport(data);
                updateAndShowReportData(report);
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        //do nothing
    }

    @Override
    public void preparePrintData() {

        // Needs a loaded report and a valid saved position, otherwise this lookup throws.
        InventoryReport.CategoryReport selectedCategoryReport = mCategoryReportList.get(mCurrentClickPosition);
        String currentCategoryName = selectedCategoryReport.getCategoryName();

        List<InventoryReport.ProductReport> currentCategoryProductReportList = new ArrayList<>();
        for (InventoryReport.ProductReport report : mAllProductReportList) {
            // Products are matched to the category by name, ignoring case.
            if (currentCategoryName.equalsIgnoreCase(report.getCategoryName())) {
                currentCategoryProductReportList.add(report);
            }
        }

        if (mInventoryView != null) {
            // The view receives the matching products and the category's total amount.
            mInventoryView.showProductReports(currentCategoryProductReportList, selectedCategoryReport.getTotalAmount());
        }
    }

    @Override
    public void selectItem(int position) {
        // The position is saved before the lookup so a later preparePrintData uses the same
        // category.
        mCurrentClickPosition = position;
        InventoryReport.CategoryReport selectedCategoryReport = mCategoryReportList.get(position);
        String currentCategoryName = selectedCategoryReport.getCategoryName();

        List<InventoryReport.ProductReport> currentCategoryProductReportList = new ArrayList<>();
        for (InventoryReport.ProductReport report : mAllProductReportList) {
            if (currentCategoryName.equalsIgnoreCase(report.getCategoryName())) {
                currentCategoryProductReportList.add(report);
            }
        }

        if (mInventoryView != null) {
            // Unlike preparePrintData, this passes the whole category report with its products.
            mInventoryView.showCategoryDetail(selectedCategoryReport, currentCategoryProductReportList);
        }
    }

}
