package com.melvaren.app.callback.sku;

import android.support.annotation.Nullable;

import com.melvaren.app.callback.BaseView;
import com.melvaren.lib.modcore.model.SKUValue;

import java.util.List;

/**
 * 描述: SKU的值
 */

public interface SkuValueView extends BaseView {

    /**
     * 展示SKU的值列表
     *
     * @param skuValues SKU的值列表
     */
    void showSkuValues(List<SKUValue> skuValues);

    /**
     * 展示SKU的值
     *
     * @param skuValue SKU的值
     */
    void showSkuValue(@Nullable SKUValue skuValue);

    /**
     * 设置SKU是否启用
     *
     * @param enable 是否启用
     */
    void setSkuEnabled(boolean enable);
}
