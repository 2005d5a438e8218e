/*
 * Feeds the shop owner's home dashboard from five cursor loaders, each querying a different
 * calculate path under the provider's Calculate base URI. Each query method destroys and then
 * re-creates its loader, so every call runs a fresh query instead of redelivering cached rows.
 * onLoadFinished dispatches on the loader ID, reads the first cursor row, turns JSON columns into
 * lists or objects with fastjson, and calls the matching view method. When the cursor is null or
 * empty it sends zeros and empty objects instead. onDestroyView tears down all five loaders and
 * then drops the view.
 */
package com.melvaren.app.presenter.impl.bossmaininfo;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.alibaba.fastjson.JSONObject;
import com.melvaren.app.callback.bossmaininfo.BossMainInfoView;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.bossmaininfo.IBossMainInfoPresenter;
import com.melvaren.lib.modcore.model.BookMember;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modservice.provider.ProviderContract;

import java.util.ArrayList;
import java.util.List;

/**
 * 店长首页数据的展示类
 */

public class BossMainInfoPresenter extends BasePresenter implements LoaderManager.LoaderCallbacks<Cursor>, IBossMainInfoPresenter {

    /**
     * 今日毛利
     */
    private static final int TODAY_GROSS_PROFIT_LOADER_ID = 2000;

    /**
     * 今日出货
     */
    private static final int TODAY_SHIPMENT_AMOUNT_LOADER_ID = 2001;

    /**
     * 今日进货金额
     */
    private static final int TODAY_PURCHASES_AMOUNT_LOADER_ID = 2003;

    /**
     * 今日最佳店员
     */
    private static final int TODAY_BEST_SELLER_LOADER_ID = 2004;

    /**
     * 今日销售额占比
     */
    private static final int SALES_TOP_LIST_LOADER_ID = 2007;

    /**
     * Cleared in onDestroyView; onLoadFinished skips all work while it is null.
     */
    private BossMainInfoView mView;

    public BossMainInfoPresenter(@NonNull BossMainInfoView activity) {
        super(activity);
        this.mView = activity;
    }

    /**
     * Names every loader ID so that onDestroyView tears down each of them; any new dashboard
     * loader ID needs adding here as well.
     */
    private void destroyLoader() {
        mLoaderManager.destroyLoader(TODAY_GROSS_PROFIT_LOADER_ID);
        mLoaderManager.destroyLoader(TODAY_SHIPMENT_AMOUNT_LOADER_ID);
        mLoaderManager.destroyLoader(TODAY_PURCHASES_AMOUNT_LOADER_ID);
        mLoaderManager.destroyLoader(SALES_TOP_LIST_LOADER_ID);
        mLoaderManager.destroyLoader(TODAY_BEST_SELLER_LOADER_ID);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // An ID outside the five constants returns a null loader.
        Uri uri = null;
        CursorLoader loader = null;
        if (TODAY_GROSS_PROFIT_LOADER_ID == id) {
            // 今日毛利
            String baseUri = ProviderContract.Calculate.getBaseUri(mActivity.getPackageName()).toString();
            uri = Uri.parse(baseUri + "calculate/todayProfit");
            loader = new CursorLoader(mContext, uri, null, null, null, null);
        }
        else if (TODAY_SHIPMENT_AMOUNT_LOADER_ID == id) {
            // 今日出货
            String baseUri = ProviderContract.Calculate.getBaseUri(mActivity.getPackageName()).toString();
            uri = Uri.parse(baseUri + "calculate/todayShipment");
            loader = new CursorLoader(mContext, uri, null, null, null, null);
        }
        else if (TODAY_PURCHASES_AMOUNT_LOADER_ID == id) {
            // 今日进货金额
            String baseUri = ProviderContract.Calculate.getBaseUri(mActivity.getPackageName()).toString();
            uri = Uri.parse(baseUri + "calculate/todayPurchases");
            loader = new CursorLoader(mContext, uri, null, null, null, null);
        }
        else if (SALES_TOP_LIST_LOADER_ID == id) {
            //今日销售top
            String baseUri = ProviderContract.Calculate.getBaseUri(mActivity.getPackageName()).toString();
            uri = Uri.parse(baseUri + "calculate/todaySale");
            loader = new CursorLoader(mContext, uri, null, null, null, null);
        } else if (TODAY_BEST_SELLER_LOADER_ID == id) {
            //今日最佳店员
            String baseUri = ProviderContract.Calculate.getBaseUri(mActivity.getPackageName()).toString();
            uri = Uri.parse(baseUri + "calculate/todayBestSeller");
            loader = new CursorLoader(mContext, uri, null, null, null, null);
        }
        return loader;
    }

