package com.melvaren.app.callback.product;

import com.melvaren.app.callback.BaseView;
import com.melvaren.lib.modcore.model.Cuisine;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modcore.model.ProductUnit;
import java.util.List;

public interface ProductView extends BaseView {
    void showProducts(List<Product> list);
    void showProduct(Product product);
    void showCuisines(List<Cuisine> list);
    void showProductUnits(List<ProductUnit> list);
    void showCuisine(Cuisine cuisine);
    void onProductFoundByBarCode(Product product);
    void onCuisineListUpdated(Boolean aBoolean);
    void onProductUnitSaved(Boolean result);
}
