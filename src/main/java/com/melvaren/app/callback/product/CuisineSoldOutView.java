package com.melvaren.app.callback.product;

import com.melvaren.app.callback.BaseView;
import com.melvaren.lib.modcore.model.Product;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * 菜品估清 (售罄) 设置
 */
public interface CuisineSoldOutView extends BaseView {

    void onProductsLoaded(List<Product> products);

    void onCategoriesLoaded(LinkedHashMap<String, String> categories);

    /**
     * @param isSucceed    是否成功
     * @param soldOutState 设置的售罄状态
     */
    void onUpdateResult(boolean isSucceed, int soldOutState);
}
