/*
 * Runs two database jobs on the IntentService worker thread: clearing the local database and
 * force-deleting a product. Each job answers with a local broadcast of the incoming intent
 * carrying an extra.result flag. Force deletion runs inside the agent's write section. If the
 * product service allows it, the product is deleted directly. Otherwise the service first records,
 * per warehouse, a counting manifest that brings every non-zero stock of the product to zero, then
 * deletes it. After a successful deletion, observers of the product, manifest and warehouse
 * content URIs are notified.
 */
package com.melvaren.lib.modservice.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.melvaren.lib.modcore.FinanceCalculateService;
import com.melvaren.lib.modcore.ManifestService;
import com.melvaren.lib.modcore.ProductService;
import com.melvaren.lib.modcore.SKUService;
import com.melvaren.lib.modcore.ServiceManager;
import com.melvaren.lib.modcore.UnitService;
import com.melvaren.lib.modcore.WarehouseService;
import com.melvaren.lib.modcore.model.BookMember;
import com.melvaren.lib.modcore.model.CountingTransaction;
import com.melvaren.lib.modcore.model.InventoryDetail;
import com.melvaren.lib.modcore.model.SKUInventory;
import com.melvaren.lib.modcore.model.SKUValue;
import com.melvaren.lib.modcore.model.Unit;
import com.melvaren.lib.modcore.model.Warehouse;
import com.melvaren.lib.modservice.provider.ProviderContract;
import com.melvaren.useragent.ServiceAgent;
import com.melvaren.useragent.SyncUserAgent;
import com.melvaren.useragent.UserManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:操作数据库的类
 */
public class ClearDatabaseService extends IntentService{

    public ClearDatabaseService() {
        super("ClearDatabaseService");
    }

    public static void startClearDatabase(Context context) {
        Intent intent = new Intent(context, ClearDatabaseService.class);
        intent.setAction("action.clearDatabase");
        context.startService(intent);
    }

    public static void forceDeleteProduct(Context context, String productUUID) {
        Intent intent = new Intent(context, ClearDatabaseService.class);
        intent.putExtra("extra.productUUID", productUUID);
        intent.setAction("action.forceDeleteProduct");
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        if ("action.clearDatabase".equals(action)) {
            handleClearDatabase(intent);
        } else if ("action.forceDeleteProduct".equals(action)) {
            handleForceDeleteProduct(intent);
        }
    }

