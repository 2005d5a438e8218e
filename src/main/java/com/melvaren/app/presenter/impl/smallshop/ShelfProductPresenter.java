package com.melvaren.app.presenter.impl.smallshop;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melvaren.app.bean.ShelfProductItem;
import com.melvaren.app.callback.shop.ShopInventoryView;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.smallshop.IShelfProductPresenter;
import com.melvaren.lib.modcore.model.InventoryDetail;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modservice.parser.CursorParser;
import com.melvaren.lib.modservice.provider.ProviderContract;
import com.melvaren.lib.modservice.service.SmallShopService;
import com.melvaren.useragent.bean.smallshop.SmallShopProductItem;
import com.melvaren.useragent.result.SmallShopResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品在小麦铺上架: 查询已上架的规格、本地库存, 提交上架
 */
public class ShelfProductPresenter extends BasePresenter implements IShelfProductPresenter {

    private ShopInventoryView mView;

    public ShelfProductPresenter(@NonNull ShopInventoryView view) {
        super(view);
        mView = view;
    }

    @Override
    public void queryShelfProduct(String productId) {
        SmallShopService.startQueryShelfProduct(mContext, productId);
    }

    /**
     * 读取商品在仓库中的库存
     */
    @Override
    public void queryProductInventory(final Product product, final String warehouseId) {
        final Context context = mContext;
        new AsyncTask<Void, Void, List<InventoryDetail>>() {
            @Override
            protected List<InventoryDetail> doInBackground(Void... params) {
                Cursor cursor = context.getContentResolver().query(
                        ProviderContract.InventoryProviderUris.getContentUri(context.getPackageName()), null,
                        "uuid=?, unitUUID=?, warehouseId=?",
                        new String[]{product.getUuid(), product.getUnitUUID(), warehouseId}, null);
                try {
                    return CursorParser.getInventoryDetails(cursor);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }

            @Override
            protected void onPostExecute(List<InventoryDetail> inventories) {
                if (mView != null) {
                    mView.showInventoryDetails(inventories == null ? new ArrayList<InventoryDetail>() : inventories);
                }
            }
        }.execute();
    }

    /**
     * 每个单品一项: 单品ID、名称、单位、上架价格、上架数量、是否上架
     */
    @Override
    public void shelfOnProduct(Product product, List<ShelfProductItem> shelfProductItems) {
        JSONArray skuArray = new JSONArray();
        for (ShelfProductItem item : shelfProductItems) {
            JSONObject sku = new JSONObject();
            sku.put("skuId", String.valueOf(item.itemId));
            sku.put("name", item.name);
            sku.put("unit", item.unitName);
            sku.put("price", item.shelfPrice);
            sku.put("inventory", item.shelfCount);
            sku.put("onShelf", item.onShelf);
            skuArray.add(sku);
        }
        SmallShopService.startShelfOnProduct(mContext, skuArray.toJSONString(), product);
    }

    @Override
    public String[] registerLocalReceivers() {
        return new String[]{"action.queryShelfProduct", "action.shelfOnProduct"};
    }

    @Override
    public void onLocalReceive(Intent data) {
        if (mView == null) {
            return;
        }
        if ("action.queryShelfProduct".equals(data.getAction())) {
            ArrayList<SmallShopProductItem> items = data.getParcelableArrayListExtra("result");
            if (items == null) {
                mView.showErrorMessage("查询小麦铺商品失败");
            } else {
                mView.showShopProducts(items);
            }
        } else if ("action.shelfOnProduct".equals(data.getAction())) {
            SmallShopResult result = SmallShopPresenter.getResult(data);
            if (result != null && result.success) {
                mView.showLoading();
            } else {
                mView.showErrorMessage(result == null ? "上架失败" : result.message);
            }
        }
    }

    @Override
    public void onDestroyView() {
        mView = null;
        super.onDestroyView();
    }
}
