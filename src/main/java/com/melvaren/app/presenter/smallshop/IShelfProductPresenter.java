package com.melvaren.app.presenter.smallshop;

import com.melvaren.app.bean.ShelfProductItem;
import com.melvaren.app.presenter.IPresenter;
import com.melvaren.lib.modcore.model.Product;
import java.util.List;

/**
 * 商品在小麦铺上架
 */
public interface IShelfProductPresenter extends IPresenter {

    void queryShelfProduct(String productId);

    void queryProductInventory(Product product, String warehouseId);

    void shelfOnProduct(Product product, List<ShelfProductItem> shelfProductItems);
}
