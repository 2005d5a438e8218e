package com.melvaren.app.callback.product;

import com.melvaren.app.callback.BaseView;
import com.melvaren.lib.modcore.model.Product;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 商品列表及其筛选条件 (分类、单位、规格)
 */
public interface ProductListPresenterView extends BaseView {

    void onProductsLoaded(List<Product> products);

    void onCategoriesLoaded(LinkedHashMap<String, String> categories);

    void onUnitsLoaded(List<String> unitNames);

    void onSkuTypesLoaded(Map<String, String> skuTypes);
}
