package com.melvaren.app.callback.sku;

import android.support.annotation.NonNull;

import com.melvaren.app.callback.BaseView;
import com.melvaren.lib.modcore.model.SKUType;

import java.util.List;

/**
 * 描述: 属性分类
 */

public interface SkuTypeView extends BaseView {

    /**
     * 展示SKU类别列表
     *
     * @param list SKU类别列表
     */
    void showSkuTypes(@NonNull List<SKUType> list);
}
