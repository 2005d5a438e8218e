/*
 * Presents product and cuisine data to a ProductView, reading it through content-provider URIs and
 * writing it back through background tasks. Four loader ids select the queries: 103 loads the
 * product or cuisine list, 117 loads one product or cuisine, 119 loads every cuisine, and 120
 * loads one cuisine. onLoadFinished caches some results (products, cuisines) for the in-memory
 * barcode and duplicate-name lookups. QueryProductUnitTask fills mProductUnitDataList, which
 * SaveProductUnitTask later reads, so the unit query must finish before a save. Every callback
 * checks mView, because loaders and tasks can finish after onDestroyView has cleared it.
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
import android.text.TextUtils;

import com.melvaren.app.callback.product.ProductView;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.product.IProductPresenter;
import com.melvaren.lib.modcore.model.Cuisine;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modcore.model.ProductItem;
import com.melvaren.lib.modcore.model.ProductUnit;
import com.melvaren.lib.modcore.model.SKUValue;
import com.melvaren.lib.modservice.parser.ContentValuesConverter;
import com.melvaren.lib.modservice.parser.CursorParser;
import com.melvaren.lib.modservice.provider.ProviderContract.ProductUriProvider;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProductPresenter extends BasePresenter implements LoaderManager.LoaderCallbacks<Cursor>, IProductPresenter {

    /**
     * Bundle key under which the single-record queries pass the uuid that onCreateLoader appends
     * to the detail URI.
     */
    private static final String EXTRA_UUID = "extra.uuid";

    /**
     * Cleared in onDestroyView; every later callback checks it for null before using it.
     */
    private ProductView mView;

    /**
     * Filled by loader 103 and searched by queryProductByBarCode; it stays null until that first
     * load finishes.
     */
    private List<Product> mProductList;
    /**
     * Filled on the main thread by QueryProductUnitTask and read by SaveProductUnitTask as the
     * stored units to match, update or delete.
     */
    private List<ProductUnit> mProductUnitDataList;
    /**
     * Filled by loader 119 and scanned by isProductNameDuplicate.
     */
    private List<Cuisine> mCuisines;

    /**
     * Read only when a loader is created, so it must be set before initLoader; it chooses between
     * the cuisine URIs and the product URIs.
     */
    private int mProductType = Product.TYPE_GENERAL;

    private SaveProductUnitTask mSaveUnitTask;
    private UpdateCuisineTask mUpdateCuisineTask;
    private QueryProductUnitTask mProductUnitTask;

    /**
     * mContext and mLoaderManager, used throughout, are inherited from BasePresenter.
     */
    public ProductPresenter(@NonNull ProductView view) {
        super(view);
        this.mView = view;
    }

    /**
     * Destroys only the list and detail loaders (103, 117); the cuisine loaders 119 and 120 stay
     * alive.
     */
    private void destroyLoader() {
        mLoaderManager.destroyLoader(103);
        mLoaderManager.destroyLoader(117);
    }

    /**
     * Matches by SKU set regardless of order, because both arrays are sorted in place before
     * comparison; for example, {"b","a"} matches an item holding {"a","b"}. The sort also reorders
     * the caller's array and each item's skuUUIDs. Returns null when the product has no items or
     * none matches.
     */
    private ProductItem getProductItemBySkuUUIDs(Product product, String[] sortedSkuUuids) {
        Arrays.sort(sortedSkuUuids);
        ProductItem[] productItems = product.productItems;
        if (productItems != null) {
            for (ProductItem item : productItems) {
                String[] itemSkuUUIDs = item.skuUUIDs;
                Arrays.sort(itemSkuUUIDs);
                if (Arrays.equals(sortedSkuUuids, itemSkuUUIDs)) {
                    return item;
                }
            }
        }
        return null;
    }

    @Override
    public boolean isProductNameDuplicate(String productName) {
        int count = 0;
        boolean isDuplicate = false;
        if (mCuisines != null) {
            for (Cuisine item : mCuisines) {
                if (item.name.equals(productName)) {
                    count++;
                    // Two matches already decide the answer, so the scan stops early.
                    if (count > 1) {
                        break;
                    }
                }
            }
        }

        if (count > 1) {
            isDuplicate = true;
        }
        return isDuplicate;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The app's package name serves as the provider authority for every URI built here.
        String authority = mContext.getPackageName();
        Loader<Cursor> loader = null;
        if (103 == id) {
            // mProductType as it stands at creation time fixes which table this loader reads.
            Uri uri = mProductType == Product.TYPE_CUISINE ? ProductUriProvider.getCuisinesUri(authority) : ProductUriProvider.getProductsUri(authority);
            loader = mContext != null ? new CursorLoader(mContext, uri, null, null, null, null) : null;

        } else if (117 == id) {
            Uri uri = mProductType == Product.TYPE_CUISINE ? ProductUriProvider.getCuisineDetailUri(authority) : ProductUriProvider.getProductDetailUri(authority);
            if (mContext != null) {
                // args must carry EXTRA_UUID; the uuid becomes the last path segment of the detail
                // URI.
                String extra = args.getString(EXTRA_UUID);
                uri = Uri.withAppendedPath(uri, extra);
                loader = new CursorLoader(mContext, uri, null, null, null, null);
            }

        } else if (119 == id) {
            Uri uri = ProductUriProvider.getAllCuisinesUri(mContext.getPackageName());
            loader = new CursorLoader(mContext, uri, null, null, null, null);

        } else if (120 == id) {
            String extra = args.getString(EXTRA_UUID);
            Uri uri = ProductUriProvider.getCuisineDetailUri(mContext.getPackageName());
            uri = Uri.withAppendedPath(uri, extra);
            loader = new CursorLoader(mContext, uri, null, null, null, null);
        }
        // Stays null for an id not handled here, or when the context is missing in the 103 and 117
        // branches.
        return loader;
    }

    @Override
    public void onDestroyView() {
        // Loaders are destroyed before mView is cleared, so their callbacks stop arriving.
        destroyLoader();
        mView = null;
        super.onDestroyView();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Dispatches on loader id; each branch parses the cursor and forwards the result to the
        // view.
        if (103 == loader.getId()) {
            mProductList = CursorParser.getProducts(data);
            if (mView != null) {
                mView.onProductsLoaded(mProductList);
            }

        } else if (117 == loader.getId()) {
            Product product = CursorParser.getProduct(data);
            if (mView != null) {
                mView.onProductLoaded(product);
            }

        } else if (119 == loader.getId()) {
            mCuisines = CursorParser.getCuisines(data);
            if (mView != null) {
                mView.onCuisinesLoaded(mCuisines);
            }

        } else if (120 == loader.getId()) {
            Cuisine cuisine = CursorParser.getCuisine(data);
            if (mView != null) {
                mView.onCuisineLoaded(cuisine);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void queryAllCuisine() {
        // initLoader reuses an existing loader with the same id, so destroying it first forces a
        // fresh query.
        mLoaderManager.destroyLoader(119);
        mLoaderManager.initLoader(119, null, this);
    }

    @Override
    public void queryAllProduct(int productType) {
        // The type must be stored before initLoader, because onCreateLoader reads it. Destroying
        // both loaders keeps a loader created under the old type from being reused.
        this.mProductType = productType;
        destroyLoader();
        mLoaderManager.initLoader(103, null, this);
    }

    @Override
    public void queryOneCuisine(String uuid) {
        mLoaderManager.destroyLoader(120);
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_UUID, uuid);
        mLoaderManager.initLoader(120, bundle, this);
    }

    @Override
    public void queryOneProduct(String uuid) {
        // Keeps the current mProductType; use the two-argument overload to switch between products
        // and cuisines.
        mLoaderManager.destroyLoader(117);
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_UUID, uuid);
        mLoaderManager.initLoader(117, bundle, this);
    }

    @Override
    public void queryOneProduct(String uuid, int productType) {
        this.mProductType = productType;
        mLoaderManager.destroyLoader(117);
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_UUID, uuid);
        mLoaderManager.initLoader(117, bundle, this);
    }

    @Override
    public void queryProductByBarCode(@NonNull String barCode) {

        if (mView == null || mProductList == null) {
            return;
        }

        for (Product product : mProductList) {
            if (barCode.equalsIgnoreCase(product.productBarCode)) {
                this.mView.onProductUpdated(product);
                break;
            }
        }
    }

    @Override
    public void queryProductUnitByProductUUid(String productUuid) {
        // A call made while a query is still running is dropped, not queued.
        if (mProductUnitTask == null || mProductUnitTask.getStatus() != AsyncTask.Status.RUNNING) {
            mProductUnitTask = new QueryProductUnitTask();
            mProductUnitTask.execute(productUuid);
        }
    }

    @Override
    public void saveMainAssistUnit(Product product, ProductItem[] productItems, String generateUuid) {
        // A call made while a save is running is ignored. The task reads mProductUnitDataList, so
        // queryProductUnitByProductUUid must have completed first.
        if (mSaveUnitTask == null || mSaveUnitTask.getStatus() != AsyncTask.Status.RUNNING) {
            mSaveUnitTask = new SaveProductUnitTask(mContext, product, productItems, generateUuid);
            mSaveUnitTask.execute();
        }
    }

    @Override
    public void setProductAttributeSkuBarCode(Product product, List<List<SKUValue>> attributeLists, List<String> barCodes) {

        List<ProductItem> mProductItems = new ArrayList<>();
        for (int i = 0; i < attributeLists.size(); i++) {
            List<SKUValue> attributeValues = attributeLists.get(i);
            String[] skuValueUuidList = new String[attributeValues.size()];
            // Collects the SKU value uuids of combination i in list order; the lookup sorts this
            // array.
            for (int temp = 0; temp < attributeValues.size(); temp++) {
                skuValueUuidList[temp] = attributeValues.get(temp).getSkuValueUUID();
            }
            ProductItem item = getProductItemBySkuUUIDs(product, skuValueUuidList);

            if (item != null) {
                item.itemBarCode = barCodes.get(i);

            } else {
                String barCode = barCodes.get(i);
                if (!TextUtils.isEmpty(barCode)) {
                    item = new ProductItem();
                    item.goodsUUID = product.uuid;
                    item.skuUUIDs = skuValueUuidList;
                    item.itemBarCode = barCode;
                    // A new item takes the product's own unit.
                    item.unitUUID = product.unitUUID;
                }
            }
            if (item != null) {
                mProductItems.add(item);
            }
        }
        product.productItems = mProductItems.toArray(new ProductItem[0]);
    }

    @Override
    public void setProductAttributeSkuPrice(Product product, List<List<SKUValue>> attributeLists, List<Double> ratePrices) {

        List<ProductItem> mProductItems = new ArrayList<>();
        for (int i = 0; i < attributeLists.size(); i++) {
            List<SKUValue> attributeValues = attributeLists.get(i);
            String[] skuValueUuidList = new String[attributeValues.size()];
            for (int temp = 0; temp < attributeValues.size(); temp++) {
                skuValueUuidList[temp] = attributeValues.get(temp).getSkuValueUUID();
            }
            ProductItem item = getProductItemBySkuUUIDs(product, skuValueUuidList);

            if (item != null) {
                item.itemPrice = ratePrices.get(i);

            } else {
                Double ratePrice = ratePrices.get(i);
                // The Double is unboxed here for the comparison with 0.0.
                if (ratePrice != 0.0) {
                    item = new ProductItem();
                    item.goodsUUID = product.uuid;
                    item.skuUUIDs = skuValueUuidList;
                    item.itemPrice = ratePrice;
                    item.unitUUID = product.unitUUID;
                }
            }
            if (item != null) {
                mProductItems.add(item);
            }
        }
        product.productItems = mProductItems.toArray(new ProductItem[0]);
    }

    @Override
    public void updateCuisineList(List<Cuisine> cuisines) {
        // As with the other tasks, a request made while an update is running is ignored.
        if (mUpdateCuisineTask == null || mUpdateCuisineTask.getStatus() != AsyncTask.Status.RUNNING) {
            mUpdateCuisineTask = new UpdateCuisineTask(cuisines);
            mUpdateCuisineTask.execute();
        }
    }

    /**
     * Writes each cuisine through the cuisines URI and reports success to the view as a boolean.
     */
    class UpdateCuisineTask extends AsyncTask<Void, Void, Boolean> {

        private List<Cuisine> cuisineList;

        public UpdateCuisineTask(List<Cuisine> cuisineList) {
            this.cuisineList = cuisineList;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Uri uri = ProductUriProvider.getCuisinesUri(mContext.getPackageName());
            ContentResolver resolver = mContext.getContentResolver();
            for (Cuisine item : cuisineList) {
                ContentValues value = ContentValuesConverter.cuisineToValues(item);
                // With no selection, the row to change is chosen by whatever the converted values
                // identify; success requires exactly one affected row.
                int update = resolver.update(uri, value, null, null);
                if (update != 1) {
                    // Stops at the first failure; earlier cuisines stay updated. An empty list
                    // returns true.
                    return false;
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (mView != null) {
                mView.onBooleanResult(aBoolean);
            }
        }
    }

    /**
     * Loads every stored product unit and keeps those whose goodsUUID equals the given product
     * uuid, ignoring case.
     */
    class QueryProductUnitTask extends AsyncTask<String, Void, List<ProductUnit>> {

        @Override
        protected List<ProductUnit> doInBackground(String... params) {
            String productUUid = params[0];
            List<ProductUnit> resultList = new ArrayList<>();
            // Without a context the result is an empty list, not null.
            if (mContext != null) {
                Uri uri = ProductUriProvider.getProductUnitsUri(mContext.getPackageName());
                ContentResolver cr = mContext.getContentResolver();
                Cursor cursor = cr.query(uri, null, null, null, null);
                List<ProductUnit> dataList = CursorParser.getProductUnits(cursor);
                // The cursor is closed right after parsing, because dataList no longer needs it.
                if (cursor != null) {
                    cursor.close();
                }
                for (ProductUnit item : dataList) {
                    if (item.goodsUUID.equalsIgnoreCase(productUUid)) {
                        resultList.add(item);
                    }
                }
            }
            return resultList;
        }

        @Override
        protected void onPostExecute(List<ProductUnit> productUnits) {
            // Runs on the main thread, so the cache is replaced before the view is notified and
            // before any later save reads it.
            mProductUnitDataList = productUnits;
            super.onPostExecute(productUnits);
            if (mView != null) {
                mView.onProductUnitsLoaded(productUnits);
            }
        }
    }

    /**
     * Brings the stored units of one product in line with mNewProductItems: it updates units it
     * finds, inserts missing ones, then deletes stored units that no item references. It holds the
     * context weakly so a pending task does not keep it alive.
     */
    private class SaveProductUnitTask extends AsyncTask<Void, Void, Boolean> {

        private WeakReference<Context> mContextWeakReference;

        private ProductItem[] mNewProductItems;

        private Product mProduct;

        private String mGenerateUUid;

        public SaveProductUnitTask(Context mContext, Product product, ProductItem[] productItems, String generateUUid) {
            this.mContextWeakReference = new WeakReference<>(mContext);
            this.mProduct = product;
            this.mNewProductItems = productItems;
            this.mGenerateUUid = generateUUid;
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            // If the context has been collected, nothing is written and the task still reports
            // true.
            Context context = mContextWeakReference.get();
            if (context != null) {
                ContentResolver cr = context.getContentResolver();
                for (ProductItem item : mNewProductItems) {
                    String unitUUid = item.unitUUID;
                    ProductUnit oldUnit = null;
                    // Finds the stored unit with the item's unitUUID. Items with an empty unitUUID
                    // never match and fall through to an insert.
                    for (ProductUnit productUnit : mProductUnitDataList) {
                        String oldUnitUuid = productUnit.unitUUID;
                        if (!TextUtils.isEmpty(unitUUid)) {
                            if (unitUUid.equalsIgnoreCase(oldUnitUuid)) {
                                oldUnit = productUnit;
                                // Sets the ratio on the cached ProductUnit itself, so
                                // mProductUnitDataList reflects the new ratio even if a later
                                // write fails.
                                oldUnit.ratio = item.ratio;
                                break;
                            }
                        }
                    }

                    if (oldUnit != null) {
                        ContentValues value = ContentValuesConverter.productUnitToValues(oldUnit);
                        int update = cr.update(ProductUriProvider.getProductUnitsUri(context.getPackageName()), value, null, null);
                        if (update < 0) {
                            return false;
                        }

                    } else {
                        ProductUnit unit = new ProductUnit();
                        // A product without a uuid has not been stored yet, so the caller-supplied
                        // generated uuid links the new unit to it.
                        if (TextUtils.isEmpty(mProduct.uuid)) {
                            unit.goodsUUID = mGenerateUUid;
                        } else {
                            unit.goodsUUID = mProduct.uuid;
                        }

                        unit.unitUUID = item.unitUUID;
                        unit.ratio = item.ratio;
                        unit.unitName = item.unitName;

                        ContentValues value = ContentValuesConverter.productUnitToValues(unit);
                        Uri uri = cr.insert(ProductUriProvider.getProductUnitsUri(context.getPackageName()), value);
                        if (uri == null) {
                            // A null URI from insert means the row was not created. The task
                            // stops, leaving earlier writes in place.
                            return false;
                        }
                    }
                }

                // Remove stored units that are no longer referenced by any of the new items
                for (ProductUnit delItem : mProductUnitDataList) {
                    // Runs after all updates and inserts, matching unitUUID without case against
                    // the new items.
                    String unitUUid = delItem.unitUUID;
                    boolean isHaveRelation = false;
                    for (ProductItem newItem : mNewProductItems) {
                        if (unitUUid.equalsIgnoreCase(newItem.unitUUID)) {
                            isHaveRelation = true;
                            break;
                        }
                    }

                    if (!isHaveRelation) {
                        int delCount = cr.delete(ProductUriProvider.getProductUnitsUri(context.getPackageName()), "uuid = ? , unitUUID = ? ", new String[]{delItem.goodsUUID, delItem.unitUUID});
                        if (delCount < 0) {
                            return false;
                        }
                    }
                }
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (mView != null) {
                // The save result is delivered through onLoadingChanged rather than
                // onBooleanResult.
                mView.onLoadingChanged(result);
            }
        }
    }
}
