package com.melvaren.app.callback.sku;

import com.melvaren.app.callback.BaseView;
import com.melvaren.lib.modcore.model.SKUValue;

import java.util.List;

/**
 * 描述: SKU的值列表
 */

public interface SkuValueListView extends BaseView {

    /**
     * 展示SKU的值列表
     *
     * @param skuValues SKU的值列表
     */
    void showSkuValueList(List<SKUValue> skuValues);

    /**
     * 展示SKU名称
     *
     * @param skuName 名称
     */
    void showSkuName(String skuName);

    /**
     * 展示SKU编号
     *
     * @param skuCode 编号
     */
    void showSkuCode(String skuCode);
}
