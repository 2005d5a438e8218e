package com.melvaren.app.callback.shop;

import com.melvaren.lib.modcore.model.InventoryDetail;
import com.melvaren.useragent.bean.smallshop.SmallShopProductItem;

import java.util.List;

/**
 * Description: 微店库存
 */

public interface ShopInventoryView extends ShopBaseView {

    /**
     * 展示商品列表
     *
     * @param list 商品列表
     */
    void showShopProducts(List<SmallShopProductItem> list);

    /**
     * 显示商品库存详情
     *
     * @param inventories 商品库存详情
     */
    void showInventoryDetails(List<InventoryDetail> inventories);

}
