package com.melvaren.app.presenter;

import com.melvaren.app.bean.SkuBean;
import com.melvaren.lib.modcore.model.Product;

import java.util.List;

/**
 * Description: 库存的Presenter
 */

public interface IInventoryPresenter extends IPresenter {

    /**
     * 查询以上全部
     *
     * @param unitUuid    单位UUID
     * @param uuid        商品UUID
     * @param warehouseId 仓库
     */
    void queryInventory(String uuid, String unitUuid, long warehouseId);

    /**
     * 查询本月出库总金额
     */
    void queryThisMonthShipmentAmount();

    /**
     * 查询本月进货总金额
     */
    void queryThisMonthPurchaseAmount();

    /**
     * 查询未删除的商品类别名称
     */
    void queryCategoryNameList();

    /**
     * 查询库存总金额
     */
    void queryTotalInventoryAmount(long warehouseId);

    /**
     * 加载未删除的分类类型列表及类型值
     */
    void querySkuTypeAndSkuValue();

    /**
     * 加载规格数据
     *
     * @param warehouseId 仓库
     */
    void loadSkuData(String warehouseId);

    /**
     * 查询常规商品
     */
    void queryGeneralProducts();

    /**
     * 查询料理商品
     */
    void queryCuisineProducts();

    /**
     * 根据商品分类过滤
     *
     * @param categoryPosition 商品类别
     * @param repertory        商品列表
     */
    void searchInventoryByProductCategory(int categoryPosition, List<Product> repertory);

    /**
     * 根据规格过滤商品
     *
     * @param sizePosition 规格
     */
    void searchInventoryBySize(int sizePosition);

    /**
     * 根据名称或者条形码查询商品
     *
     * @param name 商品名称或者条形码
     */
    void searchInventoryByInputName(String name);

    /**
     * 根据条形码查询商品
     *
     * @param barCode 商品条形码
     */
    void searchInventoryByBarCode(String barCode);

    /**
     * 根据商品过滤
     *
     * @param categoryName 商品名称
     */
    void searchInventoryByCategory(String categoryName);

    /**
     * 根据规格过滤
     *
     * @param skuBean SKU
     */
    void searchInventoryBySku(SkuBean skuBean);

    /**
     * 根据排序过滤
     *
     * @param sortPosition 排序位置
     */
    void searchInventoryBySort(int sortPosition);

    // 商品类型
    int CONDITION_PRODUCT_GENERAL = 1, CONDITION_PRODUCT_CUISINE = 2, CONDITION_PRODUCT_ALL = 0;
    // 排序
    int SORT_TYPE_PURCHASE_HIGH_TO_LOW_POSITION = 0, SORT_TYPE_PURCHASE_LOW_TO_HIGH_POSITION = 1,
            SORT_TYPE_SHIPMENT_HIGH_TO_LOW_POSITION = 2, SORT_TYPE_SHIPMENT_LOW_TO_HIGH_POSITION = 3,
            SORT_TYPE_INVENTORY_HIGH_TO_LOW_POSITION = 4, SORT_TYPE_INVENTORY_LOW_TO_HIGH_POSITION = 5,
            SORT_NO_POSITION = 6;
    // 条件
    int CONDITION_COUNT_ALL = 0, CONDITION_COUNT_MORE_THAN_ZERO = 1, CONDITION_COUNT_ZERO = 2, CONDITION_COUNT_LESS_THAN_ZERO = 3;
    /**
     * The int groups above are independent. Product type runs 0 to 2 with 0 meaning all. Sort
     * position runs 0 to 6 with 6 meaning no sort. Count condition runs 0 to 3 with 0 meaning all.
     * The same numbers mean different things in each group, so pass each only to its own
     * parameter.
     */
    String CONDITION_ALL = "全部";

}
