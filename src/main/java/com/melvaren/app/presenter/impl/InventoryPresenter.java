/*
 * Keeps a cached list of inventory details and serves the inventory screen from it. queryInventory
 * starts a cursor loader whose result refills the cache in onLoadFinished. The searchInventoryBy*
 * methods then filter or sort copies of that cache and pass them to the view, so they show nothing
 * new until that load has finished. Other loaders fetch categories, products and summary amounts
 * that go straight to the view, and two background tasks read SKU data through the content
 * resolver. onDestroyView tears down every loader and task and drops the view, which each callback
 * checks before use.
 */
package com.melvaren.app.presenter.impl;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.melvaren.app.bean.PinYinInventoryDetail;
import com.melvaren.app.bean.SkuBean;
import com.melvaren.app.callback.InventoryView;
import com.melvaren.app.comparator.InventoryCountComparator;
import com.melvaren.app.comparator.PurchasesCountComparator;
import com.melvaren.app.comparator.ShipmentCountComparator;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.IInventoryPresenter;
import com.melvaren.app.util.PinyinUtil;
import com.melvaren.lib.modcore.model.InventoryDetail;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modcore.model.SKUValue;
import com.melvaren.lib.modservice.parser.CursorParser;
import com.melvaren.lib.modservice.provider.ProviderContract;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 描述：库存presenter的实现
 */
