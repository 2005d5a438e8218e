package com.melvaren.app.presenter.impl.sku;

import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.melvaren.app.callback.sku.SkuValueView;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.sku.IProductSkuPresenter;
import com.melvaren.lib.modcore.ServiceManager;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modcore.model.ProductItem;
import com.melvaren.lib.modcore.model.SKUValue;
import com.melvaren.lib.modcore.utils.BusinessUtils;
import com.melvaren.lib.modservice.parser.CursorParser;
import com.melvaren.lib.modservice.provider.ProviderContract;
import com.melvaren.useragent.ServiceAgent;
import com.melvaren.useragent.UserManager;

import java.util.List;

/**
 * 商品的规格: 读取商品已选的规格值, 检查规格值能否去掉, 保存商品选择的规格值
 */
public class ProductSkuPresenter extends BasePresenter implements IProductSkuPresenter {

    private static final int LOADER_PRODUCT_SKU = 1;

    private SkuValueView mView;

    private String mSkuUUID = "";

    public ProductSkuPresenter(@NonNull SkuValueView view) {
        super(view);
        mView = view;
    }

    private ServiceManager getServiceManager() {
        ServiceAgent agent = UserManager.getInstance(mContext).getCurrentUser();
        return agent == null ? null : agent.getServiceManager();
    }

    @Override
    public void loadProductSku(String skuUUID) {
        mSkuUUID = skuUUID == null ? "" : skuUUID;
        initLoader(LOADER_PRODUCT_SKU);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri uri = Uri.parse(ProviderContract.Sku.getUriPrefix(mContext.getPackageName()) + mSkuUUID);
        return new CursorLoader(mContext, uri, null, null, null, null);
    }

    @Override
    protected void onLoadFinished(int loaderId, Cursor data) {
        if (mView != null && loaderId == LOADER_PRODUCT_SKU) {
            mView.showSkuValues(CursorParser.getSkuValues(data));
        }
    }

    /**
     * 商品已有单品用到这个规格值时不能去掉: 回调该值, 否则回调 null
     */
    @Override
    public void checkRemoveSkuValue(final String productUUID, final SKUValue skuValue) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                ServiceManager manager = getServiceManager();
                if (manager == null || TextUtils.isEmpty(productUUID)) {
                    return false;
                }
                ProductItem[] items = manager.getProductService().querySkuProductItem2(productUUID);
                if (items != null) {
                    for (ProductItem item : items) {
                        for (String valueUUID : item.skuUUIDs) {
                            if (valueUUID.equals(skuValue.getSkuValueUUID())) {
                                return true;
                            }
                        }
                    }
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean used) {
                if (mView != null) {
                    mView.showSkuValue(used ? skuValue : null);
                }
            }
        }.execute();
    }

    /**
     * 给商品的规格组合绑定新选择的规格值; 商品还没有规格组合时先生成
     */
    @Override
    public void saveProductSku(final Product product, final List<SKUValue> skuValues, final List<SKUValue> chosenSkuValues) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                ServiceManager manager = getServiceManager();
                if (manager == null) {
                    return false;
                }
                if (TextUtils.isEmpty(product.getSkuUUID())) {
                    product.setSkuUUID(BusinessUtils.generateUUID());
                }
                for (SKUValue value : chosenSkuValues) {
                    if (skuValues != null && skuValues.contains(value)) {
                        continue;
                    }
                    if (manager.getSkuService().bindSkuValue(product.getSkuUUID(), value.getSkuValueUUID()) != 0) {
                        return false;
                    }
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                if (mView != null) {
                    mView.setSkuEnabled(success);
                }
            }
        }.execute();
    }

    @Override
    public void onDestroyView() {
        mView = null;
        super.onDestroyView();
    }
}