    private void handleClearDatabase(Intent intent) {
        boolean success = false;
        ServiceAgent serviceAgent = UserManager.getInstance(this).getCurrentUser();
        // The database is cleared only when the current agent reports status code 0; otherwise the
        // broadcast carries false and nothing is removed.
        if (serviceAgent.getStatusCode() == 0) {
            ProviderContract.clearDatabase(this);
            success = true;
        }
        intent.putExtra("extra.result", success);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void handleForceDeleteProduct(Intent intent) {
        boolean success = false;
        String desc = "";
        String product2Delete = intent.getStringExtra("extra.productUUID");
        ServiceAgent serviceAgent = UserManager.getInstance(this).getCurrentUser();
        if (serviceAgent instanceof SyncUserAgent) {
            try {
                // endWrite sits in the finally block, so each beginWrite is matched by endWrite
                // even when a service call throws.
                serviceAgent.beginWrite();
                ServiceManager serviceManager = serviceAgent.getServiceManager();
                ProductService productService = serviceManager.getProductService();
                // A deletable product is removed directly; deleteProduct2 returning 0 means
                // success.
                if (productService.isProductCanBeDeleted2(product2Delete)) {
                    if (productService.deleteProduct2(product2Delete) == 0) {
                        success = true;
                    }
                } else {
                    // 自动盘点，设置为0
                    WarehouseService warehouseService = serviceManager.getWarehouseService();
                    FinanceCalculateService financeCalculateService = serviceManager.getFinanceCalculateService();
                    UnitService unitService = serviceManager.getUnitService();
                    SKUService skuService = serviceManager.getSkuService();
                    ManifestService manifestService = serviceManager.getManifestService();
                    // 获取当前的用户ID
                    int operatorId = 0;
                    BookMember member = ((SyncUserAgent) serviceAgent).getSelfMember();
                    if (member != null) {
                        String userId = member.getUserId();
                        operatorId = Integer.parseInt(userId);
                    }

                    Unit[] units = unitService.getAllUnits();
                    Warehouse[] warehouses = warehouseService.getAllWarehouses();
                    // Each warehouse gets its own template and transaction list. The template
                    // holds the product fields shared by all of that warehouse's transactions.
                    for (Warehouse warehouse : warehouses) {
                        InventoryDetail detail = financeCalculateService.getSingleProductInventoryInfo(product2Delete, "", warehouse.warehouseID);
                        SKUInventory[] inventories = detail.getSkuInventories();
                        CountingTransaction transactionTemplate = new CountingTransaction();
                        transactionTemplate.productUUID = detail.getProductUUID();
                        transactionTemplate.productName = detail.getProductName();
                        transactionTemplate.productCategory = detail.getProductCategory();
                        transactionTemplate.productCategoryUUID = detail.getProductCategoryUUID();
                        transactionTemplate.productImageName = detail.getProductImageName();
                        transactionTemplate.warehouseID = warehouse.warehouseID;


                        List<CountingTransaction> transactions = new ArrayList<>();
                        // With SKU inventories, each non-zero inventory gets one cloned
                        // transaction that moves its count to 0 and keeps the average cost. For
                        // example, 5 units at cost 3.2 become before 5, after 0, with price 3.2 on
                        // both sides.
                        if (inventories.length > 0) {
                            for (SKUInventory inventory : inventories) {
                                if (inventory.currentTotalCount != 0) {
                                    CountingTransaction transaction = transactionTemplate.clone();
                                    String unitUUID = inventory.unitUUID;
                                    // 数量
                                    transaction.unitUUID = unitUUID;
                                    transaction.productCountBefore = inventory.currentTotalCount;
                                    transaction.productCountAfter = 0;
                                    transaction.averagePriceBefore = inventory.getAverageCostPrice();
                                    transaction.averagePriceAfter = inventory.getAverageCostPrice();

                                    // The unit name and decimal digits come from the first unit
                                    // whose UUID matches. With no match, they stay as cloned from
                                    // the template.
                                    for (Unit unit : units) {
                                        if (unit.getUuid().equals(unitUUID)) {
                                            transaction.productUnit = unit.getName();
                                            transaction.unitDigits = unit.getDecimalDigits();
                                            break;
                                        }
                                    }
                                    String skuuuID = inventory.getProductSKUUUID();
                                    // For a SKU inventory, the SKU's value UUIDs are copied in
                                    // order into productSKUUUIDs.
                                    if (!TextUtils.isEmpty(skuuuID)) {
                                        SKUValue[] skuValues = skuService.getSkuById(skuuuID).getSkuValues();
                                        String[] skuvalues = new String[skuValues.length];
                                        for (int i = 0; i < skuValues.length; i++) {
                                            SKUValue skuValue = skuValues[i];
                                            skuvalues[i] = skuValue.getSkuValueUUID();
                                        }
                                        transaction.productSKUUUIDs = skuvalues;
                                    }
                                    transactions.add(transaction);
                                }
                            }
                        } else {
                            // Without SKU inventories, the template itself becomes the single
                            // product-level transaction, added only when the product's total count
                            // is non-zero.
                            transactionTemplate.unitUUID = detail.getProductUnitUUID();
                            transactionTemplate.unitDigits = detail.getUnitDigitCount();
                            transactionTemplate.productUnit = detail.getProductUnit();
                            transactionTemplate.productCountBefore = detail.currentTotalCount;
                            transactionTemplate.productCountAfter = 0;
                            transactionTemplate.averagePriceBefore = detail.getAverageCostPrice();
                            transactionTemplate.averagePriceAfter = detail.getAverageCostPrice();
                            if (detail.currentTotalCount != 0) {
                                transactions.add(transactionTemplate);
                            }
                        }
                        CountingTransaction[] countingTransactions = transactions.toArray(new CountingTransaction[transactions.size()]);
                        // No transactions means this warehouse needs no manifest, and success is
                        // set for it.
                        if (countingTransactions.length == 0) {
                            success = true;
                        } else {
                            // 自动盘点此商品在此仓库
                            String manifestID = manifestService.generateManifestId(8);
                            // The manifest time is in whole seconds; 12,345 ms gives 12.
                            long manifestGenerateTime = System.currentTimeMillis() / 1000;
                            long generateResult = manifestService.countManifest(manifestID, manifestGenerateTime, warehouse.warehouseID
                                    , countingTransactions
                                    , "强制删除，自动盘点"
                                    , operatorId);
                            // Result 0 means the manifest was recorded. Any other value sets
                            // failure and leaves the warehouse loop, so later warehouses are not
                            // counted and the product is not deleted.
                            if (generateResult == 0) {
                                success = true;
                            } else {
                                success = false;
                                break;
                            }
                        }
                    }
                    // Deletion runs only when every warehouse was counted or needed no count. With
                    // no warehouses at all, success stays false and nothing is deleted.
                    if (success) {
                        if (productService.deleteProduct2(product2Delete) == 0) {
                            success = true;
                        } else {
                            success = false;
                        }
                    }
                }
            } finally {
                serviceAgent.endWrite();
            }
        } else {
            // desc is set only here; every other failure returns an empty description.
            desc = "请重新登录买卖人账号";
        }
        // Change notifications go to the content URIs under this package's authority, so
        // registered observers of product, manifest and warehouse data learn of the deletion.
        if (success) {
            String authority = getPackageName();
            Uri productUri = ProviderContract.ProductUriProvider.getContentUri(authority);
            Uri manifestUri = ProviderContract.ManifestUris.getContentUri(authority);
            Uri warehouseUri = ProviderContract.WarehouseUris.getContentUri(authority);
            getContentResolver().notifyChange(productUri, null);
            getContentResolver().notifyChange(manifestUri, null);
            getContentResolver().notifyChange(warehouseUri, null);
        }
        // The reply reuses the incoming intent, so it keeps the forceDeleteProduct action and the
        // product UUID extra.
        intent.putExtra("extra.result", success);
        intent.putExtra("extra.desc", desc);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
