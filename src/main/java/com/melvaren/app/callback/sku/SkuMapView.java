package com.melvaren.app.callback.sku;

import com.melvaren.app.callback.BaseView;
import com.melvaren.lib.modcore.model.SKUValue;

import java.util.HashMap;
import java.util.List;

/**
 * 描述: SKU Map
 */

public interface SkuMapView extends BaseView {

    /**
     * 展示SKUMap
     *
     * @param skuMap SKUMap
     */
    void showSkuMap(HashMap<String, List<SKUValue>> skuMap);

}
