/*
 * Wraps a product-catalogue store behind native methods, binding each call to one database path.
 * The constructor checks and stores the path, and every public method forwards it as the first
 * argument to a private native counterpart, so an instance works on one database for its whole
 * life. Wrappers taking model objects either pass them through whole or unpack their fields into
 * separate arguments, and a list argument is turned into an array before crossing into native
 * code. Results come back unchanged as int status codes, booleans, model objects or arrays.
 */
package com.melvaren.lib.modcore;

import com.melvaren.lib.modcore.model.BeginningInventoryInfo;
import com.melvaren.lib.modcore.model.Bom;
import com.melvaren.lib.modcore.model.Cuisine;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modcore.model.ProductCondition;
import com.melvaren.lib.modcore.model.ProductItem;
import com.melvaren.lib.modcore.model.ProductUnit;

import java.util.List;

public class ProductService {
    /**
     * Set only by the constructor and read by every wrapper; no method reassigns it.
     */
    private String databasePath = null;

    public ProductService(String databasePath) {
        // Rejects null and zero-length paths before any native call can see them, so every native
        // method here receives a non-empty path.
        if (databasePath == null || databasePath.length() == 0) {
            throw new RuntimeException("Invalid databasePath");
        } else {
            this.databasePath = databasePath;
            return;
        }
    }

    /**
     * Each native method takes the path explicitly instead of reading the field, which is why the
     * public wrappers below exist to supply it.
     */
    private native int addCuisine(String databasePath, Cuisine cuisine);

    private native int addOrUpdateBom(String databasePath, Bom[] boms);

    /**
     * Takes the item flattened into separate arguments, including five image names, so a new
     * ProductItem field reaches native code only if both this signature and
     * addOrUpdateProductItem2 change.
     */
    private native int addOrUpdateProductItem(String databasePath, String goodsUUID, String unitUUID, String goodsSkuUUID, String[] skuUUIDs, String imageName1, String imageName2, String imageName3, String imageName4, String imageName5, double itemPrice, String itemBarCode);

    private native int addProductUnit(String databasePath, String goodsUUID, String unitUUID, double ratio);

    private native int addProductWithBeginningInfos(String databasePath, Product product, BeginningInventoryInfo[] beginningInfos);

    private native int deleteCuisine(String databasePath, String bomUUID);

    private native int deleteGoodsAllUnit(String databasePath, String goodsUUID);

    private native int deleteGoodsItem(String databasePath, String goodsUUID, String unitUUID, String goodsSkuUUID);

    private native int deleteGoodsUnitByUUID(String databasePath, String goodsUUID, String unitUUID);

    private native int deleteProduct(String databasePath, String productUUID);

    private native boolean isProductCanBeDeleted(String databasePath, String goodsUUID);

    private native ProductUnit[] queryAllProductUnit(String databasePath);

    private native Bom[] queryBom(String databasePath, long[] bomIds);

    /**
     * Overloaded by parameter list: this form looks up one cuisine by bomUUID, while the next
     * returns an array shaped by two flags and a condition.
     */
    private native Cuisine queryCuisine(String databasePath, String bomUUID);

    private native Cuisine[] queryCuisine(String databasePath, boolean withProductAmount, boolean withProductCondition, ProductCondition productCondition);

    private native Product[] queryProduct1(String databasePath, boolean withProductUnit, boolean withInitInventoryInfo);

    private native Product queryProductByUUID(String databasePath, String goodsUUID);

    private native int queryProductInitInventoryInfo(String databasePath, String goodsUUID, List<BeginningInventoryInfo> initInventoryInfo);

    private native ProductUnit queryProductUnitByUUID(String databasePath, String goodsUUID, String unitUUID);

    private native ProductUnit[] queryProductUnitsByUUID(String databasePath, String goodsUUID);

    private native ProductItem[] querySkuProductItem(String databasePath, String goodsUUID);

    private native ProductItem[] queryUnitProductItem(String databasePath, String goodsUUID);

    private native int setProductItemSoldOutFlag(String databasePath, ProductItem[] productItems, boolean isSoldOut);

    private native int updateCuisine(String databasePath, Cuisine cuisine);

    private native int updateProduct(String databasePath, Product product);

    private native int updateProductImageName(String databasePath, String productUUID, String imageName);

    private native int updateProductSortIndex(String databasePath, String productUUID, int sortIndex);

    private native int updateProductUnit(String databasePath, String goodsUUID, String unitUUID, double ratio);

    public int addCuisine2(Cuisine newCuisine) {
        return addCuisine(this.databasePath, newCuisine);
    }

    public int updateProduct2(Product product) {
        return updateProduct(this.databasePath, product);
    }

    /**
     * beginningInfos must not be null, since toArray is called on it; an empty list reaches native
     * code as a zero-length array. Sizing the array to beginningInfos.size() lets toArray fill it
     * in place, so three infos give a three-element array.
     */
    public int addProductWithBeginningInfos2(Product newProduct, List<BeginningInventoryInfo> beginningInfos) {
        return addProductWithBeginningInfos(this.databasePath, newProduct, beginningInfos.toArray(new BeginningInventoryInfo[beginningInfos.size()]));
    }

