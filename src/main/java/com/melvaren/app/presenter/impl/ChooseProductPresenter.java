/*
 * Drives the product-picking screen used while editing a manifest. It loads products or cuisines,
 * categories, book settings and warehouse stock through cursor loaders, groups the products by a
 * type|category key into an ordered map, and pushes that map and the manifest's transactions to a
 * ProductSelectView. The map is built only after product, category and book-info results have all
 * arrived, and stock from loader 102 is then merged into each item. User actions such as picking a
 * product, scanning a code or editing counts become ManifestTransaction objects that
 * ManifestOperateService creates and stores, and updateView recomputes per-item selection state
 * according to the manifest type. Background AsyncTasks fetch single-product stock, SKU values and
 * products missing from the list, and post their results back through mHandler.
 */
package com.melvaren.app.presenter.impl;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.melvaren.app.bean.ChooseProductItem;
import com.melvaren.app.bean.SkuBean;
import com.melvaren.app.bean.TransactionBean;
import com.melvaren.app.callback.ProductSelectView;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.IChooseProductPresenter;
import com.melvaren.app.util.MoneyUtils;
import com.melvaren.app.util.PhoneValidator;
import com.melvaren.lib.modcore.model.BookInfo;
import com.melvaren.lib.modcore.model.Category;
import com.melvaren.lib.modcore.model.CountingTransaction;
import com.melvaren.lib.modcore.model.Cuisine;
import com.melvaren.lib.modcore.model.InventoryDetail;
import com.melvaren.lib.modcore.model.Manifest.ManifestTransaction;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modcore.model.ProductItem;
import com.melvaren.lib.modcore.model.SKUInventory;
import com.melvaren.lib.modcore.model.SKUValue;
import com.melvaren.lib.modservice.parser.CursorParser;
import com.melvaren.lib.modservice.parser.SqlSelectionUtils;
import com.melvaren.lib.modservice.provider.ProviderContract;
import com.melvaren.lib.modservice.service.ManifestOperateService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Description:单据编辑选择商品页面presenter实现类。
 */
