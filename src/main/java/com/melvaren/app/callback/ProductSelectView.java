package com.melvaren.app.callback;

import android.support.annotation.Nullable;

import com.melvaren.app.bean.ChooseProductItem;
import com.melvaren.app.bean.TransactionBean;
import com.melvaren.lib.modcore.model.InventoryDetail;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modcore.model.SKUValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A view for picking products into a manifest. Grouped and filtered products arrive as maps from a
 * String key, the first letter for the grouped list, to ArrayLists of items. SKU details come as a
 * HashMap from a String key to SKUValue lists, together with the product and its inventory.
 * Inventory may be null in showProductComparison and updateProductDetail, and removeProductItem
 * accepts a null item. showProductItems and showTransactionItems pass an int amount alongside
 * their lists. Search results, the empty state, list refresh, hiding the loader and the min and
 * max price range each have their own call, and a presenter can drive them separately.
 */
public interface ProductSelectView extends BaseView {

    /**
     * 显示交易数量
     *
     * @param count 交易数量
     */
    void showTransactionCount(int count);

    /**
     * 显示交易记录详情
     *
     * @param id 账目id
     * @param title 交易项目名称
     * @param time 折交易时间
     * @param account 付款账户
     * @param category 账目分类
     */
    void showProductRecord(int id, String title, long time, String account, long category);

    /**
     * 显示是否弹出输入对话框
     *
     * @param position 点击tab位置
     * @param viewModel 按钮模式 0add 1delete
     */
    void showTransactionDetail(int position, int viewModel);

    /**
     * 添加商品-recyclerview
     *
     * @param item 商品
     */
    void addProductItem(ChooseProductItem item);

    /**
     * 填充显示商品列表
     *
     * @param data 商品列表数据
     * @param amount       总商品量
     */
    void showProductItems(List<ChooseProductItem> data, int amount);

    /**
     * 根据首字母分类显示商品列表
     *
     * @param groupList 首字母分类列表
     */
    void showGroupedProducts(Map<String, ArrayList<ChooseProductItem>> groupList);

    /**
     * 填充显示当前manifest
     *
     * @param manifestId    当前manifest的id
     * @param billList      流水单据列表
     */
    void showManifestTransactions(int manifestId, List<Manifest.ManifestTransaction> billList);

    /**
     * 显示sku详情
     *
     * @param product 商品详情
     * @param skuList sku列表
     * @param inventoryDetail 库存
     */
    void showSkuDetail(Product product, HashMap<String, List<SKUValue>> skuList, InventoryDetail inventoryDetail);

    /**
     * 显示商品详情
     *
     * @param product 商品
     * @param inventoryDetail 库存
     */
    void showProductDetail(Product product, InventoryDetail inventoryDetail);

    /**
     * 显示前后sku
     *
     * @param product 商品
     * @param inventoryDetail 库存
     * @param sku sku
     */
    void showProductComparison(Product product, @Nullable InventoryDetail inventoryDetail, Product sku);

    /**
     * 显示前后账目
     *
     * @param product 商品
     * @param sku sku
     * @param transaction 流水账目
     */
    void showProductTransaction(Product product, Product sku, Manifest.ManifestTransaction transaction);

    /**
     * 显示移除
     *
     * @param item 商品
     */
    void removeProductItem(@Nullable ChooseProductItem item);

    /**
     * 填充显示商品详情
     *
     * @param billList 流水列表
     * @param amount 数量
     */
    void showTransactionItems(List<TransactionBean> billList, int amount);

    /**
     * 展示被筛选后的商品
     *
     * @param categoryList 分类列表
     */
    void showFilteredGroups(Map<String, ArrayList<ChooseProductItem>> categoryList);

    /**
     * 更新商品详情
     *
     * @param product 商品
     */
    void updateProductDetail(Product product, @Nullable InventoryDetail inventoryDetail);

    /**
     * 搜索到的商品item
     *
     * @param searchProducts 被搜索到的商品
     */
    void showSearchedProducts(List<ChooseProductItem> searchProducts);

    /**
     * 显示空数据
     */
    void showEmpty();

    /**
     * 刷新列表
     *
     * @param data 账目列表
     */
    void refreshTransactions(List<TransactionBean> data);

    /**
     * 隐藏加载中
     */
    void hideLoading();

    /**
     * 显示价格范围
     *
     * @param min 最小价格
     * @param max 最大价格
     */
    void showPriceRange(double min, double max);
}
