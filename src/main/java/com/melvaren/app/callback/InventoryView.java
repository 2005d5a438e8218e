package com.melvaren.app.callback;

import com.melvaren.app.bean.PinYinInventoryDetail;
import com.melvaren.app.bean.SkuBean;
import com.melvaren.lib.modcore.model.InventoryDetail;
import com.melvaren.lib.modcore.model.Product;

import java.util.List;

/**
 * A view for inventory. It shows product lists, pinyin-grouped details with a letter index, totals
 * for value, quantity and average cost, and keyword search results that arrive with the keyword
 * used.
 */
public interface InventoryView extends BaseView {
    void showProductGroup(List<Product> productList);

    void showProducts(List<Product> productList);

    void showPinyinGroup(List<PinYinInventoryDetail> pinyinInventoryList);

    /**
     * Index entries are plain strings, shown next to the pinyin group list.
     */
    void showLetterIndex(List<String> indexList);

    void showPinyinItems(List<PinYinInventoryDetail> pinyinList);

    /**
     * 显示账本所有商品的总价值
     *
     * @param totalValue 商品总价值
     */
    void showTotalValue(double totalValue);

    /**
     * 显示账本所有商品的总数量
     *
     * @param totalQuantity 商品总数量
     */
    void showTotalQuantity(double totalQuantity);

    /**
     * 显示账本所有的商品出入库均价成本
     *
     * @param averageCostPrice 均价成本
     */
    void showTotalCost(double averageCostPrice);

    /**
     * 显示搜索的sku
     *
     * @param skuBean sku
     */
    void showSkuItem(SkuBean skuBean);

    /**
     * 显示sku库存
     *
     * @param inventoryDetail sku库存
     */
    void showInventoryItem(PinYinInventoryDetail inventoryDetail);

    /**
     * 根据关键字搜索sku
     *
     * @param searchResult  搜索的结果
     * @param keyword 搜索的关键字
     */
    void showInventoryByKeyword(List<InventoryDetail> searchResult, String keyword);
}
