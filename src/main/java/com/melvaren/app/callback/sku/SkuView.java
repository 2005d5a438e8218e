package com.melvaren.app.callback.sku;

import com.melvaren.app.bean.SkuBean;
import com.melvaren.app.callback.BaseView;

/**
 * 描述: SKU
 */

public interface SkuView extends BaseView {

    /**
     * 展示SKU
     *
     * @param skuBean SKU
     */
    void showSku(SkuBean skuBean);
}