    /**
     * Reads fields of productItem directly, so it must be non-null; the skuUUIDs array is passed
     * on as is and the price as a double.
     */
    public int addOrUpdateProductItem2(ProductItem productItem) {
        return addOrUpdateProductItem(this.databasePath, productItem.goodsUUID, productItem.unitUUID, productItem.goodsSkuUUID, productItem.skuUUIDs, productItem.imageName1, productItem.imageName2, productItem.imageName3, productItem.imageName4, productItem.imageName5, productItem.itemPrice, productItem.itemBarCode);
    }

    /**
     * Only goodsUUID, unitUUID and ratio are read, and productUnit must be non-null.
     */
    public int addProductUnit2(ProductUnit productUnit) {
        return addProductUnit(this.databasePath, productUnit.goodsUUID, productUnit.unitUUID, productUnit.ratio);
    }

    public int deleteProduct2(String productUUID) {
        return deleteProduct(this.databasePath, productUUID);
    }

    public int updateProductSortIndex2(String productUUID, int sortIndex) {
        return updateProductSortIndex(this.databasePath, productUUID, sortIndex);
    }

    public int updateProductImageName2(String productUUID, String imageName) {
        return updateProductImageName(this.databasePath, productUUID, imageName);
    }

    public int deleteGoodsItem2(String goodsUUID, String unitUUID, String goodsSkuUUID) {
        return deleteGoodsItem(this.databasePath, goodsUUID, unitUUID, goodsSkuUUID);
    }

    /**
     * The caller's list object itself is handed to native code, so any entries the native side
     * adds are visible to the caller after return, next to the int result.
     */
    public int queryProductInitInventoryInfo2(String goodsUUID, List<BeginningInventoryInfo> initInventoryInfo) {
        return queryProductInitInventoryInfo(this.databasePath, goodsUUID, initInventoryInfo);
    }

    public int addOrUpdateBom2(Bom[] boms) {
        return addOrUpdateBom(this.databasePath, boms);
    }

    public int setProductItemSoldOutFlag2(ProductItem[] productItems, boolean isSoldOut) {
        return setProductItemSoldOutFlag(this.databasePath, productItems, isSoldOut);
    }

    /**
     * Ids go in as a primitive long array, unlike the UUID strings the other lookups here take.
     */
    public Bom[] queryBom2(long[] bomIds) {
        return queryBom(this.databasePath, bomIds);
    }

    public Cuisine[] queryCuisine3(boolean withProductAmount, boolean withProductCondition, ProductCondition productCondition) {
        return queryCuisine(this.databasePath, withProductAmount, withProductCondition, productCondition);
    }

    /**
     * Defaults to including product units and excluding initial inventory info, through the
     * one-argument overload.
     */
    public Product[] queryProducts() {
        return queryProducts(true);
    }

    /**
     * Fixes withInitInventoryInfo to false; only the three-argument form can request it.
     */
    public Product[] queryProducts(boolean withProductUnit) {
        return queryProducts(withProductUnit, false);
    }

    /**
     * All three queryProducts overloads end here, at the native method named queryProduct1.
     */
    public Product[] queryProducts(boolean withProductUnit, boolean withInitInventoryInfo) {
        return queryProduct1(this.databasePath, withProductUnit, withInitInventoryInfo);
    }

    public int updateCuisine2(Cuisine cuisine) {
        return updateCuisine(this.databasePath, cuisine);
    }

    /**
     * Sends the same three fields as addProductUnit2, so a unit is addressed by its goodsUUID and
     * unitUUID pair and only ratio travels as data.
     */
    public int updateProductUnit2(ProductUnit productUnit) {
        return updateProductUnit(this.databasePath, productUnit.goodsUUID, productUnit.unitUUID, productUnit.ratio);
    }

    public int deleteGoodsUnitByUUID2(String goodsUUID, String unitUUID) {
        return deleteGoodsUnitByUUID(this.databasePath, goodsUUID, unitUUID);
    }

    public boolean isProductCanBeDeleted2(String goodsUUID) {
        return isProductCanBeDeleted(this.databasePath, goodsUUID);
    }

    public ProductUnit[] queryAllProductUnit2() {
        return queryAllProductUnit(this.databasePath);
    }

    public int deleteGoodsAllUnit2(String goodsUUID) {
        return deleteGoodsAllUnit(this.databasePath, goodsUUID);
    }

    public ProductUnit queryProductUnitByUUID2(String goodsUUID, String unitUUID) {
        return queryProductUnitByUUID(this.databasePath, goodsUUID, unitUUID);
    }

    public Product queryProductByUUID2(String goodsUUID) {
        return queryProductByUUID(this.databasePath, goodsUUID);
    }

    public ProductItem[] querySkuProductItem2(String goodsUUID) {
        return querySkuProductItem(this.databasePath, goodsUUID);
    }

    public ProductItem[] queryUnitProductItem2(String goodsUUID) {
        return queryUnitProductItem(this.databasePath, goodsUUID);
    }

    public ProductUnit[] queryProductUnitsByUUID2(String goodsUUID) {
        return queryProductUnitsByUUID(this.databasePath, goodsUUID);
    }

    /**
     * Deletes by the same bomUUID key that queryCuisine2 reads, while adding and updating take a
     * whole Cuisine object.
     */
    public int deleteCuisine2(String bomUUID) {
        return deleteCuisine(this.databasePath, bomUUID);
    }

    public Cuisine queryCuisine2(String bomUUID) {
        return queryCuisine(this.databasePath, bomUUID);
    }
}
