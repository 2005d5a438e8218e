package com.melvaren.app.presenter.sku;

import com.melvaren.app.presenter.IPresenter;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modcore.model.SKUValue;
import java.util.List;

/**
 * 商品的规格
 */
public interface IProductSkuPresenter extends IPresenter {

    void loadProductSku(String skuUUID);

    void checkRemoveSkuValue(String productUUID, SKUValue skuValue);

    void saveProductSku(Product product, List<SKUValue> skuValues, List<SKUValue> chosenSkuValues);
}