public class ChooseProductPresenter extends BasePresenter implements IChooseProductPresenter, LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * 选择商品的UI控制
     */
    private ProductSelectView mView;

    /**
     * 商品信息列表
     */
    private List<Product> mProductList;

    /**
     * 商品类别列表
     */
    private List<Category> mCategoryList;

    /**
     * 单据操作服务
     */
    private ManifestOperateService mManifestOpService;

    /**
     * 类别到商品列表的映射
     */
    LinkedHashMap<String, ArrayList<ChooseProductItem>> mCategoryToProductListMap = new LinkedHashMap<>();

    //是否查询商品项的参数
    private final static String EXTRA_QUERY_PRODUCT_ITEM = "queryProductItem";

    //库存缓存：商品uuid -> 单位uuid -> 库存
    private Map<String, HashMap<String, InventoryDetail>> mInventoryCache = new HashMap<>();
    //查询库存任务
    private QueryInventoryDetailTask mQueryInventoryDetailTask;
    //查询sku任务
    private QuerySkuTask mQuerySkuTask;

    /**
     * Bound to the looper of the thread that constructs the presenter. Map rebuilds and view
     * updates posted from loader callbacks and background tasks go through it, so they run one
     * after another, in posting order, on that thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Copied from BookInfo when loader 104 finishes. When it is false, manifests of type 1 are
     * checked against cached stock before a transaction is saved. loadCuisine forces it to true
     * because it never starts the book loader.
     */
    private boolean mEnableNegativeInventory = true;

    /**
     * Set when the product or cuisine results of loader 103 have been parsed. Together with the
     * two flags below it gates updateAllProductToMapAndShow. That method resets this flag and the
     * category flag after each build, so both results must arrive again before the next build.
     */
    private boolean mProductIsLoadFinished;
    private boolean mCategoryIsLoadFinished;
    /**
     * Never reset after a build, so once book info has arrived, later product and category reloads
     * rebuild without waiting for loader 104 again.
     */
    private boolean mBookInfoIsLoadFinished;

    /**
     * Changed only on the counting (type 8) display path. While it is false, the grouped list is
     * shown in full with showGroupedProducts; afterwards only showFilteredGroups is used.
     */
    private boolean mIsFirstLoadComplete = false;
    /**
     * 商品类型 1:商品 2:菜品 默认为1
     */
    private int mProductType = 1;

    /**
     * Stored by chooseDismountingProduct and passed to showProductComparison when a type 7
     * manifest shows a product. It keeps its value until the next dismounting choice.
     */
    private Product mMainDismountingProduct;

    /**
     * Keeps a typed reference to the view in addition to handing it to BasePresenter.
     * onDestroyView sets this reference to null, and the many null checks on mView depend on that.
     */
    public ChooseProductPresenter(@NonNull ProductSelectView mView) {
        super(mView);
        this.mView = mView;
    }

    /**
     * Must run before any load or choose call, because onCreateLoader, onLoadFinished and the
     * choose methods use mManifestOpService directly. It also paints the manifest header
     * immediately.
     */
    @Override
    public void init(@NonNull ManifestOperateService manifestService) {
        mManifestOpService = manifestService;
        initView();
    }

    @Override
    public void onDestroyView() {
        // Cleared first, so that any loader callback, posted runnable or task that finishes
        // afterwards sees a null view and skips its view calls.
        mView = null;
        if (mQueryInventoryDetailTask != null && mQueryInventoryDetailTask.getStatus() != AsyncTask.Status.FINISHED) {
            // A cancelled AsyncTask runs onCancelled instead of onPostExecute. The inventory task
            // is not interrupted. The SKU task may be interrupted, because it loops over provider
            // queries and checks isCancelled before each item.
            mQueryInventoryDetailTask.cancel(false);
        }
        if (mQuerySkuTask != null && mQuerySkuTask.getStatus() != AsyncTask.Status.FINISHED) {
            mQuerySkuTask.cancel(true);
        }
        // Destroys all four loaders: 102 for stock, 103 for products or cuisines, 105 for
        // categories and 104 for book info.
        mLoaderManager.destroyLoader(102);
        mLoaderManager.destroyLoader(103);
        mLoaderManager.destroyLoader(105);
        mLoaderManager.destroyLoader(104);

        super.onDestroyView();
    }

    /**
     * Sends the manifest header, price range, goods count and transaction list to the view in one
     * pass. It returns without doing anything before init or after onDestroyView, and it runs
     * again on the manifest start broadcast.
     */
    private void initView() {
        if (mView == null || mManifestOpService == null) {
            return;
        }
        int manifestType = mManifestOpService.getManifestType();
        String manifestNumber = mManifestOpService.getManifestId();
        // The date is scaled by 1000 for the view, converting seconds to milliseconds. The L
        // suffix keeps the multiplication in long arithmetic.
        long manifestDate = mManifestOpService.getManifestDate() * 1000L;
        String remark = mManifestOpService.getRemark();
        long warehouseId = mManifestOpService.getWarehouseId();
        mView.showProductRecord(manifestType, manifestNumber, manifestDate, remark, warehouseId);

        double minTransactionPrice = mManifestOpService.getMinTransactionPrice();
        double maxTransactionPrice = mManifestOpService.getMaxTransactionPrice();
        mView.showPriceRange(minTransactionPrice, maxTransactionPrice);

        int goodsCount = mManifestOpService.getGoodsCount();
        mView.showTransactionCount(goodsCount);

        List<ManifestTransaction> transactions = mManifestOpService.getTransactions();
        mView.showManifestTransactions(manifestType, transactions);
    }

    @Override
    public void onLocalReceive(Intent intent) {
        // A start broadcast repaints the header, a finish broadcast closes the screen, and a
        // change broadcast recomputes per-item selection through updateView. Any other action is
        // ignored.
        String action = intent.getAction();
        if ("action.addManifestStart".equals(action)) {
            initView();
        } else if ("action.addManifestFinished".equals(action)) {
            if (mView != null) {
                mView.finish();
            }
        } else if ("action.manifestChanged".equals(action)) {
            updateView();
        }
    }

    @Override
    public String[] registerLocalReceivers() {
        // These action strings must match the ones compared in onLocalReceive.
        return new String[]{
                "action.addManifestStart",
                "action.addManifestFinished",
                "action.manifestChanged",
        };
    }

    @Override
    public boolean isSkuValueSelected(Product product, SKUValue skuValue) {
        return mManifestOpService.isSkuValueSelected(product, skuValue);
    }

    @Override
    public int getManifestType() {
        return mManifestOpService.getManifestType();
    }

    /**
     * Starts the product, category and book-info loaders. Stock loader 102 is started later, from
     * updateAllProductToMapAndShow, once the map exists. initLoader reuses a live loader with the
     * same id and ignores the new arguments, so calling this after loadProductAndItems keeps the
     * arguments loader 103 was created with.
     */
    @Override
    public void loadProductAndInventory() {
        mLoaderManager.initLoader(103, null, this);
        mLoaderManager.initLoader(105, null, this);
        mLoaderManager.initLoader(104, null, this);
    }

    @Override
    public void loadProductAndItems() {
        // Differs from loadProductAndInventory only in passing true for the isQueryProductItem
        // selection argument of loader 103.
        Bundle bundle = new Bundle();
        bundle.putBoolean(EXTRA_QUERY_PRODUCT_ITEM, true);
        mLoaderManager.initLoader(103, bundle, this);
        mLoaderManager.initLoader(105, null, this);
        mLoaderManager.initLoader(104, null, this);
    }

    @Override
    public void loadCuisine() {
        // Points loader 103 at the cuisine URI. Book info is never loaded for cuisines, so its
        // flag is set to true here and negative stock is allowed; without that,
        // updateAllProductToMapAndShow would keep waiting. Stock is never loaded either, because
        // the map build starts loader 102 only for product type 1.
        mProductType = 2;
        mEnableNegativeInventory = true;
        mBookInfoIsLoadFinished = true;
        mLoaderManager.initLoader(103, null, this);
        mLoaderManager.initLoader(105, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Builds one CursorLoader per id. An unknown id returns null, and so does id 103 when the
        // product type is neither 1 nor 2.
        CursorLoader cursorLoader = null;
        if (id == 102) {
            String packageName = mContext.getPackageName();
            long warehouseId = mManifestOpService.getWarehouseId();
            // True only for counting manifests (type 8). It is passed to the provider as the
            // string "true" or "false".
            boolean checkUnitValid = mManifestOpService != null && mManifestOpService.getManifestType() == 8;
            cursorLoader = new CursorLoader(mContext,
                    ProviderContract.InventoryProviderUris.getContentUri(packageName),
                    null,
                    "warehouseId = ? , checkUnitValid= ?",
                    new String[]{String.valueOf(warehouseId), String.valueOf(checkUnitValid)},
                    null);
        } else if (id == 103) {
            String packageName = mContext.getPackageName();
            boolean isQueryProductItem = false;
            if ((args != null)) {
                isQueryProductItem = args.getBoolean(EXTRA_QUERY_PRODUCT_ITEM, false);
            }
            // A single placeholder clause for isQueryProductItem. Its value is the string form of
            // the flag: "true" with the bundle from loadProductAndItems, "false" when the bundle
            // is null.
            String selection = SqlSelectionUtils.buildPlaceholderClause(new String[]{"isQueryProductItem"});
            String[] selectionArgs = new String[]{String.valueOf(isQueryProductItem)};
            if (mProductType == 1) {
                Uri uri = ProviderContract.ProductUriProvider.getProductsUri(packageName);
                cursorLoader = new CursorLoader(mContext, uri, null, selection, selectionArgs, null);
            } else if (mProductType == 2) {
                Uri uri = ProviderContract.ProductUriProvider.getCuisinesUri(packageName);
                cursorLoader = new CursorLoader(mContext, uri, null, selection, selectionArgs, null);
            }
        } else if (id == 105) {
            String packageName = mContext.getPackageName();
            Uri uri = ProviderContract.CategoryProviderUris.getContentUri(packageName);
            cursorLoader = new CursorLoader(mContext, uri, null, null, null, null);
        } else if (id == 104) {
            String packageName = mContext.getPackageName();
            Uri uri = ProviderContract.BookProviderUris.getContentUri(packageName);
            cursorLoader = new CursorLoader(mContext, uri, null, null, null, null);
        }
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        int loaderId = loader.getId();
        if (loaderId == 102) {
            // Rebuilds the two-level stock cache from scratch; a later row for the same product
            // and unit replaces an earlier one. Example: rows (p1, u1, 5) and (p1, u2, 2) give p1
            // -> {u1: 5, u2: 2}.
            List<InventoryDetail> inventoryList = CursorParser.getInventoryDetails(data);
            if (mInventoryCache != null) {
                mInventoryCache.clear();
            } else {
                mInventoryCache = new HashMap<>();
            }
            for (InventoryDetail inventoryDetail : inventoryList) {
                String productUUID = inventoryDetail.getProductUUID();
                String unitUUID = inventoryDetail.getProductUnitUUID();
                if (!mInventoryCache.containsKey(productUUID)) {
                    mInventoryCache.put(productUUID, new HashMap<String, InventoryDetail>());
                }
                mInventoryCache.get(productUUID).put(unitUUID, inventoryDetail);
            }

            // Stock is merged into the grouped map before anything is shown.
            updateInventoryDetailToMap();
            //如果是盘点（单据类型==8），检测产品包含的库存的单位并以此计算
            int manifestType = mManifestOpService.getManifestType();
            // Counting manifests also need stock rows whose product is missing from the list or
            // whose unit is flagged invalid. Those rows go through addAbnormalProduct, which
            // handles its own display. Other types only refresh the filtered groups on the handler
            // thread.
            if (8 == manifestType) {
                addAbnormalProduct(inventoryList);
            } else {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mView != null) {
                            mView.showFilteredGroups(mCategoryToProductListMap);
                        }
                    }
                });
            }

        } else if (loaderId == 103) {
            // A null cursor leaves the product flag unset, so this delivery does not trigger a map
            // build.
            if (data != null) {
                if (1 == mProductType) {
                    mProductList = CursorParser.getProducts(data);
                } else {
                    // Cuisines are copied into the same reused list, so the rest of the class
                    // treats them as products.
                    List<Cuisine> cuisineList = CursorParser.getCuisines(data);
                    if (mProductList != null) {
                        mProductList.clear();
                    } else {
                        mProductList = new ArrayList<>();
                    }
                    for (Cuisine cuisine : cuisineList) {
                        mProductList.add(cuisine);
                    }
                }
                mProductIsLoadFinished = true;
                updateAllProductToMapAndShow();
            }
        } else if (loaderId == 105) {
            // Unlike products and book info, categories set their flag without any null check on
            // the result.
            mCategoryList = CursorParser.getCategories(data);
            mCategoryIsLoadFinished = true;
            updateAllProductToMapAndShow();
        } else if (loaderId == 104) {
            BookInfo bookInfo = CursorParser.getBookInfo(data);

            // Without a BookInfo the book flag stays false, so updateAllProductToMapAndShow keeps
            // returning early and no product list is built for product type 1.
            if (bookInfo != null) {
                mEnableNegativeInventory = bookInfo.enableNegativeInventory;
                mBookInfoIsLoadFinished = true;
                updateAllProductToMapAndShow();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * 直接选择商品
     *
     * @param product  商品
     * @param count    商品数目
     * @param discount 商品折扣
     * @param price    商品单价
     */
    @Override
    public void chooseProduct(Product product, double count, double discount, double price) {
        // Creates transactions with no SKU selection, writes the given count, discount and price
        // onto the first one only, and stores it. A null or empty result does nothing.
        HashMap<String, List<SKUValue>> skuMap = null;
        List<ManifestTransaction> transactionList = mManifestOpService.createTransactions(product, skuMap);
        if (transactionList == null || transactionList.size() == 0) {
            return;
        }
        transactionList.get(0).setProductCount(count);
        transactionList.get(0).setProductDiscount(discount);
        transactionList.get(0).setProductPrice(price);
        mManifestOpService.updateTransaction(transactionList.get(0));

    }

    /**
     * 选择了商品
     *
     * @param product 商品
     */
    @Override
    public void chooseProduct(Product product, HashMap<String, List<SKUValue>> skuMap) {
        // Delegates with an empty remark.
        this.chooseProduct(product, skuMap, "");
    }

    /**
     * 选择了商品
     *
     * @param product 商品
     */
    @Override
    public void chooseProduct(Product product, HashMap<String, List<SKUValue>> skuMap, String remark) {
        // Builds display beans for the transactions the service creates, then opens the editor
        // that matches the manifest type: the SKU detail for 8, the comparison with the remembered
        // main product for 7, the product detail for 9, and the transaction item list for any
        // other type. For types 7, 8 and 9 the bean list is built but not passed on.
        int manifestType = mManifestOpService.getManifestType();

        List<ManifestTransaction> transactionList = mManifestOpService.createTransactions(product, skuMap, remark);

        List<TransactionBean> transactionBeanList = new ArrayList<>();
        InventoryDetail inventoryDetail = null;

        //sku
        if (skuMap != null && !skuMap.isEmpty()) {
            // With a SKU selection, each transaction gets a SKU description taken from the cached
            // stock of the product's main unit. An empty InventoryDetail is used when nothing is
            // cached. When the transaction's SKU key has a configured price, that price is also
            // applied.
            String productUUID = product.getUuid();
            String unitUUID = product.getUnitUUID();
            HashMap<String, Double> lastProductPrice = product.lastPurchasePriceMap;
            inventoryDetail = getInventoryFromCache(productUUID, unitUUID);

            if (inventoryDetail == null) {
                inventoryDetail = new InventoryDetail();
            }

            Map<String, String> skuMapToDescriptionMap = mManifestOpService.getSkuDescriptionMap(inventoryDetail, transactionList);
            Map<String, Double> skuPriceMap = mManifestOpService.getSkuPriceMap(product);

            // 查找最近进价
            String productSKU = "";

            for (ManifestTransaction manifestTransaction : transactionList) {
                String skuKey = mManifestOpService.getSkuKey(manifestTransaction);
                String skuDescription = skuMapToDescriptionMap.get(skuKey);
                if (skuPriceMap.containsKey(skuKey)) {
                    manifestTransaction.setProductPrice(skuPriceMap.get(skuKey).doubleValue());
                }

                //进货单价为最近进价
                if (0 == manifestType) {
                    // For type 0 the price is then replaced by the last purchase price, when one
                    // is recorded. The SKU id is reset for each transaction. SKU value ids are
                    // matched by sorting both arrays and comparing them element by element, so
                    // order does not matter: [b, a] and [a, b] both become [a, b] and match. The
                    // sku.skuUUIDs field is sorted in place.
                    productSKU = "";
                    String skuItemList[] = manifestTransaction.getSkuUUIDs();
                    if (skuItemList != null) {
                        Arrays.sort(skuItemList);
                    }
                    SKUInventory[] skuInventory = inventoryDetail.getSkuInventories();
                    for (SKUInventory sku : skuInventory) {
                        String skuItemUUID[] = sku.skuUUIDs;
                        if (skuItemUUID != null) {
                            Arrays.sort(skuItemUUID);
                        }
                        if (Arrays.equals(skuItemList, skuItemUUID)) {
                            productSKU = sku.getProductSKUUUID();
                            break;
                        }
                    }

                    // Last purchase prices are keyed by the unit id followed directly by the
                    // product SKU id, e.g. "u1" + "s9" -> "u1s9". With no matching SKU inventory
                    // the key is the unit id alone.
                    Double costPrice = lastProductPrice.get(product.unitUUID + productSKU);
                    if (costPrice != null) {
                        manifestTransaction.setProductPrice(costPrice);
                    }
                }

                TransactionBean bean = new TransactionBean(manifestTransaction, skuDescription);
                transactionBeanList.add(bean);
            }
        } else {
            // Without SKUs, each bean's description is the cached current stock of the main unit,
            // formatted with the product's unit digits. An uncached product shows 0. The lookup
            // does not depend on the transaction, so every bean gets the same text.
            for (ManifestTransaction manifestTransaction : transactionList) {
                double currentTotalCount = 0;
                inventoryDetail = getInventoryFromCache(product.getUuid(), product.getUnitUUID());
                if (inventoryDetail != null) {
                    currentTotalCount = inventoryDetail.currentTotalCount;
                }
                String countDescription = MoneyUtils.formatNumber(currentTotalCount, product.unitDigit);
                TransactionBean bean = new TransactionBean(manifestTransaction, countDescription);
                transactionBeanList.add(bean);
            }
        }

        //显示编辑产品对话框
        if (8 == manifestType) {
            mView.showSkuDetail(product, skuMap, inventoryDetail);
        } else if (7 == manifestType) {
            mView.showProductComparison(product, inventoryDetail, mMainDismountingProduct);
        } else if (9 == manifestType) {
            mView.updateProductDetail(product, inventoryDetail);
        } else {
            mView.showTransactionItems(transactionBeanList, manifestType);
        }
    }

    /**
     * 选择拆装的商品
     *
     * @param product     商品
     * @param mainProduct 主商品
     */
    @Override
    public void chooseDismountingProduct(Product product, Product mainProduct) {
        // The main product is stored before delegating, so the type 7 branch of chooseProduct can
        // pass it to showProductComparison. The part product itself is chosen with no SKU map.
        mMainDismountingProduct = mainProduct;
        chooseProduct(product, null);
    }

    @Override
    public void addManifestTransaction(List<ManifestTransaction> transactionList) {
        // Stores the list and immediately recomputes item state and header figures through
        // updateView.
        mManifestOpService.addTransactions(transactionList);
        updateView();
    }

    @Override
    public boolean updateManifestTransaction(List<TransactionBean> beanList) {
        // Returns true for an empty list or a successful save, and only the first bean's
        // transaction is written back. For type 1 with negative stock disabled, every bean is
        // checked first. If any bean is flagged, nothing is saved, the flagged beans go back to
        // the view and false is returned.
        boolean isUpdateSucceed = false;
        if (beanList.isEmpty()) {
            isUpdateSucceed = true;
        } else {
            int manifestType = mManifestOpService.getManifestType();
            if (manifestType == 1 && !mEnableNegativeInventory) {
                //不允许负库存 检查用户选择数量是否大于库存量（无sku）
                List<TransactionBean> exceedBeans = checkProductInventory(beanList);
                if (exceedBeans.size() == 0) {
                    ManifestTransaction transaction = beanList.get(0).getManifestTransaction();
                    mManifestOpService.updateTransaction(transaction);
                    updateView();
                    isUpdateSucceed = true;
                } else {
                    if (mView != null) {
                        mView.refreshTransactions(exceedBeans);
                    }
                }
            } else {
                ManifestTransaction transaction = beanList.get(0).getManifestTransaction();
                mManifestOpService.updateTransaction(transaction);
                updateView();
                isUpdateSucceed = true;
            }
        }
        return isUpdateSucceed;
    }

    @Override
    public boolean updateProduct(List<TransactionBean> beanList) {
        // Replaces all stored transactions for the product and unit of the first bean with the
        // beans' transactions, so a product edited with several SKUs ends up with exactly the set
        // passed in. Types 6, and type 1 without negative stock, run checkProductInventory first
        // and save nothing when any bean is flagged. Unlike updateManifestTransaction, this method
        // does not call updateView.
        boolean isUpdateSucceed = false;
        if (beanList.isEmpty()) {
            isUpdateSucceed = true;
        } else {
            int manifestType = mManifestOpService.getManifestType();
            if (manifestType == 6
                    || (manifestType == 1 && !mEnableNegativeInventory)) {
                //检查用户选择数量是否大于库存量（有sku）
                List<TransactionBean> exceedBeans = checkProductInventory(beanList);
                if (exceedBeans.size() == 0) {
                    List<ManifestTransaction> transactionList = TransactionBean.toTransactionList(beanList);
                    String productUUID = transactionList.get(0).getProductUUID();
                    String unitUUID = transactionList.get(0).getProductUnitUUID();
                    //先移除 原有的同商品同单位不同SKU的商品
                    mManifestOpService.removeTransactions(productUUID, unitUUID);
                    mManifestOpService.addTransactions(transactionList);
                    isUpdateSucceed = true;
                } else {
                    if (mView != null) {
                        mView.refreshTransactions(exceedBeans);
                    }
                }
            } else {
                List<ManifestTransaction> transactionList = TransactionBean.toTransactionList(beanList);
                String productUUID = transactionList.get(0).getProductUUID();
                String unitUUID = transactionList.get(0).getProductUnitUUID();
                //移除原有商品
                mManifestOpService.removeTransactions(productUUID, unitUUID);
                mManifestOpService.addTransactions(transactionList);
                isUpdateSucceed = true;
            }

        }
        return isUpdateSucceed;
    }

    @Override
    public void removeManifestTransaction(ManifestTransaction transaction) {
        mManifestOpService.removeTransaction(transaction);
    }

    @Override
    public void removeProduct(String productUUID) {
        mManifestOpService.removeProduct(productUUID);
    }

    @Override
    public void searchProduct(String name) {
        // An empty or null query lists every item of every group in map order; any other query is
        // filtered by searchProductInternal. Nothing happens once the view is gone.
        if (mView != null) {
            if (TextUtils.isEmpty(name)) {
                List<ChooseProductItem> productList = new ArrayList<>();
                for (List<ChooseProductItem> list : mCategoryToProductListMap.values()) {
                    productList.addAll(list);
                }
                mView.showSearchedProducts(productList);
            } else {
                ArrayList<ChooseProductItem> productList = searchProductInternal(name);
                mView.showSearchedProducts(productList);
            }
        }
    }

    @Override
    public void updateRemark(String remark) {
        if (mManifestOpService != null) {
            // A null remark and an empty remark are both stored as an empty string.
            if (TextUtils.isEmpty(remark)) {
                mManifestOpService.setRemark("");
            } else {
                mManifestOpService.setRemark(remark);
            }
        }
    }

    @Override
    public void abandonThisPurchaseShipment() {
        if (mManifestOpService != null) {
            mManifestOpService.abandonManifest();
        }
    }

    @Override
    public void findMainAssistProductByDismounting(ManifestTransaction manifestTransaction) {
        // The main product is looked up in the grouped map by category id and product id, both
        // compared ignoring case, and is cloned so the view can edit it without touching the list
        // entry. The assist product is rebuilt from the cached stock of the transaction's product
        // and unit, using the average cost as its sell price. Either one is null when not found.
        String productUUID = manifestTransaction.getProductUUID();
        String productCategoryUUID = manifestTransaction.getProductCategoryUUID();

        Product mainProduct = null;
        Product assistProduct;
        boolean isFind = false;
        for (Map.Entry<String, ArrayList<ChooseProductItem>> entry : mCategoryToProductListMap.entrySet()) {
            String key = entry.getKey();
            // Keys have the form "Drinks|c1", and the part after the last '|' is "c1".
            key = key.substring(key.lastIndexOf("|") + 1);
            if (key.equalsIgnoreCase(productCategoryUUID)) {
                ArrayList<ChooseProductItem> productList = entry.getValue();
                for (ChooseProductItem item : productList) {
                    Product product = item.product;
                    if (product.uuid.equalsIgnoreCase(productUUID)) {
                        mainProduct = product.clone();
                        isFind = true;
                        break;
                    }
                }
            }

            if (isFind) {
                break;
            }
        }

        InventoryDetail inventoryDetail = getInventoryFromCache(manifestTransaction.getProductUUID(), manifestTransaction.getProductUnitUUID());
        if (inventoryDetail != null) {
            assistProduct = new Product();
            assistProduct.uuid = inventoryDetail.getProductUUID();
            assistProduct.unit = inventoryDetail.getProductUnit();
            assistProduct.unitUUID = inventoryDetail.getProductUnitUUID();
            assistProduct.sellPrice = inventoryDetail.getAverageCostPrice();
            assistProduct.categoryUUID = inventoryDetail.getProductCategoryUUID();
            assistProduct.unitDigit = inventoryDetail.getUnitDigitCount();
            assistProduct.name = inventoryDetail.getProductName();

        } else {
            assistProduct = null;
        }
        if (mView != null) {
            mView.showProductTransaction(mainProduct, assistProduct, manifestTransaction);
        }
    }

    @Override
    public void findProductPosition(Product product) {
        // Converts a product into the view's group and child positions. groupPosition counts down
        // from the number of groups, so it is the group's index counted from the end of the map:
        // with keys [A, B, C] and the product in B, it stops at 1. The child position is the
        // product's index within its group, or the group size when the id is not found.
        String categoryKey = getCategoryKey(product.getType(), product.getCategoryUUID());
        Set<String> categoryUUIDList = mCategoryToProductListMap.keySet();
        int groupPosition = categoryUUIDList.size();
        for (String categoryUUID : categoryUUIDList) {
            groupPosition--;
            if (categoryUUID.equals(categoryKey)) {
                break;
            }
        }

        List<ChooseProductItem> productList = mCategoryToProductListMap.get(categoryKey);
        int childPostion = 0;
        for (ChooseProductItem item : productList) {
            if (item.product.getUuid().equals(product.getUuid())) {
                break;
            }
            childPostion++;
        }
        if (mView != null) {
            mView.showTransactionDetail(groupPosition, childPostion);
        }
    }

    @Override
    public void setProductType(int productType) {
        mProductType = productType;
    }

    @Override
    public String getRemark() {
        return mManifestOpService.getRemark();
    }

    @Override
    public long getWarehouse() {
        return mManifestOpService.getWarehouseId();
    }

    @Override
    public void setWarehouse(long warehouseId) {
        // A different warehouse invalidates stock, so the existing transactions are cleared.
        // Loader 102 is destroyed and recreated rather than re-initialised, because initLoader
        // would reuse the old loader with its old warehouse selection. The cache is replaced when
        // the new stock arrives.
        if (mManifestOpService.getWarehouseId() != warehouseId) {
            //  清除所有单据项 并改变查询库存 的条件
            mManifestOpService.clearTransactions();
            mManifestOpService.setWarehouseId(warehouseId);
            mLoaderManager.destroyLoader(102);
            mLoaderManager.initLoader(102, null, this);
        }
    }

    @Override
    public void loadInventoryDetail(Product product) {
        if (mView != null) {
            // The cached detail is used only when it carries SKU inventories. A missing entry, or
            // one with an empty SKU array, starts a provider query in QueryInventoryDetailTask.
            InventoryDetail inventoryDetail = getInventoryFromCache(product.getUuid(), product.getUnitUUID());
            if (inventoryDetail == null || inventoryDetail.getSkuInventories().length == 0) {
                mQueryInventoryDetailTask = new QueryInventoryDetailTask(mContext, product);
                mQueryInventoryDetailTask.execute();
            } else {
                mView.showProductDetail(product, inventoryDetail);
            }
        }
    }

    @Override
    public void loadSku(List<ChooseProductItem> productItemList) {
        loadSku(productItemList, 0);
    }

    @Override
    public void loadSku(List<ChooseProductItem> productItemList, int mSkuPosition) {
        // The task receives the current product type and holds the activity and view only weakly.
        // Each call replaces the stored task reference, so onDestroyView can cancel only the most
        // recent task.
        mQuerySkuTask = new QuerySkuTask(productItemList, mSkuPosition, mProductType, mActivity, mView);
        mQuerySkuTask.execute();
    }

    /**
     * Resolves a scanned or typed code to one product, comparing ignoring case. Within each
     * product, item barcodes are checked before the product barcode, and the search stops at the
     * first match across all groups in map order. A match on an item barcode produces a new
     * variant item, which is always added directly. A match on the product barcode reuses the list
     * item, which is added directly only when it has no visible SKUs.
     */
    @Override
    public void chooseProduct(String code) {
        List<ChooseProductItem> productItemList = new ArrayList<>();
        boolean addDirectly = false;

        outer:
        for (ArrayList<ChooseProductItem> list : mCategoryToProductListMap.values()) {
            for (ChooseProductItem item : list) {
                SkuBean skuBean = item.productSkuBean;
                boolean isSKUHidden = item.product.isSKUHidden;
                boolean isMultiUnitEnable = item.product.isMultiUnitEnable;
                ProductItem productItemArray[] = item.product.productItems;
                String unitUUID = item.product.unitUUID;

                // An item barcode identifies one unit or SKU combination. The clone therefore
                // takes the item's price and, for multi-unit products, the item's unit, unit
                // digits and last purchase price for that unit, using 0 when none is recorded.
                if (productItemArray.length > 0) {
                    for (ProductItem productItem : productItemArray) {
                        if (!TextUtils.isEmpty(productItem.itemBarCode) && productItem.itemBarCode.equalsIgnoreCase(code)) {
                            Product product = item.product.clone();
                            HashMap<String, Double> lastPurchasePriceMap = item.product.lastPurchasePriceMap;

                            //设置选中商品sku的单价
                            product.sellPrice = productItem.itemPrice;

                            //启用多单位，取出商品单位信息
                            if (isMultiUnitEnable) {
                                product.unitUUID = productItem.unitUUID;
                                product.unit = productItem.unitName;
                                product.unitDigit = productItem.unitDigits;
                                if (lastPurchasePriceMap.containsKey(productItem.unitUUID)) {
                                    product.lastPurchasePrice = lastPurchasePriceMap.get(productItem.unitUUID);
                                } else {
                                    product.lastPurchasePrice = 0;
                                }
                            }

                            //启用sku 取出sku对应的进价
                            //商品最近进价(key=unitUUID+goodsSkuUUID) value=>lastPurchasePrice
                            if (!isSKUHidden) {
                                // The price key uses the list product's original unit id, captured
                                // before the clone's unit was replaced, followed by the item's
                                // goods SKU id. When SKUs are visible, this price replaces the one
                                // set for multiple units above.
                                String key = unitUUID + productItem.goodsSkuUUID;
                                if (lastPurchasePriceMap.containsKey(key)) {
                                    product.lastPurchasePrice = lastPurchasePriceMap.get(key);
                                } else {
                                    product.lastPurchasePrice = 0;
                                }
                            }

                            SkuBean skuBiz = new SkuBean();

                            //启用sku 设置skuBiz
                            if (!isSKUHidden && !SkuBean.isEmpty(skuBean)) {
                                // Each SKU value id is mapped to its SKU type, giving one
                                // single-value list per type. Ids whose type or value cannot be
                                // found are skipped, and a later value of the same type replaces
                                // the earlier list.
                                for (String skuUUID : productItem.skuUUIDs) {
                                    List<SKUValue> skuValueList = new ArrayList<>();
                                    // 根据skuValue的uuid找到sku类型的uuid
                                    String skuTypeUuid = skuBean.getSkuTypeUuidByValueUUID(skuUUID);
                                    // 根据skuValue的uuid找到skuValue
                                    SKUValue skuValue = skuBean.getSkuValueByValueUUID(skuUUID);

                                    if (TextUtils.isEmpty(skuTypeUuid) || skuValue == null) {
                                        continue;
                                    }
                                    skuBiz.put(skuTypeUuid, skuValueList);
                                    skuValueList.add(skuValue);
                                }
                            }

                            ChooseProductItem variantItem = new ChooseProductItem(product);
                            variantItem.productSkuBean = skuBiz;

                            // Stock is read for the variant's unit, which may differ from the list
                            // item's unit.
                            InventoryDetail inventoryDetail = getInventoryFromCache(product.uuid, product.unitUUID);
                            if (inventoryDetail != null) {
                                variantItem.stock = inventoryDetail.currentTotalCount;
                            }

                            productItemList.add(variantItem);
                            addDirectly = true;
                            break outer;
                        }
                    }
                }
                if (productItemList.size() > 0) {
                    break outer;
                }
                if (!TextUtils.isEmpty(item.product.getProductBarCode()) && item.product.getProductBarCode().equalsIgnoreCase(code)) {

                    if (isSKUHidden || SkuBean.isEmpty(skuBean)) {
                        addDirectly = true;
                    }
                    productItemList.add(item);
                    break outer;
                }
            }

            if (productItemList.size() > 0) {
                break;
            }
        }

        // With exactly one match, the view first removes any pending item, then either a
        // transaction is added at once or the item is shown so the user can pick SKUs. With no
        // match, the pending item is cleared with null.
        if (productItemList.size() == 1) {
            if (mView != null) {
                ChooseProductItem productItem = productItemList.get(0);
                mView.removeProductItem(productItem);
                if (addDirectly) {
                    // Counting, dismounting and assembling manifests (8, 7 and 9) never take a
                    // product straight from a code. In those cases the item is only removed from
                    // the view.
                    final int manifestType = mManifestOpService.getManifestType();
                    //盘点、拆装、组装操作 不能通过条码直接输入商品
                    if (8 != manifestType
                            && 7 != manifestType
                            && 9 != manifestType) {
                        HashMap<String, List<SKUValue>> skuMap = null;
                        if (productItem.productSkuBean != null) {
                            skuMap = productItem.productSkuBean.getSkuMap();
                        }
                        List<ManifestTransaction> transactionList = mManifestOpService.createTransactions(productItem.product, skuMap);
                        if (transactionList == null || transactionList.size() == 0) {
                            return;
                        }
                        // Each scan adds one to the count of the first transaction the service
                        // returns for the product, so an existing count of 2 becomes 3.
                        double count = transactionList.get(0).getProductCount() + 1.0;
                        transactionList.get(0).setProductCount(count);

                        //当不允许负库存时，检查数量是否超库存量(未选择sku)
                        if (manifestType == 1 && !mEnableNegativeInventory && !checkProductInventoryEnough(transactionList.get(0))) {
                            // This branch runs for type 1 manifests with negative stock disabled
                            // when the new count exceeds cached stock. For example, with 2.5 in
                            // stock a count of 3 is refused, and the view is refreshed with null
                            // instead of saving.
                            mView.refreshTransactions(null);
                        } else {
                            mManifestOpService.updateTransaction(transactionList.get(0));
                        }
                    }

                } else {
                    mView.addProductItem(productItem);
                }
            }
        } else {
            if (mView != null) {
                mView.removeProductItem(null);
            }
        }
    }

    /**
     * 盘点时添加库存中的异常商品
     *
     * @param detailList 库存列表
     */
    private void addAbnormalProduct(final List<InventoryDetail> detailList) {
        // Handles stock rows with a non-zero count for counting manifests. A row whose product is
        // in the list and whose unit is flagged invalid adds a single-unit copy of that product to
        // its group. Rows whose product is not in the list are fetched by QueryOneProductTask.
        // When nothing needs fetching, the list is shown here.
        List<InventoryDetail> productDetailList = new ArrayList<>();
        for (InventoryDetail detail : detailList) {
            if (detail.currentTotalCount == 0) {
                // 库存为0的商品属于正常添加
                continue;
            }
            boolean has = false;
            // Product ids are compared ignoring case. A row for a listed product with a valid unit
            // adds nothing.
            for (Product product : mProductList) {
                if (product.uuid.equalsIgnoreCase(detail.getProductUUID())) {
                    has = true;
                    //特殊单位 增加特殊单位的商品
                    if (detail.isUnitInvalid) {
                        String categoryKey = getCategoryKey(detail.getProductCategory(), detail.getProductCategoryUUID());
                        ArrayList<ChooseProductItem> arrayList = mCategoryToProductListMap.get(categoryKey);
                        if (arrayList == null) {
                            arrayList = new ArrayList<>();
                        }
                        Product productCopy = product.clone();
                        //设置 不支持多单位
                        productCopy.isMultiUnitEnable = false;
                        ChooseProductItem item = new ChooseProductItem(productCopy);
                        item.stock = detail.currentTotalCount;

                        item.product.unit = detail.getProductUnit();
                        item.product.unitUUID = detail.getProductUnitUUID();
                        //插入相同uuid的下方
                        int index = 0;
                        // The copy goes after the last item with the same product id. If an item
                        // with the same id and unit already exists, the copy is dropped (index
                        // -1); if no item has the same id, it goes to the front. Example: [p1/u1,
                        // p2/u1] and a row p1/u3 give [p1/u1, p1/u3, p2/u1].
                        for (int i = 0; i < arrayList.size(); i++) {
                            if (arrayList.get(i).product.uuid.equals(detail.getProductUUID())) {
                                // 插入到同类相同uuid的商品的下方
                                index = i + 1;
                                if (arrayList.get(i).product.unitUUID.equals(detail.getProductUnitUUID())) {
                                    //同类相同uuid相同单位的已添加 不用再添加
                                    index = -1;
                                    break;
                                }
                            }
                        }
                        if (index >= 0) {
                            arrayList.add(index, item);
                        }

                        // Putting the list back registers a newly created group; for an existing
                        // group it stores the same object again.
                        mCategoryToProductListMap.put(categoryKey, arrayList);
                    }
                }
            }

            if (!has) {
                productDetailList.add(detail);
            }

        }

        if (!productDetailList.isEmpty()) {
            new QueryOneProductTask(productDetailList).execute();
        } else {
            // On the first display the full grouped list is shown; later displays only refresh the
            // filtered groups.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mView != null) {
                        if (!mIsFirstLoadComplete) {
                            showProductList();
                            mIsFirstLoadComplete = true;
                        }else{
                            mView.showFilteredGroups(mCategoryToProductListMap);
                        }
                    }
                }
            });
        }
    }

    /**
     * 当两边数据都加载完毕，更新到map并显示
     */
    private void updateAllProductToMapAndShow() {
        // Waits until all three load flags are set, then rebuilds the grouped map from the current
        // product and category lists.
        if (!mProductIsLoadFinished || !mCategoryIsLoadFinished || !mBookInfoIsLoadFinished) {
            return;
        }
        if (mCategoryList != null && mProductList != null) {
            mCategoryToProductListMap.clear();
            int manifestType = mManifestOpService.getManifestType();
            //拆卸单据和组装单据只能加载开启了多单位的商品
            if (7 == manifestType || 9 == manifestType) {
                // Dismounting (7) and assembling (9) manifests remove single-unit products from
                // mProductList itself, so those products stay out until products are loaded again.
                Iterator<Product> iterator = mProductList.iterator();
                while (iterator.hasNext()) {
                    Product product = iterator.next();
                    if (!product.isMultiUnitEnable) {
                        iterator.remove();
                    }
                }
            }

            // Hidden goods are skipped. Every other product is appended to the group for its
            // type|category key, and the group is created the first time it is needed. At this
            // point group order follows product order.
            for (Product product : mProductList) {
                if (product.isGoodsHidden()) {
                    continue;
                }
                String categoryUUID = getCategoryKey(product.getType(), product.getCategoryUUID());
                //获取分类对应的商品列表
                ArrayList<ChooseProductItem> productList = getProductList(categoryUUID);

                //商品列表不存在，则存入
                if (productList == null) {
                    productList = new ArrayList<>();
                    putProductList(categoryUUID, productList);
                }

                ChooseProductItem chooseProduct = new ChooseProductItem(product);
                if (mProductType == 2) {
                    //生成SKUBean
                    chooseProduct.generateSkuBeanFromProductItem();
                }
                productList.add(chooseProduct);
            }

            //将map按照类别顺序排序
            for (int i = mCategoryList.size() - 1; i >= 0; i--) {
                // Categories are taken from last to first, and each present one is removed and
                // re-inserted, which moves it to the end of the LinkedHashMap. With categories [X,
                // Y, Z] the map ends as [groups without a listed category, Z, Y, X]. Listed
                // categories are therefore in reverse order, which findProductPosition offsets by
                // counting from the end.
                String categoryKey = getCategoryKey(mCategoryList.get(i).getName(), mCategoryList.get(i).getUuid());
                if (mCategoryToProductListMap.containsKey(categoryKey)) {
                    ArrayList<ChooseProductItem> mapItem = mCategoryToProductListMap.remove(categoryKey);
                    putProductList(categoryKey, mapItem);
                }
            }

            // Stock applies to product type 1 only. The first build starts loader 102, and later
            // builds reapply the cached stock immediately.
            if (mProductType == 1) {
                //加载库存
                if (mInventoryCache.size() == 0) {
                    mLoaderManager.initLoader(102, null, this);
                } else {
                    //更新库存
                    updateInventoryDetailToMap();
                }
            }
        }

        // After this reset, the next product and category deliveries must both arrive before
        // another rebuild; the book flag stays set.
        mProductIsLoadFinished = false;
        mCategoryIsLoadFinished = false;
        //如果是盘点（单据类型==8），等待loader执行完成后再行添加
        if (8 != mManifestOpService.getManifestType()) {
            // For counting manifests the display is left to addAbnormalProduct or
            // QueryOneProductTask, which run after stock has arrived.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    showProductList();
                }
            });
        }
    }

    /**
     * 将商品库存更新到商品按类别分类的列表中
     */
    private void updateInventoryDetailToMap() {
        // Each item's stock is reset before it is filled, so a product no longer in the cache
        // shows 0. Example: with cache p1 -> {u1: 5, u2: 2} and an item in unit u1, stock becomes
        // 5 and stockMap becomes {u1: 5, u2: 2}.
        for (String categoryKey : mCategoryToProductListMap.keySet()) {
            ArrayList<ChooseProductItem> productList = getProductList(categoryKey);
            for (ChooseProductItem item : productList) {
                item.stock = 0;
                item.stockMap.clear();

                String productUUID = item.product.uuid;
                String unitUUID = item.product.unitUUID;

                if (mInventoryCache.containsKey(productUUID)) {
                    HashMap<String, InventoryDetail> inventoryDetailMap = mInventoryCache.get(productUUID);
                    //更新商品主单位的库存信息
                    if (inventoryDetailMap.containsKey(unitUUID)) {
                        item.stock = inventoryDetailMap.get(unitUUID).currentTotalCount;
                    }
                    //更新商品在不同单位的库存
                    Set<String> unitUUIDs = inventoryDetailMap.keySet();
                    for (String unitUUIDItem : unitUUIDs) {
                        item.stockMap.put(unitUUIDItem, inventoryDetailMap.get(unitUUIDItem).currentTotalCount);
                    }
                }
            }
        }
    }

    /**
     * 更新Map和sku的选择状态
     */
    private void updateView() {
        // Recomputes each item's selection state from the service's current transactions, in the
        // form the manifest type uses. It then repaints the transaction list, the price range and
        // the goods count.
        if (mView == null || mManifestOpService == null) {
            return;
        }
        int manifestType = mManifestOpService.getManifestType();

        List<ManifestTransaction> transactions = mManifestOpService.getTransactions();
        List<CountingTransaction> countingTransactionList = mManifestOpService.getCountingTransactions();
        for (String categoryKey : mCategoryToProductListMap.keySet()) {
            List<ChooseProductItem> productList = getProductList(categoryKey);
            for (ChooseProductItem item : productList) {
                String productUUID = item.product.uuid;
                // Types 6 and 7 sum counts per unit: two transactions in unit u1 with counts 2 and
                // 3 give chooseCountMap {u1: 5}.
                if (manifestType == 6 || 7 == manifestType) {
                    HashMap<String, Double> chooseCountMap = item.chooseCountMap;
                    chooseCountMap.clear();
                    for (ManifestTransaction transaction : transactions) {
                        String otherProductUUID = transaction.getProductUUID();
                        String otherUnitUUID = transaction.getProductUnitUUID();
                        if (otherProductUUID.equals(productUUID)) {
                            double count = transaction.getProductCount();
                            if (chooseCountMap.containsKey(otherUnitUUID)) {
                                count += chooseCountMap.get(otherUnitUUID);
                            }
                            chooseCountMap.put(otherUnitUUID, count);
                        }
                    }
                } else if (9 == manifestType) {
                    // Type 9 keeps the item's own transactions, matched by product id ignoring
                    // case.
                    List<ManifestTransaction> transactionList = item.transactionList;
                    transactionList.clear();
                    for (ManifestTransaction transaction : transactions) {
                        String otherProductUUID = transaction.getProductUUID();
                        if (item.product.uuid.equalsIgnoreCase(otherProductUUID)) {
                            transactionList.add(transaction);
                        }
                    }
                } else if (8 == manifestType) {
                    HashMap<String, List<CountingTransaction>> countTransMap = item.countTransMap;
                    countTransMap.clear();
                    // Type 8 groups counting transactions into lists per unit. A new list starts
                    // whenever the unit differs from the first entry of the current list, so only
                    // consecutive entries with the same unit share a list. With units u1, u2, u1,
                    // the key u1 ends up mapped to a list holding only the third entry.
                    List<CountingTransaction> countingTransactionLists = null;
                    for (CountingTransaction countingTransaction : countingTransactionList) {
                        String otherProductUUID = countingTransaction.productUUID;
                        String otherProductUnitUUID = countingTransaction.unitUUID;

                        if (otherProductUUID.equalsIgnoreCase(productUUID)) {
                            if (countingTransactionLists == null
                                    || !countingTransactionLists.get(0).unitUUID.equals(otherProductUnitUUID)) {
                                countingTransactionLists = new ArrayList<>();
                            }
                            countingTransactionLists.add(countingTransaction);
                            countTransMap.put(otherProductUnitUUID, countingTransactionLists);
                        }
                    }
                }
            }
        }

        mView.showManifestTransactions(manifestType, transactions);

        double minTransactionPrice = mManifestOpService.getMinTransactionPrice();
        double maxTransactionPrice = mManifestOpService.getMaxTransactionPrice();
        mView.showPriceRange(minTransactionPrice, maxTransactionPrice);

        int goodNum;
        // Counting manifests report the number of counting transactions; other types use the
        // service's goods count.
        if (8 == manifestType) {
            goodNum = countingTransactionList.size();
        } else {
            goodNum = mManifestOpService.getGoodsCount();
        }
        mView.showTransactionCount(goodNum);
    }

    /**
     * 将商品显示在列表上
     */
    private void showProductList() {
        if (mView != null) {
            mView.showGroupedProducts(mCategoryToProductListMap);
        }
    }

    /**
     * 查询库存详细信息
     */
    private class QueryInventoryDetailTask extends AsyncTask<Void, Void, InventoryDetail> {

        private Product product;
        private Context context;

        public QueryInventoryDetailTask(Context context, Product product) {
            this.context = context;
            this.product = product;
        }

        @Override
        protected void onPreExecute() {
            // When the view is already gone, the task cancels itself before querying, so
            // onCancelled runs instead of onPostExecute. Otherwise the view shows its empty state
            // while the query runs.
            if (mView == null) {
                cancel(false);
            } else {
                mView.showEmpty();
                super.onPreExecute();
            }
        }

        @Override
        protected InventoryDetail doInBackground(Void... voids) {
            InventoryDetail inventoryDetail = null;
            long warehouseId = mManifestOpService.getWarehouseId();
            String[] params = new String[]{product.getUuid(), product.getUnitUUID(), String.valueOf(warehouseId)};
            String packageName = context.getPackageName();
            // The selection arguments are the product id, unit id and warehouse id, in that order.
            // Only the first parsed row is used, and null is returned when no row comes back.
            Cursor cursor = context.getContentResolver().query(ProviderContract.InventoryProviderUris.getContentUri(packageName), null, "uuid=?, unitUUID=?, warehouseId=?", params, null);
            List<InventoryDetail> list = CursorParser.getInventoryDetails(cursor);
            if (cursor != null) {
                cursor.close();
            }
            if (list != null && list.size() > 0) {
                inventoryDetail = list.get(0);
            }
            return inventoryDetail;
        }

        @Override
        protected void onPostExecute(InventoryDetail inventoryDetail) {
            // Results are cached only while the view exists. A product with no unit id and
            // multiple units is split: each SKU inventory with a non-null, empty SKU id array
            // becomes its own detail, keyed by that inventory's unit and copying name, category
            // and unit digits. Otherwise the whole detail is cached under the product's unit. In
            // both cases the view shows the full detail.
            if (mView != null) {
                mView.hideLoading();
                if (inventoryDetail != null) {
                    //查询成功
                    if (!mInventoryCache.containsKey(product.uuid)) {
                        mInventoryCache.put(product.uuid, new HashMap<String, InventoryDetail>());
                    }
                    //获取产品下所有的库存，并存入库存缓存中
                    if (TextUtils.isEmpty(product.unitUUID) && product.isMultiUnitEnable) {
                        for (SKUInventory skuInventory : inventoryDetail.getSkuInventories()) {
                            if (skuInventory.skuUUIDs != null && skuInventory.skuUUIDs.length <= 0) {
                                InventoryDetail mainInventoryDetail = new InventoryDetail();
                                mainInventoryDetail.setProductName(inventoryDetail.getProductName());
                                mainInventoryDetail.setProductCategory(inventoryDetail.getProductCategory());
                                mainInventoryDetail.setProductCategoryUUID(inventoryDetail.getProductCategoryUUID());
                                mainInventoryDetail.setProductUUID(inventoryDetail.getProductUUID());
                                mainInventoryDetail.setProductUnitUUID(skuInventory.unitUUID);
                                mainInventoryDetail.setProductUnit(skuInventory.unitName);
                                mainInventoryDetail.setUnitDigitCount(inventoryDetail.getUnitDigitCount());
                                mainInventoryDetail.currentTotalCount = skuInventory.currentTotalCount;
                                mInventoryCache.get(product.uuid).put(skuInventory.unitUUID, mainInventoryDetail);
                            }
                        }
                    } else {
                        mInventoryCache.get(product.uuid).put(product.unitUUID, inventoryDetail);
                    }
                    mView.showProductDetail(product, inventoryDetail);
                }

            }
        }
    }

    /**
     * 查询商品详情和sku
     */
    private static class QuerySkuTask extends AsyncTask<Void, Void, Void> {

        private List<ChooseProductItem> productItemList;
        /**
         * Weak references let the activity and view be collected while the task runs, and the task
         * stops when either one is gone.
         */
        private WeakReference<ProductSelectView> viewWeakReference;
        private WeakReference<AppCompatActivity> activityWeakReference;
        /**
         * Passed unchanged to showProductItems.
         */
        private int showCode = 0;
        private int productType = 1;

        public QuerySkuTask(List<ChooseProductItem> productItemList, int showCode, int productType, AppCompatActivity activity, ProductSelectView productSelectView) {
            this.productItemList = productItemList;
            this.showCode = showCode;
            this.productType = productType;
            this.activityWeakReference = new WeakReference<AppCompatActivity>(activity);
            this.viewWeakReference = new WeakReference<ProductSelectView>(productSelectView);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            AppCompatActivity activity = activityWeakReference.get();
            if (isCancelled() || activity == null) {
                return null;
            }
            ContentResolver contentResolver = activity.getContentResolver();
            String packageName = activity.getPackageName();
            Uri skuContentUri = ProviderContract.SkuProviderUris.getSkuUri(packageName);
            Uri productUri = productType == 1 ? ProviderContract.ProductUriProvider.getProductUri(packageName)
                    : ProviderContract.ProductUriProvider.getCuisineUri(packageName);
            for (ChooseProductItem item : productItemList) {
                // Checked before each item, so a collected view or a cancel stops further provider
                // queries. Items already processed keep their updates.
                if (viewWeakReference.get() == null || isCancelled()) {
                    return null;
                }

                // Only items with visible SKUs or multiple units are refreshed. The product is
                // reloaded by appending its id to the product or cuisine URI string. When the
                // reloaded product's main unit differs, the list item's unit is kept, so a unit
                // chosen in the list survives the reload.
                if (!item.product.isSKUHidden() || item.product.isMultiUnitEnable) {
                    Cursor productCursor = contentResolver.query(Uri.parse(productUri + item.product.uuid), null, null, null, null);
                    if (productCursor != null) {
                        Product product;
                        if (productType == 1) {
                            product = CursorParser.getProduct(productCursor);
                        } else {
                            product = CursorParser.getCuisine(productCursor);
                        }
                        productCursor.close();
                        // 单位不同时保留原有的单位
                        if (product.unitUUID.equals(item.product.unitUUID)) {
                            item.product = product;
                        } else {
                            product.unit = item.product.unit;
                            product.unitUUID = item.product.unitUUID;
                            item.product = product;
                        }
                    }

                    // This check uses the reloaded product. Its SKU values come from the SKU URI
                    // plus the product's SKU id, and they replace the item's SkuBean.
                    if (!item.product.isSKUHidden) {
                        Cursor cursor = contentResolver.query(Uri.parse(skuContentUri + item.product.getSkuUUID()), null, null, null, null);
                        if (cursor != null) {
                            item.productSkuBean = SkuBean.newSkuBean(CursorParser.getSkuValues(cursor));
                            cursor.close();
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            ProductSelectView productSelectView = viewWeakReference.get();
            if (productSelectView != null) {
                // Items were updated in place, so the same list is handed back together with the
                // caller's show code.
                productSelectView.showProductItems(productItemList, showCode);
            }
        }
    }

    /**
     * Fetches the products of counting stock rows that are missing from the list, adds them to the
     * grouped map on mHandler's thread, and then shows the result.
     */
    private class QueryOneProductTask extends AsyncTask<Void, Void, Void> {

        private List<InventoryDetail> mDetailList = new ArrayList<InventoryDetail>();

        public QueryOneProductTask(List<InventoryDetail> detailList) {
            // The rows are copied, so later changes to the caller's list do not affect the task.
            this.mDetailList.addAll(detailList);
        }

        @Override
        protected Void doInBackground(Void... params) {
            ContentResolver contentResolver = mContext.getContentResolver();
            for (final InventoryDetail detail : mDetailList) {
                Cursor cursor = contentResolver.query(Uri.withAppendedPath(ProviderContract.ProductUriProvider.getProductUri(mContext.getPackageName()),
                        detail.getProductUUID()),
                        null,
                        null,
                        null,
                        null);
                if (cursor != null) {
                    final Product product = CursorParser.getProduct(cursor);
                    cursor.close();
                    // The map is changed only on mHandler's thread. When mHandler uses the main
                    // looper, each of these runnables is queued before onPostExecute posts its
                    // display runnable, so every product is already in the map when the list is
                    // shown.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Builds the same type|category key as getCategoryKey, using plain
                            // concatenation.
                            String categoryUUID = product.getType() + "|" + product.getCategoryUUID();
                            ArrayList<ChooseProductItem> arrayList = mCategoryToProductListMap.get(categoryUUID);
                            if (arrayList == null) {
                                arrayList = new ArrayList<>();
                            }
                            boolean has = false;
                            ChooseProductItem tempItem = null;
                            // An existing item with the same product id (ignoring case) and the
                            // same unit receives the row's stock. Otherwise a new item with the
                            // row's unit and stock is appended to the end of the group.
                            for (ChooseProductItem item : arrayList) {
                                //根据uuid找到productItem
                                if (item.product.uuid.equalsIgnoreCase(detail.getProductUUID()) && item.product.unitUUID.equals(detail.getProductUnitUUID())) {
                                    has = true;
                                    item.product.unit = detail.getProductUnit();
                                    item.product.unitUUID = detail.getProductUnitUUID();
                                    item.stock = detail.currentTotalCount;
                                    tempItem = item;
                                }
                            }
                            if (!has) {
                                tempItem = new ChooseProductItem(product);
                                tempItem.product.unit = detail.getProductUnit();
                                tempItem.product.unitUUID = detail.getProductUnitUUID();
                                tempItem.stock = detail.currentTotalCount;
                                arrayList.add(tempItem);
                            }
                            mCategoryToProductListMap.put(categoryUUID, arrayList);
                        }
                    });
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (mView != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The first time, the full grouped list is shown and then a filtered
                        // refresh follows; after that only the refresh runs.
                        if (!mIsFirstLoadComplete) {
                            showProductList();
                        }
                        if (mView != null) {
                            mView.showFilteredGroups(mCategoryToProductListMap);
                        }
                        mIsFirstLoadComplete = true;
                    }
                });
            }
        }
    }

    /**
     * 将商品按照类别显示
     *
     * @param categoryKey 商品的类别UUID
     * @return 该类别对应的商品列表
     */
    private ArrayList<ChooseProductItem> getProductList(String categoryKey) {
        return mCategoryToProductListMap.get(categoryKey);
    }

    /**
     * 存入一个商品列表
     *
     * @param categoryKey 商品的类别UUID
     * @param productList 商品列表
     */
    private void putProductList(String categoryKey, ArrayList<ChooseProductItem> productList) {
        mCategoryToProductListMap.put(categoryKey, productList);
    }

    /**
     * 根据输入的商品名称搜索
     *
     * @param name 商品名称或者拼音首字母
     * @return 查找到的商品
     */
    private ArrayList<ChooseProductItem> searchProductInternal(String name) {
        // Matches the query as a case-sensitive substring of each item's name, barcode or merchant
        // code. When PhoneValidator.isLetters accepts the query, the item's pinyin first letters
        // replace the name in the check. Barcodes and merchant codes are still compared as they
        // are.
        ArrayList<ChooseProductItem> productSearchedList = new ArrayList<>();
        // 遍历所有商品
        Collection<ArrayList<ChooseProductItem>> categoryList = mCategoryToProductListMap.values();
        boolean isSearchPinyin = PhoneValidator.isLetters(name);
        for (ArrayList<ChooseProductItem> productList : categoryList) {
            for (ChooseProductItem item : productList) {
                Product product = item.product;
                String productName = product.getName();
                if (isSearchPinyin) {
                    //如果是搜索的首字母，那么使用拼音的首字母搜索
                    productName = item.getProductNamePinyinFirstWord();
                }

                if (productName.contains(name)
                        || product.getProductBarCode().contains(name)
                        || product.getProductMerchantCode().contains(name)) {
                    //将搜到的商品放到商品搜索列表中
                    productSearchedList.add(item);
                }
            }
        }
        return productSearchedList;
    }

    /**
     * 检查当前用户选择数量
     *
     * @return 数量超出的项
     */
    private List<TransactionBean> checkProductInventory(List<TransactionBean> beanList) {
        // Flags a bean when its count text is empty, or when the transaction's stored product
        // count is non-zero and larger than the parsed text. Example: text "2" with a stored count
        // of 5 is flagged, text "5" with a stored count of 2 is not, and a stored count of 0 is
        // never flagged. Text that is not a number makes Double.valueOf throw
        // NumberFormatException.
        List<TransactionBean> exceedBeans = new ArrayList<>();
        for (TransactionBean bean : beanList) {
            String countString = bean.getCount();
            if (!TextUtils.isEmpty(countString)) {
                double count = Double.valueOf(countString);
                double maxCount = bean.getManifestTransaction().getProductCount();
                if (maxCount != 0 && maxCount > count) {
                    exceedBeans.add(bean);
                }
            } else {
                exceedBeans.add(bean);
            }
        }
        return exceedBeans;
    }

    /**
     * 检查商品数量是否超过总库存量（无sku）
     */
    private boolean checkProductInventoryEnough(ManifestTransaction transaction) {
        // A count of 0 always passes. Any other count must not exceed the cached stock for the
        // product and unit, which counts as 0 when nothing is cached, so any positive count fails
        // for an uncached product.
        boolean isEnough = true;
        double count = transaction.getProductCount();
        InventoryDetail detail = getInventoryFromCache(transaction.getProductUUID(), transaction.getProductUnitUUID());
        double realCount = 0;
        if (detail != null) {
            realCount = detail.currentTotalCount;
        }

        if (count != 0 && count > realCount) {
            isEnough = false;
        }
        return isEnough;
    }

    /**
     * 生成库存键值
     *
     * @return 生成的键值
     */
    private String generateInventoryKey(String unitUUID, String productSkuID) {
        return unitUUID + "-" + productSkuID;
    }

    /**
     * 获取缓存中相应的库存详细信息
     *
     * @param productUUID 商品uuid
     * @param unitUUID    单位uuid
     */
    private InventoryDetail getInventoryFromCache(String productUUID, String unitUUID) {
        // Returns null when either the product level or the unit level is missing from the cache.
        InventoryDetail detail = null;
        if (mInventoryCache.containsKey(productUUID)) {
            HashMap<String, InventoryDetail> countInfoMap = mInventoryCache.get(productUUID);
            if (countInfoMap.containsKey(unitUUID)) {
                detail = countInfoMap.get(unitUUID);
            }
        }
        return detail;
    }

    /**
     * Keys have the form "Drinks|c1", and a null part is written as "null". Products use their
     * type as the first part, categories their name.
     */
    private static String getCategoryKey(String type, String categoryKey) {
        return String.format("%s|%s", type, categoryKey);
    }

}
