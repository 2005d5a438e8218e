/*
 * Declares the product presenter contract. Reads cover products by type, by bar code or by UUID
 * (with an optional classify argument), a product's units, and cuisines. Writes cover SKU prices
 * and bar codes over lists of SKUValue combinations, main and assist units from a ProductItem
 * array under a caller-supplied UUID, and the selected cuisine list. isProductNameDuplicate is the
 * only member that answers with a value; every other method returns void.
 */
package com.melvaren.app.presenter.product;

import com.melvaren.app.presenter.IPresenter;
import com.melvaren.lib.modcore.model.Cuisine;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modcore.model.ProductItem;
import com.melvaren.lib.modcore.model.SKUValue;

import java.util.List;

/**
 * 获取产品信息的Contract
 */
public interface IProductPresenter extends IPresenter{

    void queryAllProduct(int type);

    void queryProductByBarCode(String barCode);

    void queryOneProduct(String productUUid);

    void queryOneProduct(String productUUid, int classify);

    void queryProductUnitByProductUUid(String productUUid);

    void queryAllCuisine();

    void queryOneCuisine(String uuid);

    boolean isProductNameDuplicate(String productName);

    void setProductAttributeSkuPrice(Product product, List<List<SKUValue>> listCrossSkuValues, List<Double> ratePrices);

    void setProductAttributeSkuBarCode(Product product, List<List<SKUValue>> listCrossSkuValues, List<String> barCodeList);

    void saveMainAssistUnit(Product product, ProductItem[] productItemArray, String generateUuid);

    void updateCuisineList(List<Cuisine> selectedList);

}
