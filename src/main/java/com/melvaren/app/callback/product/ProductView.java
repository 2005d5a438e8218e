package com.melvaren.app.callback.product;

import com.melvaren.app.callback.BaseView;
import com.melvaren.lib.modcore.model.Cuisine;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modcore.model.ProductUnit;

import java.util.List;

/**
 * 商品 / 菜品
 */
public interface ProductView extends BaseView {

    void onProductsLoaded(List<Product> products);

    void onProductLoaded(Product product);

    void onCuisinesLoaded(List<Cuisine> cuisines);

    void onCuisineLoaded(Cuisine cuisine);

    void onProductUnitsLoaded(List<ProductUnit> units);

    /**
     * 按条码找到的商品
     */
    void onProductUpdated(Product product);

    /**
     * 菜品列表的更新结果
     */
    void onBooleanResult(Boolean success);

    /**
     * 商品单位的保存结果
     */
    void onLoadingChanged(boolean success);
}
