package com.melvaren.app.bean;

import com.melvaren.lib.modcore.model.ProductItem;

/**
 * 组装拆卸选中的单品及数量
 */
public class ProductItemBean {

    public ProductItem productItem;

    public double count;

    public ProductItemBean(ProductItem productItem, double count) {
        this.productItem = productItem;
        this.count = count;
    }
}
