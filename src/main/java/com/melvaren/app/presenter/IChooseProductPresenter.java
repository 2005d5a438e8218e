/*
 * Presenter contract for choosing products into a manifest, given a ManifestOperateService through
 * init. It loads products with inventory or items, cuisine and SKUs. It searches for and chooses
 * products by object, barcode or SKU map, and adds, updates or removes manifest transactions.
 * Warehouse, product type and remark are settable state, with getters for warehouse, remark and
 * manifest type.
 */
package com.melvaren.app.presenter;

import com.melvaren.app.bean.ChooseProductItem;
import com.melvaren.app.bean.TransactionBean;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modcore.model.SKUValue;
import com.melvaren.lib.modservice.service.ManifestOperateService;

import java.util.HashMap;
import java.util.List;

public interface IChooseProductPresenter extends IPresenter {

    /**
     * 初始化
     */
    void init(ManifestOperateService operateService);

    void loadProductAndInventory();

    void loadProductAndItems();

    void loadCuisine();

    /**
     * 删除某个商品
     *
     * @param productCode 商品编号
     */
    void removeProduct(String productCode);

    /**
     * 搜索有库存商品数据
     *
     * @param name 商品名或条形码
     */
    void searchProduct(String name);

    /**
     * Overload of loadSku without the int type argument.
     */
    void loadSku(List<ChooseProductItem> list);

    /**
     * 加载库存的详细数据
     *
     * @param product 商品
     */
    void loadInventoryDetail(Product product);

    /**
     * 选择某个商品
     *
     * @param product 商品
     */
    void chooseProduct(Product product, double quantity, double total, double retail);

    /**
     * 选择商品
     *
     * @param product 商品
     */
    void chooseProduct(Product product, HashMap<String, List<SKUValue>> skuMap);

    /**
     * 选择商品
     *
     * @param barCode 商品条码
     */
    void chooseProduct(String barCode);

    /**
     * Same as the two-argument SKU choice, plus a remark string.
     */
    void chooseProduct(Product product, HashMap<String, List<SKUValue>> skuMap, String remark);

    boolean isSkuValueSelected(Product product, SKUValue skuValue);

    /**
     * 更新商品
     *
     * @param transactionBean 商品
     */
    boolean updateProduct(List<TransactionBean> transactionBean);

    /**
     * 加载商品
     *
     * @param list 商品列表
     * @param type 类型
     */
    void loadSku(List<ChooseProductItem> list, int type);

    void findProductPosition(Product product);

    /**
     * Takes one manifest transaction rather than a product.
     */
    void findMainAssistProductByDismounting(Manifest.ManifestTransaction transaction);

    /**
     * 更新流水商品明细
     *
     * @param transactionBean 商品
     */
    boolean updateManifestTransaction(List<TransactionBean> transactionBean);

    /**
     * 添加流水商品明细
     *
     * @param list 商品列表
     */
    void addManifestTransaction(List<Manifest.ManifestTransaction> list);

    /**
     * 删除流水商品明细
     *
     * @param transaction 商品
     */
    void removeManifestTransaction(Manifest.ManifestTransaction transaction);

    /**
     * 废弃操作中的采购单据
     */
    void abandonThisPurchaseShipment();

    /**
     * Receives the secondary and the combined product of a dismounting choice.
     */
    void chooseDismountingProduct(Product secondaryProduct, Product combinedProduct);

    void updateRemark(String remark);

    /**
     * Warehouse is a long ID; getWarehouse reads it back, as getRemark does for updateRemark.
     */
    void setWarehouse(long warehouse);

    void setProductType(int type);

    int getManifestType();

    long getWarehouse();

    String getRemark();
}