    @Override
    public void onDestroyView() {
        destroyLoader();
        mView = null;
        super.onDestroyView();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // This is the ID that was passed to initLoader, and it decides which columns are read.
        int loaderId = loader.getId();

        if (mView != null) {
            // 今日毛利
            if (TODAY_GROSS_PROFIT_LOADER_ID == loaderId) {
                double todayProfit = 0; // 今日毛利
                List<Double> list = new ArrayList<>(); // 毛利趋势
                List<Product> listProduct = new ArrayList<>();

                // Without a first row the view still gets a call, with zero profit and empty
                // lists.
                if (null != data && data.moveToFirst()) {
                    int profitIndex = data.getColumnIndex("todayProfit");
                    int profitTopIndex = data.getColumnIndex("todayProfitTopList");
                    int listProductIndex = data.getColumnIndex("todayProductTopList");

                    // Column indexes are looked up by name, so the provider must return columns
                    // with exactly these names.
                    todayProfit = data.getDouble(profitIndex);
                    String jsonArray = data.getString(profitTopIndex);
                    // The profit trend and the top products each arrive as a JSON array string in
                    // a single column and are parsed into typed lists.
                    list = JSONObject.parseArray(jsonArray, Double.class);

                    String productTopJson = data.getString(listProductIndex);
                    listProduct = JSONObject.parseArray(productTopJson, Product.class);
                }

                // Profit results use the three-argument showSalesTop; the sales ranking further
                // down uses the two-argument form.
                mView.showSalesTop(todayProfit, list ,listProduct);
            }
            // 今日出货
            else if (TODAY_SHIPMENT_AMOUNT_LOADER_ID == loaderId) {
                double todayShipment = 0; // 今日出货
                int trend = 0; // 出货趋势
                if (null != data && data.moveToFirst()) {
                    int todayShipmentIndex = data.getColumnIndex("todayShipmentAmount");
                    int trendIndex = data.getColumnIndex("todayShipmentTrend");
                    todayShipment = data.getDouble(todayShipmentIndex);
                    // The trend is read as an integer from its own column and stays 0 when there
                    // is no row.
                    trend = data.getInt(trendIndex);
                }
                mView.showSalesAmount(todayShipment, trend);
            }
            //今日进货金额
            else if (TODAY_PURCHASES_AMOUNT_LOADER_ID == loaderId) {
                double todayPurchases = 0; // 今日进货金额
                int trend = 0; // 进货趋势
                if (null != data && data.moveToFirst()) {
                    int todayPurchasesIndex = data.getColumnIndex("todayPurchasesAmount");
                    int trendIndex = data.getColumnIndex("todayPurchasesTrend");
                    todayPurchases = data.getDouble(todayPurchasesIndex);
                    trend = data.getInt(trendIndex);
                }
                mView.showPurchaseAmount(todayPurchases, trend);
            } else if (SALES_TOP_LIST_LOADER_ID == loaderId) {
                List<Double> list = new ArrayList<>(); // 销售额排行
                List<Product> listProduct = new ArrayList<>();

                if (null != data && data.moveToFirst()) {
                    int saleTopIndex = data.getColumnIndex("todaySaleTopList");
                    int listProductIndex = data.getColumnIndex("todayProductTopList");

                    String jsonArray = data.getString(saleTopIndex);
                    // Uses the same JSON parsing as the profit branch, but only the sales ranking
                    // and the product list are passed on.
                    list = JSONObject.parseArray(jsonArray, Double.class);

                    String productTopJson = data.getString(listProductIndex);
                    listProduct = JSONObject.parseArray(productTopJson, Product.class);
                }

                mView.showSalesTop(list, listProduct);
            } else if (TODAY_BEST_SELLER_LOADER_ID == loaderId) {
                BookMember bookMember = new BookMember();
                double salesVolume = 0;
                if (null != data && data.moveToFirst()) {
                    int bestSellerIndex = data.getColumnIndex("todayBestSeller");
                    int bestAmountIndex = data.getColumnIndex("todayBestAmount");
                    // The best seller is stored as a JSON object string and parsed into a
                    // BookMember; with no row, an empty BookMember and a zero amount are shown.
                    bookMember = JSONObject.parseObject(data.getString(bestSellerIndex), BookMember.class);
                    salesVolume = data.getDouble(bestAmountIndex);
                }

                mView.showPerson(bookMember, salesVolume);
            }
        }
    }

    /**
     * Nothing to release here, because the presenter never keeps a reference to a delivered
     * cursor.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void querySalesTop() {
        // Destroying first matters: initLoader on an existing ID reuses that loader and may only
        // redeliver its last result, whereas a destroyed ID makes onCreateLoader build a new
        // query.
        mLoaderManager.destroyLoader(SALES_TOP_LIST_LOADER_ID);
        mLoaderManager.initLoader(SALES_TOP_LIST_LOADER_ID, null, this);
    }

    @Override
    public void queryTodayBestSeller() {
        // Same destroy-then-init refresh as querySalesTop, applied to the best-seller loader.
        mLoaderManager.destroyLoader(TODAY_BEST_SELLER_LOADER_ID);
        mLoaderManager.initLoader(TODAY_BEST_SELLER_LOADER_ID, null, this);
    }

    @Override
    public void queryTodayGrossProfit() {
        // Forces a fresh gross-profit query in the same way.
        mLoaderManager.destroyLoader(TODAY_GROSS_PROFIT_LOADER_ID);
        mLoaderManager.initLoader(TODAY_GROSS_PROFIT_LOADER_ID, null, this);
    }

    @Override
    public void queryTodayPurchaseAmount() {
        // Forces a fresh purchase-amount query in the same way.
        mLoaderManager.destroyLoader(TODAY_PURCHASES_AMOUNT_LOADER_ID);
        mLoaderManager.initLoader(TODAY_PURCHASES_AMOUNT_LOADER_ID, null, this);
    }

    @Override
    public void queryTodayShipmentAmount() {
        // Forces a fresh shipment-amount query in the same way.
        mLoaderManager.destroyLoader(TODAY_SHIPMENT_AMOUNT_LOADER_ID);
        mLoaderManager.initLoader(TODAY_SHIPMENT_AMOUNT_LOADER_ID, null, this);
    }
}
