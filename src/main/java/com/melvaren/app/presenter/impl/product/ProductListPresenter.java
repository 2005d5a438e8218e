/*
 * Loads everything the product list screen needs through four cursor loaders started together:
 * products or cuisines (103), categories (105), units (116) and sku types (106). mProductType is
 * set before the loaders start and picks both the URI in onCreateLoader and the parser in
 * onLoadFinished for loader 103. onLoadFinished turns each cursor into a list or map, puts a
 * CONDITION_ALL entry first for categories and units, and hands the result to the matching view
 * callback only while a view is attached. onDestroyView drops the view and all four loaders.
 */
package com.melvaren.app.presenter.impl.product;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.melvaren.app.callback.product.ProductListPresenterView;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.product.IProductListPresenter;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modservice.parser.CursorParser;
import com.melvaren.lib.modservice.provider.ProviderContract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Description: 产品页面的presenter实现类。
 */

public class ProductListPresenter extends BasePresenter implements LoaderManager.LoaderCallbacks<Cursor>, IProductListPresenter {

    @Nullable
    private ProductListPresenterView mView;

    public static final String CONDITION_ALL = "全部";

    /**
     * 产品类型，为 2 时加载菜品列表
     */
    private int mProductType;

    public ProductListPresenter(@NonNull ProductListPresenterView view){
        super(view);
        mView = view;
    }

    @Override
    public void loadProductListInfo(int productType) {
        // Set before initLoader because onCreateLoader reads it; if the loaders already exist,
        // initLoader reuses them without calling onCreateLoader, so a new type then changes only
        // which parser onLoadFinished uses for loader 103.
        mProductType = productType;
        mLoaderManager.initLoader(103,null,this);
        mLoaderManager.initLoader(105,null,this);
        mLoaderManager.initLoader(116,null,this);
        mLoaderManager.initLoader(106,null,this);
    }

    @Override
    public void onDestroyView() {
        mView = null;
        mLoaderManager.destroyLoader(103);
        mLoaderManager.destroyLoader(105);
        mLoaderManager.destroyLoader(116);
        mLoaderManager.destroyLoader(106);
        super.onDestroyView();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader cursorLoader = null;

        String packageName = mContext.getPackageName();
        Uri uri;

        switch (id) {
            case 103:
                // Product.TYPE_CUISINE selects the cuisines URI; every other type reads the
                // general products URI.
                if (mProductType == Product.TYPE_CUISINE) {
                    uri = ProviderContract.ProductUriProvider.getCuisinesUri(packageName);
                    cursorLoader = new CursorLoader(mContext, uri, null, null, null, null);
                } else {
                    uri = ProviderContract.ProductUriProvider.getProductsUri(packageName);
                    cursorLoader = new CursorLoader(mContext, uri, null, null, null, null);
                }
                break;
            case 105:
                uri = ProviderContract.CategoryUris.getCategoriesUri(packageName);
                cursorLoader = new CursorLoader(mContext, uri, null, null, null, null);
                break;
            case 116:
                uri = ProviderContract.UnitUris.getUnitsUri(packageName);
                cursorLoader = new CursorLoader(mContext, uri, null, null, null, null);
                break;
            case 106:
                uri = ProviderContract.SkuTypeUris.getSkuTypesUri(packageName);
                cursorLoader = new CursorLoader(mContext, uri, null, null, null, null);
                break;
        }

        // Ids outside the four used here return null.
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // With no view attached the cursor is left unread; the loader owns it and closes it.
        if (mView != null) {
            switch (loader.getId()) {
                case 103:
                    if (mProductType == Product.TYPE_CUISINE) {
                        // The result is held as a raw List and copied into an ArrayList<Product>
                        // so onProductsLoaded takes the same type in both branches.
                        List result = CursorParser.getCuisines(data);
                        ArrayList<Product> products = new ArrayList<>(result);

                        mView.onProductsLoaded(products);
                        break;
                    } else {
                        List<Product> result = CursorParser.getProducts(data);
                        mView.onProductsLoaded(result);
                        break;
                    }
                case 105:
                    LinkedHashMap<String, String> result = new LinkedHashMap<>();
                    // Categories come back keyed by uuid in cursor order behind an empty-key
                    // CONDITION_ALL entry; a duplicate uuid replaces the earlier name.
                    result.put("", CONDITION_ALL);

                    int nameIndex = data.getColumnIndex("name");
                    int uuidIndex = data.getColumnIndex("uuid");

                    while (data.moveToNext()) {
                        String name = data.getString(nameIndex);
                        String uuid = data.getString(uuidIndex);

                        result.put(uuid, name);
                    }
                    mView.onCategoriesLoaded(result);
                    break;
                case 116:
                    List<String> list = new ArrayList<>();
                    // Units are names only, with CONDITION_ALL at index 0 and duplicates kept:
                    // rows kg and box give [CONDITION_ALL, kg, box].
                    list.add(CONDITION_ALL);

                    int index = data.getColumnIndex("name");
                    while (data.moveToNext()) {
                        String name = data.getString(index);
                        list.add(name);
                    }
                    mView.onUnitsLoaded(list);
                    break;
                case 106:
                    // Unlike the category map, this HashMap keeps no order and has no
                    // CONDITION_ALL entry; a repeated sku type uuid keeps the last name read.
                    Map<String, String> skuMap = new HashMap<>();
                    int skuTypeUuidIndex = data.getColumnIndex("skuTypeUUID");
                    int skuTypeNameIndex = data.getColumnIndex("skuTypeName");
                    while (data.moveToNext()) {
                        skuMap.put(data.getString(skuTypeUuidIndex), data.getString(skuTypeNameIndex));
                    }
                    mView.onSkuTypesLoaded(skuMap);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }
}