public class InventoryPresenter extends BasePresenter
        implements LoaderManager.LoaderCallbacks<Cursor>, IInventoryPresenter {

    /**
     * Bundle keys that carry query arguments from queryInventory and queryTotalInventoryAmount
     * into onCreateLoader.
     */
    private static final String EXTRA_UUID = "uuid";
    private static final String EXTRA_UNIT_UUID = "unitUUid";
    private static final String EXTRA_WAREHOUSE_ID = "wareHouse";
    private static final String EXTRA_CHECK_UNIT_VALID = "checkUnitValid";

    /**
     * Set to null in onDestroyView; every call on the view is guarded, so results arriving after
     * that are dropped.
     */
    private InventoryView mView;
    /** 存储inventoryDetail的拼音 */
    private List<PinYinInventoryDetail> mPinYinInventoryDetailList;
    /**
     * Kept so a request made while a task is still running is ignored, and so onDestroyView can
     * cancel the task.
     */
    private QuerySkuBeanTask mSkuBeanTask;
    private SkuLoadTask mSkuLoadTask;
    /**
     * Warehouse id of the last inventory load, written in onCreateLoader for loader 102 and handed
     * to the view together with that load's result.
     */
    private String mWareHouseId;

    public InventoryPresenter(@NonNull InventoryView view) {
        super(view);
        mView = view;
        mPinYinInventoryDetailList = new ArrayList<>();
    }

    /**
     * Type 0 shows the whole cache. Any other type keeps only details whose product uuid matches a
     * checked product, and shows an empty list when none are checked. A detail is added once per
     * matching product, so a uuid listed twice in checkedProducts shows that detail twice.
     */
    @Override
    public void searchInventoryByProductCategory(int type, List<Product> checkedProducts) {
        List<PinYinInventoryDetail> pinYinInventoryDetailList = new ArrayList<>();
        if (type == 0) {
            pinYinInventoryDetailList.addAll(mPinYinInventoryDetailList);
        } else {
            if (checkedProducts == null || checkedProducts.size() <= 0) {
                // do nothing
            } else {
                for (PinYinInventoryDetail temp : mPinYinInventoryDetailList) {
                    for (Product product : checkedProducts) {
                        if (temp.getRawDetail().getProductUUID().equals(product.uuid)) {
                            pinYinInventoryDetailList.add(temp);
                        }
                    }
                }
            }
        }

        if (mView != null) {
            mView.showPinyinGroup(pinYinInventoryDetailList);
        }
    }

    /**
     * SkuLoadTask snapshots the cache when it is built, so this should follow a finished inventory
     * load. A call made while a task is running returns at once, and its warehouse id is not used.
     */
    @Override
    public void loadSkuData(String warehouseId) {
        // 如果正在运行 就不要再运行了
        if (mSkuLoadTask != null && mSkuLoadTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        mSkuLoadTask = new SkuLoadTask(mContext);
        mSkuLoadTask.execute(warehouseId);
    }

    /**
     * Filters the cache by comparing stock count with zero; a type that matches none of the four
     * conditions shows an empty list.
     */
    @Override
    public void searchInventoryBySize(int type) {
        List<PinYinInventoryDetail> pinYinInventoryDetailList = new ArrayList<>();
        if (type == CONDITION_COUNT_ALL) {
            pinYinInventoryDetailList.addAll(mPinYinInventoryDetailList);
        } else if (type == CONDITION_COUNT_ZERO) {
            for (PinYinInventoryDetail temp : mPinYinInventoryDetailList) {
                if (temp.getProductStockCount() == 0) {
                    pinYinInventoryDetailList.add(temp);
                }
            }
        } else if (type == CONDITION_COUNT_LESS_THAN_ZERO) {
            for (PinYinInventoryDetail temp : mPinYinInventoryDetailList) {
                if (temp.getProductStockCount() < 0) {
                    pinYinInventoryDetailList.add(temp);
                }
            }
        } else if (type == CONDITION_COUNT_MORE_THAN_ZERO) {
            for (PinYinInventoryDetail temp : mPinYinInventoryDetailList) {
                if (temp.getProductStockCount() > 0) {
                    pinYinInventoryDetailList.add(temp);
                }
            }
        }

        if (mView != null) {
            mView.showPinyinGroup(pinYinInventoryDetailList);
        }
    }

    /**
     * Sorts a copy so the cache keeps its load order for the other filters; an unknown type shows
     * the copy unsorted.
     */
    @Override
    public void searchInventoryBySort(int type) {
        List<PinYinInventoryDetail> pinYinInventoryDetailList = new ArrayList<>();
        pinYinInventoryDetailList.addAll(mPinYinInventoryDetailList);

        Comparator<PinYinInventoryDetail> comparator = null;

        // Each count type has a pair of positions that build the same comparator with opposite
        // flags.
        if (type == SORT_TYPE_PURCHASE_HIGH_TO_LOW_POSITION) {
            comparator = new PurchasesCountComparator(false);
        } else if (type == SORT_TYPE_PURCHASE_LOW_TO_HIGH_POSITION) {
            comparator = new PurchasesCountComparator(true);
        } else if (type == SORT_TYPE_SHIPMENT_HIGH_TO_LOW_POSITION) {
            comparator = new ShipmentCountComparator(false);
        } else if (type == SORT_TYPE_SHIPMENT_LOW_TO_HIGH_POSITION) {
            comparator = new ShipmentCountComparator(true);
        } else if (type == SORT_TYPE_INVENTORY_HIGH_TO_LOW_POSITION) {
            comparator = new InventoryCountComparator(false);
        } else if (type == SORT_TYPE_INVENTORY_LOW_TO_HIGH_POSITION) {
            comparator = new InventoryCountComparator(true);
        }

        if (comparator != null) {
            Collections.sort(pinYinInventoryDetailList, comparator);
        }

        if (mView != null) {
            mView.showPinyinGroup(pinYinInventoryDetailList);
        }
    }

    /**
     * A detail matches if any of its SKU value arrays holds at least one selected value of each
     * selected type; an empty selection shows the whole cache.
     */
    @Override
    public void searchInventoryBySku(SkuBean selectedSkuBean) {
        List<PinYinInventoryDetail> pinYinInventoryDetailList = new ArrayList<>();
        if (SkuBean.isEmpty(selectedSkuBean)) {
            pinYinInventoryDetailList.addAll(mPinYinInventoryDetailList);
        } else {
            for (PinYinInventoryDetail detail : mPinYinInventoryDetailList) {

                List<String[]> skuValuesList = detail.getSkuValuesList();
                // 只要有一个skuValueList ，里面包含所要的SkuBean的内容 ，即可
                for (String[] datas : skuValuesList) {
                    // A null array, or one with fewer entries than the number of selected types,
                    // ends the scan for this detail without a match, and later arrays of the same
                    // detail are not checked.
                    if (datas == null || datas.length < selectedSkuBean.getSkuTypeCount()) {
                        break;
                    }
                    if (selectedSkuBean.containsAtLeastOneValueEachType(Arrays.asList(datas))) {
                        pinYinInventoryDetailList.add(detail);
                        // One match is enough, so a detail is added only once even if several of
                        // its arrays match.
                        break;
                    }
                }
            }
        }
        if (mView != null) {
            mView.showPinyinGroup(pinYinInventoryDetailList);
        }
    }

    @Override
    public void queryCategoryNameList() {
        // initLoader returns an existing loader with the same id, so destroying it first forces a
        // fresh query.
        destroyInventoryTypeLoader();
        mLoaderManager.initLoader(114, null, this);
    }

    @Override
    public void queryTotalInventoryAmount(long warehouseId) {
        // Without destroying the old loader, initLoader would reuse it and ignore the new
        // warehouse id in the bundle.
        destroyInventoryAmountLoader();

        Bundle bundle = new Bundle();
        bundle.putLong(EXTRA_WAREHOUSE_ID, warehouseId);
        mLoaderManager.initLoader(203, bundle, this);
    }

    @Override
    public void queryThisMonthPurchaseAmount() {
        // Destroyed and recreated so each call reloads the amount instead of reusing a finished
        // loader.
        mLoaderManager.destroyLoader(204);
        mLoaderManager.initLoader(204, null, this);
    }

    @Override
    public void queryThisMonthShipmentAmount() {
        mLoaderManager.destroyLoader(205);
        mLoaderManager.initLoader(205, null, this);
    }

    /**
     * The text matches as a case-sensitive substring of the product name, its full pinyin or its
     * short pinyin, and pinyin is recomputed for every detail on every call. An empty or null text
     * shows the whole cache.
     */
    @Override
    public void searchInventoryByInputName(String name) {
        List<PinYinInventoryDetail> pinYinInventoryDetailList = new ArrayList<>();
        if (TextUtils.isEmpty(name)) {
            pinYinInventoryDetailList.addAll(mPinYinInventoryDetailList);
        } else {
            for (PinYinInventoryDetail temp : mPinYinInventoryDetailList) {
                String productName = temp.getRawDetail().getProductName();
                String pinYinFull = PinyinUtil.getFullPinyin(productName);
                String pinYinShort = PinyinUtil.getShortPinyin(productName);
                if (productName.contains(name) || pinYinFull.contains(name) || pinYinShort.contains(name)) {
                    pinYinInventoryDetailList.add(temp);
                }
            }
        }

        if (mView != null) {
            mView.showPinyinGroup(pinYinInventoryDetailList);
        }
    }

    @Override
    public void searchInventoryByCategory(String strCategory) {
        List<PinYinInventoryDetail> pinYinInventoryDetailList = new ArrayList<>();
        // This fixed label, compared ignoring case, selects every detail. Other values need an
        // exact, case-sensitive category match, so details with an empty category appear only
        // under the label.
        if ("\u5168\u90e8".equalsIgnoreCase(strCategory)) {
            pinYinInventoryDetailList.addAll(mPinYinInventoryDetailList);
        } else {
            for (PinYinInventoryDetail temp : mPinYinInventoryDetailList) {
                String category = temp.getRawDetail().getProductCategory();
                if (TextUtils.isEmpty(category)) {
                    continue;
                }
                if (category.equals(strCategory)) {
                    pinYinInventoryDetailList.add(temp);
                }
            }
        }

        if (mView != null) {
            mView.showPinyinGroup(pinYinInventoryDetailList);
        }
    }

    /**
     * Shows the first detail whose bar code equals the input ignoring case, or null when none
     * does. barCode must not be null, because it is the receiver of the comparison.
     */
    @Override
    public void searchInventoryByBarCode(String barCode) {
        PinYinInventoryDetail result = null;
        for (PinYinInventoryDetail temp : mPinYinInventoryDetailList) {
            String strBarCode = temp.getRawDetail().getProductBarCode();
            if (barCode.equalsIgnoreCase(strBarCode)) {
                result = temp;
                break;
            }
        }
        if (mView != null) {
            mView.showInventoryItem(result);
        }
    }

    @Override
    public void queryInventory(String uuid, String unitUuid, long warehouseId) {
        // The old inventory loader is destroyed so the new uuid, unit and warehouse arguments take
        // effect.
        destroyInventoryLoader();
        Bundle bundle = new Bundle();
        bundle.putLong(EXTRA_WAREHOUSE_ID, warehouseId);
        bundle.putString(EXTRA_UUID, uuid);
        bundle.putString(EXTRA_UNIT_UUID, unitUuid);
        mLoaderManager.initLoader(102, bundle, this);
    }

    @Override
    public void querySkuTypeAndSkuValue() {
        // A new task starts only if none exists or the last one is no longer running; a request
        // made during a running query is ignored, and the view receives that query's result.
        if (mSkuBeanTask == null || mSkuBeanTask.getStatus() != AsyncTask.Status.RUNNING) {
            mSkuBeanTask = new QuerySkuBeanTask(mContext);
            mSkuBeanTask.execute();
        }
    }

    @Override
    public void queryCuisineProducts() {
        // Loaders 1000 and 1001 exclude each other: each query destroys the other, so only one
        // product list loads at a time. Calling initLoader on an id that already exists reuses
        // that loader and may deliver its earlier result again.
        mLoaderManager.destroyLoader(1001);
        mLoaderManager.initLoader(1000, null, this);
    }

    @Override
    public void queryGeneralProducts() {
        mLoaderManager.destroyLoader(1000);
        mLoaderManager.initLoader(1001, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        CursorLoader loader = null;

        // Defaults used when args is null: warehouse -1, and an empty uuid and unit.
        long warehouseId = -1;
        String uuid = "";
        String unitUuid = "";

        if (203 == id) {
            // With no bundle, the selection argument becomes "-1".
            String strWarehouseId = String.valueOf(args != null ? args.getLong(EXTRA_WAREHOUSE_ID) : warehouseId);
            String[] selectionArgs = {strWarehouseId};

            Uri uri = Uri.withAppendedPath(
                    ProviderContract.Calculate.getBaseUri(mActivity.getPackageName()),
                    "calculate/totalInventoryAmount");
            loader = new CursorLoader(mActivity, uri, null, "warehouseId = ?", selectionArgs, null);
        } else if (102 == id) {
            if (args != null) {
                warehouseId = args.getLong(EXTRA_WAREHOUSE_ID);
                uuid = args.getString(EXTRA_UUID, "");
                unitUuid = args.getString(EXTRA_UNIT_UUID, "");
            }

            Uri uri = ProviderContract.Inventory.getContentUri(mContext.getPackageName());
            // This is "true" when no product uuid was given and "false" otherwise. For uuid "" the
            // arguments are {"", unitUuid, warehouseId, "true"}.
            String strCheckUnitValid = String.valueOf(TextUtils.isEmpty(uuid));
            // Stored so onLoadFinished can hand the same warehouse id to the view.
            mWareHouseId = String.valueOf(warehouseId);
            String[] selectionArgs = {uuid, unitUuid, mWareHouseId, strCheckUnitValid};

            loader = new CursorLoader(
                    mActivity,
                    uri,
                    null,
                    "uuid = ? , unitUUID = ? , warehouseId = ? , checkUnitValid = ?",
                    selectionArgs,
                    null);

        } else if (114 == id) {
            Uri uri = ProviderContract.ProductCategories.getContentUri(mActivity.getPackageName());
            loader = new CursorLoader(mActivity, uri, null, null, null, null);
        } else if (204 == id) {
            Uri uri = Uri.withAppendedPath(
                    ProviderContract.Calculate.getBaseUri(mActivity.getPackageName()),
                    "calculate/thisMonthPurchaseAmount"
            );
            loader = new CursorLoader(mActivity, uri, null, null, null, null);
        } else if (205 == id) {
            Uri uri = Uri.withAppendedPath(
                    ProviderContract.Calculate.getBaseUri(mActivity.getPackageName()),
                    "calculate/thisMonthShipmentAmount");
            loader = new CursorLoader(mActivity, uri, null, null, null, null);
        } else if (1000 == id) {
            loader = new CursorLoader(mContext, ProviderContract.ProductUriProvider.getContentUri(mActivity.getPackageName()),
                    null, null, null, null);
        } else if (1001 == id) {
            loader = new CursorLoader(mContext, ProviderContract.ProductUriProvider.getProductGroupUri(mActivity.getPackageName()),
                    null, null, null, null);
        }

        // Null for any id not handled above.
        return loader;
    }

    @Override
    public void onDestroyView() {
        // Tears down all seven loader ids and cancels both tasks before dropping the view;
        // cancel(true) may interrupt a task in the middle of a query.
        destroyLoader();
        if (mSkuLoadTask != null) {
            mSkuLoadTask.cancel(true);
            mSkuLoadTask = null;
        }
        if (mSkuBeanTask != null) {
            mSkuBeanTask.cancel(true);
            mSkuBeanTask = null;
        }
        // Cleared after the cancels, so any callback that still runs finds no view.
        mView = null;
        super.onDestroyView();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        int loaderId = loader.getId();
        switch (loaderId) {
            case 1000:
                List<Product> cuisineProducts = CursorParser.getProducts(data);
                if (mView != null) {
                    mView.showProducts(cuisineProducts);
                }
                break;
            case 1001:
                List<Product> generalProducts = CursorParser.getProducts(data);
                if (mView != null) {
                    mView.showProductGroup(generalProducts);
                }
                break;
            case 102:
                List<InventoryDetail> inventoryDetails = CursorParser.getInventoryDetails(data);
                // The cache is replaced, not merged. A detail is dropped only when its count is
                // zero and its unit is invalid: count 0 with an invalid unit is dropped, while
                // count 5 with an invalid unit stays. The view receives the unfiltered list.
                mPinYinInventoryDetailList.clear();
                for (InventoryDetail inventoryDetail : inventoryDetails) {
                    if (inventoryDetail.currentTotalCount != 0 || !inventoryDetail.isUnitInvalid) {
                        PinYinInventoryDetail pinYinInventoryDetail = new PinYinInventoryDetail(inventoryDetail);
                        mPinYinInventoryDetailList.add(pinYinInventoryDetail);
                    }
                }
                if (mView != null) {
                    mView.showInventoryByKeyword(inventoryDetails, mWareHouseId);
                }
                break;
            case 114:
                List<String> letterIndexList = new ArrayList<>();
                // Each row's name column becomes one index entry, in cursor order.
                int columnIndex = data.getColumnIndex("name");
                while (data.moveToNext()) {
                    letterIndexList.add(data.getString(columnIndex));
                }
                if (mView != null) {
                    mView.showLetterIndex(letterIndexList);
                }
                break;
            case 203:
                // Nothing is shown when the cursor is null or empty, whereas 204 and 205 fall back
                // to zero.
                if (data != null && data.moveToFirst()) {
                    double amount = data.getDouble(0);
                    if (mView != null) {
                        mView.showTotalCost(amount);
                    }
                }
                break;
            case 204:
                double quantity = data.moveToFirst() ? data.getDouble(0) : 0;
                if (mView != null) {
                    mView.showTotalQuantity(quantity);
                }
                break;
            case 205:
                double value = data.moveToFirst() ? data.getDouble(0) : 0.0D;
                if (mView != null) {
                    mView.showTotalValue(value);
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * 销毁 loader
     */
    private void destroyLoader() {
        // Destroys every id that onCreateLoader handles.
        mLoaderManager.destroyLoader(1000);
        mLoaderManager.destroyLoader(1001);
        mLoaderManager.destroyLoader(204);
        mLoaderManager.destroyLoader(205);
        destroyInventoryTypeLoader();
        destroyInventoryAmountLoader();
        destroyInventoryLoader();
    }

    private void destroyInventoryLoader() {
        mLoaderManager.destroyLoader(102);
    }

    private void destroyInventoryTypeLoader() {
        mLoaderManager.destroyLoader(114);
    }

    private void destroyInventoryAmountLoader() {
        mLoaderManager.destroyLoader(203);
    }

    /**
     * Builds a SkuBean in two passes. The first maps each SKU type uuid to its type name; the
     * second runs one values query per type and tags each value with that uuid and name. The
     * context is held weakly; if it is gone, mSkuBean stays null and null is passed to the view.
     */
    class QuerySkuBeanTask extends AsyncTask<Void, Void, Void> {
        private WeakReference<Context> mContextWeakReference;

        private SkuBean mSkuBean;

        public QuerySkuBeanTask(Context context) {
            mContextWeakReference = new WeakReference<>(context);
        }

        @Override
        protected Void doInBackground(Void... params) {

            Context context = mContextWeakReference.get();
            if (context == null) {
                return null;
            }
            ContentResolver resolver = context.getContentResolver();

            Uri uri = ProviderContract.SKUTypes.getContentUri(context.getPackageName());
            Cursor cursor = resolver.query(uri, null, null, null, null);
            // A type uuid that appears twice keeps the last name read, and iterating this map
            // later follows no fixed order.
            Map<String, String> skuTypeMap = new HashMap<>();
            if (cursor != null) {
                int columnIndexSkuTypeUuid = cursor.getColumnIndex("skuTypeUUID");
                int columnIndexSkuName = cursor.getColumnIndex("skuTypeName");
                while (cursor.moveToNext()) {
                    String skuTypeUUID = cursor.getString(columnIndexSkuTypeUuid);
                    String skuName = cursor.getString(columnIndexSkuName);
                    skuTypeMap.put(skuTypeUUID, skuName);
                }
            }
            if (cursor != null) {
                cursor.close();
            }

            mSkuBean = new SkuBean();

            for (String skuTypeUUID : skuTypeMap.keySet()) {

                // Checked once per type; a cancelled task returns early, and AsyncTask then skips
                // onPostExecute.
                if (isCancelled()) {
                    return null;
                }

                Cursor valueCursor = resolver.query(
                        Uri.parse(ProviderContract.SKUValues.getUriPrefix(context.getPackageName()) + skuTypeUUID),
                        null, null, null, null);
                // A type whose values query returns a null cursor is left out of the bean.
                if (valueCursor != null) {
                    List<SKUValue> valueList = CursorParser.getSkuValues(valueCursor);
                    for (SKUValue value : valueList) {
                        value.setSkuTypeUUID(skuTypeUUID);
                        value.setSkuType(skuTypeMap.get(skuTypeUUID));
                    }
                    mSkuBean.put(skuTypeUUID, valueList);
                    valueCursor.close();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (mView != null) {
                mView.showSkuItem(mSkuBean);
            }
        }
    }

    /**
     * Marks cached details whose product shows SKUs, and replaces their raw detail with a fresh
     * inventory row for the given warehouse. The list is copied at construction, but the copy
     * holds the same detail objects, so the changes land in the cache that onPostExecute shows.
     */
    private class SkuLoadTask extends AsyncTask<String, Void, Void> {
        private WeakReference<Context> mContextWeakReference;
        private final List<PinYinInventoryDetail> mDetails;

        public SkuLoadTask(Context context) {
            mContextWeakReference = new WeakReference<>(context);
            mDetails = new ArrayList<>(mPinYinInventoryDetailList);
        }

        @Override
        protected Void doInBackground(String... params) {
            Context context = mContextWeakReference.get();
            if (context != null) {

                ContentResolver resolver = context.getContentResolver();
                Uri productUri = ProviderContract.ProductUriProvider.getContentUri(context.getPackageName());
                Uri inventoryUri = ProviderContract.Inventory.getContentUri(context.getPackageName());

                Cursor productCursor = resolver.query(
                        productUri,
                        null,
                        null,
                        null,
                        null
                );

                List<Product> products = CursorParser.getProducts(productCursor);

                if (productCursor != null) {
                    productCursor.close();
                }

                // Holds the uuids of products whose isSKUHidden flag is false; only details of
                // these products are treated as SKU products.
                Set<String> productUuidSet = new HashSet<>();

                for (Product product : products) {
                    if (product.isSKUHidden) {
                        continue;
                    }
                    productUuidSet.add(product.uuid);
                }

                // A copy of the cached list taken at creation is read; cancellation is checked
                // before every detail.
                for (int i = 0; i < mDetails.size() && !isCancelled(); i++) {
                    PinYinInventoryDetail detail = mDetails.get(i);
                    InventoryDetail inventoryDetail = detail.getRawDetail();

                    if (productUuidSet.contains(inventoryDetail.getProductUUID())) {

                        detail.setIsSkuProduct(true);
                        // 如果是 sku product 那么 查询数据库改变它的stockcount
                        String strWarehouseId = "0";
                        // Any argument count other than one falls back to warehouse "0".
                        if (params != null && params.length == 1) {
                            strWarehouseId = params[0];
                        }

                        Cursor inventoryCursor = resolver.query(
                                inventoryUri,
                                null,
                                "uuid = ? , unitUUID = ? ,warehouseId = ? ",
                                new String[]{inventoryDetail.getProductUUID(), inventoryDetail.getProductUnitUUID(),
                                        strWarehouseId},
                                null);

                        if (inventoryCursor != null) {
                            List<InventoryDetail> skuDetails = CursorParser.getInventoryDetails(inventoryCursor);
                            // Only the first returned row is used. With no rows, the detail keeps
                            // its old raw data but stays marked as a SKU product.
                            if (skuDetails != null && skuDetails.size() > 0) {
                                InventoryDetail d = skuDetails.get(0);
                                detail.setRawDetail(d);
                            }
                            inventoryCursor.close();
                        }
                    }
                }

                mSkuLoadTask = null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (mView != null) {
                // Shows the live cache rather than mDetails; both hold the same detail objects.
                mView.showPinyinItems(mPinYinInventoryDetailList);
            }
        }
    }
}
