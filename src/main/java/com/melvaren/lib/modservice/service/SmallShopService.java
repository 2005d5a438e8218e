/*
 * Runs small-shop requests on the IntentService worker thread and reports each outcome by local
 * broadcast. Each start helper builds an Intent with an action string and extras, and
 * onHandleIntent sends it to one handler. A handler calls SmallShopRequest for the remote side.
 * When the handler also changes the local ledger, it does so through the current SyncUserAgent's
 * ServiceManager between beginWrite and endWrite. It then rebroadcasts the same Intent with a
 * "result" extra. Shelving also mirrors the server's inventory changes as local warehouse
 * transfers, and if a transfer fails it sends the server a compensating SKU list.
 */
package com.melvaren.lib.modservice.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.melvaren.lib.common.strings.NetworkUtils;
import com.melvaren.lib.modcore.AccountService;
import com.melvaren.lib.modcore.ManifestService;
import com.melvaren.lib.modcore.ServiceManager;
import com.melvaren.lib.modcore.model.BookMember;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modcore.model.ProductItem;
import com.melvaren.lib.modcore.model.SKUValue;
import com.melvaren.lib.modservice.provider.ProviderContract;
import com.melvaren.useragent.ServiceAgent;
import com.melvaren.useragent.SyncUserAgent;
import com.melvaren.useragent.UserManager;
import com.melvaren.useragent.api.ServerConfig;
import com.melvaren.useragent.api.SmallShopRequest;
import com.melvaren.useragent.bean.OpenSmallShopParamBean;
import com.melvaren.useragent.bean.smallshop.SmallShopOrder;
import com.melvaren.useragent.bean.smallshop.SmallShopProductItem;
import com.melvaren.useragent.bean.smallshop.SmallShopSku;
import com.melvaren.useragent.bean.smallshop.SmallShopTransaction;
import com.melvaren.useragent.result.SmallShopResult;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields. Every value a handler uses comes from its Intent or from UserManager's current
 * user, and IntentService runs queued intents one at a time.
 */
public class SmallShopService extends IntentService {

    /**
     * IntentService uses this name for its worker thread.
     */
    public SmallShopService() {
        super("SmallShopService");
    }

    /**
     * Converts one pulled order into an unsaved Manifest with no id or type; the caller sets those
     * and the final status. Discount is fixed at 1, erase amount at 0, and the date is the import
     * time rather than a time taken from the order. Transactions are set only when the order has
     * at least one entry; otherwise the manifest keeps whatever transactions Manifest starts with.
     */
    private Manifest buildManifest(SmallShopOrder order, String uuid) {
        Manifest manifest = new Manifest();
        manifest.thirdPartType = 1;
        manifest.thirdPartOrderId = order.id;
        manifest.status = order.status;

        // Seconds since the epoch at the moment of import, so every manifest built in one pull
        // gets nearly the same date.
        long dateInSecond = System.currentTimeMillis() / 1000;
        manifest.setDateInSecond(dateInSecond);

        // 设置地址信息
        manifest.consigneeAddress = order.address;
        manifest.consigneeName = order.name;
        manifest.consigneePhone = order.phone;

        manifest.setEraseAmount(0);
        manifest.discount = 1;
        manifest.expressCompany = order.deliveryCompany;
        manifest.expressNumber = order.deliveryNo;
        manifest.setManifestRemark(order.remark);

        // 流水
        List<SmallShopTransaction> entries = order.entries;
        if (entries != null && entries.size() > 0) {
            List<Manifest.ManifestTransaction> manifestTransactions = new ArrayList<Manifest.ManifestTransaction>();
            for (SmallShopTransaction smallShopTransaction : entries) {
                Manifest.ManifestTransaction manifestTransaction = new Manifest.ManifestTransaction();
                manifestTransaction.setProductCategory(smallShopTransaction.category);
                manifestTransaction.setProductCategoryUUID(smallShopTransaction.categoryId);
                manifestTransaction.setProductUnit(smallShopTransaction.unit);
                manifestTransaction.setProductUnitUUID(smallShopTransaction.unitId);
                manifestTransaction.setUnitDigits(smallShopTransaction.unitDigits);

                manifestTransaction.setProductName(smallShopTransaction.goods);
                manifestTransaction.setProductUUID(smallShopTransaction.goodsId);
                manifestTransaction.setProductCount(smallShopTransaction.count);

                manifestTransaction.setProductDiscount(1);
                // realPrice is divided by 100, then rounded half-up to two decimals, so a
                // realPrice of 1999 is stored as 19.99.
                double price = BigDecimal.valueOf(smallShopTransaction.realPrice / 100.0D).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                manifestTransaction.setProductPrice(price);

                // A null id list becomes an empty array, so setSkuUUIDs always receives an array.
                String[] skuUUIDs = smallShopTransaction.skuValueIds != null ? smallShopTransaction.skuValueIds.toArray(new String[0]) : new String[0];
                manifestTransaction.setSkuUUIDs(skuUUIDs);
                // SKU values are set only when names are present, and each SKUValue carries only
                // its name text.
                if (smallShopTransaction.skuValueNames != null) {
                    List<SKUValue> skuValues = new ArrayList<SKUValue>();
                    for (String skuValueName : smallShopTransaction.skuValueNames) {
                        SKUValue skuValue = new SKUValue();
                        skuValue.setSkuValue(skuValueName);
                        skuValues.add(skuValue);
                    }
                    manifestTransaction.setSkuValues(skuValues.toArray(new SKUValue[0]));
                }

                // uuid must be a decimal integer string, otherwise parseInt throws
                // NumberFormatException out of this method; the caller passes "0" when there is no
                // self member.
                manifestTransaction.setOperatorID(Integer.parseInt(uuid));
                // Every imported line goes to warehouse 1, and the entry's remark is kept in
                // property.
                manifestTransaction.warehouseID = 1;
                manifestTransaction.property = smallShopTransaction.remark;

                manifestTransactions.add(manifestTransaction);
            }
            manifest.setManifestTransactions(manifestTransactions.toArray(new Manifest.ManifestTransaction[0]));
        }

        return manifest;
    }

    /**
     * Fetches the current book's orders and saves the paid ones locally as shipment manifests. It
     * attaches the saved list and a boolean result to the intent, then broadcasts it. The
     * broadcast and the remote sync request happen even when offline, when the user is not a
     * SyncUserAgent, or when no orders come back; in those cases result is false.
     */
    private void pullAndSaveOrders(Intent intent) {
        boolean success = false;
        if (NetworkUtils.isNetworkAvailable(this)) {
            ServiceAgent serviceAgent = UserManager.getInstance(this).getCurrentUser();
            if (serviceAgent instanceof SyncUserAgent) {
                SyncUserAgent userAgent = (SyncUserAgent) serviceAgent;
                BookMember member = userAgent.getSelfMember();
                // With no self member the operator id falls back to "0", which still parses as an
                // integer in buildManifest.
                String uuid = member == null ? "0" : member.userId;

                List<SmallShopOrder> orders;
                String bookId = userAgent.getCurrentBookId();
                String token = userAgent.getUserInfo().getToken();
                SmallShopRequest request = new SmallShopRequest();
                orders = request.pullOrders(bookId, token);

                // A null or empty pull skips the write section entirely, so no
                // extra.pullManifestList is attached.
                if (orders != null && orders.size() != 0) {
                    try {
                        // endWrite runs in the finally block, so the write section is closed even
                        // if building or inserting a manifest throws.
                        userAgent.beginWrite();
                        ServiceManager serviceManager = userAgent.getServiceManager();
                        ManifestService manifestService = serviceManager.getManifestService();
                        List<Manifest> manifests = new ArrayList<Manifest>();

                        for (SmallShopOrder order : orders) {
                            Manifest manifest = buildManifest(order, uuid);
                            // The id is generated before the payType check, so payType 0 orders
                            // also consume a shipment id.
                            manifest.id = manifestService.generateManifestId(Manifest.TYPE_SHIPMENT);
                            manifest.type = Manifest.TYPE_SHIPMENT;
                            String accountId;
                            // Orders with payType 0 are neither inserted nor added to the
                            // broadcast list; the pay method set on the manifest is discarded.
                            if (order.payType == 0) {
                                manifest.manifestPayMethod = "下单";
                                continue;
                            } else {
                                // The default cash account stays in use for every payType other
                                // than 0, 11 and 12.
                                accountId = manifestService.getDefaultCashRMBAccountId();
                            }
                            String customId = manifestService.getDefaultCustomId();
                            manifest.setPlateNumber(order.desk);

                            AccountService accountService = serviceManager.getAccountService();
                            // payType 11 and payType 12 each use their own account and bind it the
                            // first time it is missing. A second order of the same type then finds
                            // the account and only reads its id.
                            if (order.payType == 11) {
                                manifest.manifestPayMethod = "微信";
                                if (!accountService.hasWeiXinViaCMBCAccount()) {
                                    accountService.bindWeiXinViaCMBCAccount("微信民生账户");
                                }
                                accountId = manifestService.getWeiXinPayViaCMBCAccountId();
                            } else if (order.payType == 12) {
                                manifest.manifestPayMethod = "支付宝";
                                if (!accountService.hasAlipayViaCMBCAccount()) {
                                    accountService.bindAlipayViaCMBCAccount("支付宝民生账户");
                                }
                                accountId = manifestService.getAlipayViaCMBCAccountId();
                            }
                            // Inserted orders are always saved as status 8 and paid, which
                            // overrides the order status copied in buildManifest.
                            manifest.status = 8;
                            manifest.hasManifestPayed = true;
                            // The transactions, discount and erase amount are passed back out of
                            // the manifest, so they keep the values buildManifest set.
                            int result = manifestService.preInsertManifest(manifest, manifest.manifestTransactions,
                                    manifest.discount, manifest.eraseAmount, customId, accountId);
                            // A return of 0 means the insert succeeded. success turns true once
                            // any single order is inserted, so a pull in which only some orders
                            // save still reports true.
                            if (result == 0) {
                                manifests.add(manifest);
                                success = true;
                            }
                        }

                        // Attached even when empty, for example when every order was payType 0 or
                        // every insert failed.
                        intent.putParcelableArrayListExtra("extra.pullManifestList", (ArrayList<? extends Manifest>) manifests);
                    } finally {
                        userAgent.endWrite();
                    }
                }
            }
        }
        // 远程同步
        ProviderContract.requestRemoteSync(this);

        // The reply reuses the incoming intent, so receivers match on action.pullAndSaveOrders and
        // read the "result" boolean.
        intent.putExtra("result", success);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Ships an order in two steps. It first sets the local manifest to status 4 with its express
     * company and number, and only if that returns 0 does it tell the server. If the server
     * reports failure, the manifest is set to status 3 with empty express fields. For example, a
     * local success followed by a server rejection leaves status 3 and returns the server's
     * failure result.
     */
    private void deliverOrder(Intent intent) {
        Manifest manifest = intent.getParcelableExtra("extra.manifest");
        // Without a manifest extra the method returns early and nothing is broadcast.
        if (manifest == null) {
            return;
        }
        ServiceAgent serviceAgent = UserManager.getInstance(this).getCurrentUser();
        SmallShopResult smallShopResult = null;
        if (serviceAgent instanceof SyncUserAgent) {
            SyncUserAgent userAgent = (SyncUserAgent) serviceAgent;
            ServiceManager serviceManager = userAgent.getServiceManager();
            userAgent.beginWrite();
            try {
                if (serviceManager != null) {
                    ManifestService manifestService = serviceManager.getManifestService();
                    int result = manifestService.changeManifestStatus(manifest.id, 4,
                            manifest.expressCompany, manifest.expressNumber);
                    // When the local status change fails, the server is never contacted and a
                    // failure result with a retry message is returned.
                    if (result != 0) {
                        smallShopResult = new SmallShopResult();
                        smallShopResult.success = false;
                        smallShopResult.message = "发货失败,请重试";
                    } else {
                        String token = userAgent.getUserInfo().getToken();
                        SmallShopRequest request = new SmallShopRequest();
                        smallShopResult = request.deliverOrder(token, manifest.thirdPartOrderId, manifest.expressCompany, manifest.expressNumber);
                        // The server's own result object is still returned, so its message reaches
                        // the receiver.
                        if (!smallShopResult.success) {
                            manifestService.changeManifestStatus(manifest.id, 3, "", "");
                        }
                    }

                }
            } finally {
                userAgent.endWrite();
            }
        }

        // The result is null when the user is not a SyncUserAgent or the ServiceManager is null.
        intent.putExtra("result", smallShopResult);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Runs after putOnShelf and mirrors the server's per-SKU inventory changes locally. On-shelf
     * amounts and off-shelf amounts are moved in opposite directions between warehouses 0 and 1.
     * If either transfer fails, or the response cannot be parsed, it sends the server a rollback
     * built from skuList and returns a failed result. A result that was already unsuccessful is
     * returned untouched.
     */
    private SmallShopResult syncShelfInventory(Intent intent, String skuList, SmallShopResult shopResult,
                                               SyncUserAgent userAgent, String bookId, String token, SmallShopRequest request) {

        ServiceManager serviceManager = userAgent.getServiceManager();
        userAgent.beginWrite();
        try {
            if (shopResult.success && serviceManager != null) {
                Product product = intent.getParcelableExtra("extra.shelfProduct");
                ManifestService manifestService = serviceManager.getManifestService();
                try {
                    // shopResult.data must be a JSON object; a parse error here, or in
                    // getJSONObject below, jumps to the catch block's full rollback.
                    JSONObject resultObj = new JSONObject(shopResult.data);
                    JSONArray jsonInventoryArray = resultObj.optJSONArray("inventory");
                    if (jsonInventoryArray != null && jsonInventoryArray.length() > 0) {
                        List<Manifest.ManifestTransaction> shelfManifestTransactions = new ArrayList<Manifest.ManifestTransaction>();
                        List<Manifest.ManifestTransaction> unShelfManifestTransactions = new ArrayList<Manifest.ManifestTransaction>();
                        for (int i = 0; i < jsonInventoryArray.length(); i++) {
                            JSONObject jsonInventory = jsonInventoryArray.getJSONObject(i);
                            String skuId = jsonInventory.optString("skuId", "");
                            double inventory = jsonInventory.optDouble("inventory", 0);
                            int onShelf = jsonInventory.optInt("onShelf", 0);
                            int ret = jsonInventory.optInt("ret", -1);
                            boolean updateSuccess = ret == 0;
                            // An entry is mirrored only when the server reports ret 0 and a
                            // nonzero inventory; zero changes and per-SKU failures are skipped.
                            if (inventory != 0 && updateSuccess) {
                                Manifest.ManifestTransaction manifestTransaction = new Manifest.ManifestTransaction();
                                manifestTransaction.setProduct(product);
                                manifestTransaction.setProductDiscount(1);
                                manifestTransaction.setProductPrice(product.sellPrice);
                                manifestTransaction.setProductCount(inventory);
                                // The product item is matched by comparing its itemId as a string
                                // with skuId. With no match, the transaction keeps only the
                                // product-level price and count and has no unit or SKU data.
                                for (ProductItem productItem : product.productItems) {
                                    if (String.valueOf(productItem.itemId).equals(skuId)) {
                                        manifestTransaction.setProductUnit(productItem.unitName);
                                        manifestTransaction.setProductUnitUUID(productItem.unitUUID);
                                        manifestTransaction.setSkuValues(productItem.skuValues);
                                        manifestTransaction.setSkuUUIDs(productItem.skuUUIDs);
                                        break;
                                    }
                                }
                                // onShelf 1 means the amount moves onto the shelf; any other value
                                // means it moves off.
                                if (onShelf == 1) {
                                    shelfManifestTransactions.add(manifestTransaction);
                                } else  {
                                    unShelfManifestTransactions.add(manifestTransaction);
                                }
                            }
                        }

                        boolean needRollbackShelf = false;
                        boolean needRollbackUnShelf = false;
                        if (shelfManifestTransactions.size() > 0) {
                            Manifest.ManifestTransaction[] manifestTransactions = shelfManifestTransactions.toArray(
                                    new Manifest.ManifestTransaction[shelfManifestTransactions.size()]);
                            long now = System.currentTimeMillis() / 1000;
                            String onShelfID = manifestService.generateManifestId(Manifest.TYPE_MIGRATE);
                            // The warehouse arguments here are 0 then 1, and at the unshelf call
                            // they are 1 then 0, so the two batches move in opposite directions.
                            // Each batch gets its own migrate manifest id.
                            int transferResult = manifestService.transferManifestItems(now, onShelfID, 0, 1, manifestTransactions, "小麦铺商品上架移库");
                            if (transferResult != 0) {
                                needRollbackShelf = true;
                            }
                        }
                        if (unShelfManifestTransactions.size() > 0) {
                            Manifest.ManifestTransaction[] manifestTransactions = unShelfManifestTransactions.toArray(
                                    new Manifest.ManifestTransaction[unShelfManifestTransactions.size()]);
                            long now = System.currentTimeMillis() / 1000;
                            String onShelfID = manifestService.generateManifestId(Manifest.TYPE_MIGRATE);
                            int transferResult = manifestService.transferManifestItems(now, onShelfID, 1, 0, manifestTransactions, "小麦铺商品下架移库");
                            if (transferResult != 0) {
                                needRollbackUnShelf = true;
                            }
                        }

                        // 回滚上架移库, 重新请求服务器上架数据
                        List<SmallShopSku> skuList1 = com.alibaba.fastjson.JSONArray.parseArray(skuList, SmallShopSku.class);
                        // Returning here means both transfers succeeded, or no transfer was
                        // attempted, or skuList parsed to null, so no rollback is sent. The
                        // request that was sent is reused as the basis for the rollback.
                        if (skuList1 == null || (!needRollbackShelf && !needRollbackUnShelf)) {
                            return shopResult;
                        }
                        String message = null;
                        // 上架下架都有
                        if (needRollbackShelf && needRollbackUnShelf) {
                            // These codes stay inside this method and only choose the failure
                            // message after the rollback request.
                            message = "10003";
                            for (SmallShopSku smallShopSku : skuList1) {
                                if (smallShopSku.onShelf == 1) {
                                    smallShopSku.inventory = -smallShopSku.inventory;
                                } else {
                                    smallShopSku.onShelf = 1;
                                }
                            }
                        } else if (needRollbackUnShelf) { // 只需要回滚下架
                            message = "10002";
                            for (SmallShopSku smallShopSku : skuList1) {
                                if (smallShopSku.onShelf == 1) {
                                    smallShopSku.inventory = 0d;
                                } else {
                                    smallShopSku.onShelf = 1;
                                }
                            }
                        } else { // 只需要回滚上架
                            message = "10001";
                            for (SmallShopSku smallShopSku : skuList1) {
                                if (smallShopSku.onShelf == 1) {
                                    smallShopSku.inventory = -smallShopSku.inventory;
                                } else {
                                    smallShopSku.onShelf = 1;
                                    smallShopSku.inventory = 0d;
                                }
                            }
                        }

                        String shopRollback = com.alibaba.fastjson.JSONArray.toJSONString(skuList1);
                        // shopResult is replaced by the rollback response. A successful rollback
                        // is still reported as a failure with a message saying which transfer
                        // failed. A failed rollback passes the server's own failure through
                        // unchanged.
                        shopResult = request.putOnShelf(bookId, token, shopRollback);
                        if (shopResult.success) {
                            shopResult.success = false;
                            if ("10003".equals(message)) {
                                shopResult.message = "本地商品移库失败，请重新操作";
                            } else if ("10002".equals(message)) {
                                shopResult.message = "商品下架移库失败，请重新操作";
                            } else {
                                shopResult.message = "商品上架移库失败，请重新操作";
                            }
                        }
                    }
                } catch (JSONException e) { // 解析json出异常, 回滚所有sku上架数据
                    // Same adjustments as the case where both transfers failed, because no local
                    // transfer can be assumed to have run.
                    List<SmallShopSku> skuList1 = com.alibaba.fastjson.JSONArray.parseArray(skuList, SmallShopSku.class);
                    if (skuList1 == null) {
                        return shopResult;
                    }
                    for (SmallShopSku smallShopSku : skuList1) {
                        if (smallShopSku.onShelf == 1) {
                            smallShopSku.inventory = -smallShopSku.inventory;
                        } else {
                            smallShopSku.onShelf = 1;
                        }
                    }
                    String shopRollback = com.alibaba.fastjson.JSONArray.toJSONString(skuList1);
                    shopResult = request.putOnShelf(bookId, token, shopRollback);
                    if (shopResult.success) {
                        shopResult.success = false;
                        shopResult.message = "本地商品移库失败，请重新操作";
                    }
                }
            }
        } finally {
            userAgent.endWrite();
        }
        return shopResult;
    }

    /**
     * Reads the SKU JSON array from the intent, sends it to the server, and broadcasts the
     * SmallShopResult. The same string is parsed again inside syncShelfInventory if a rollback is
     * needed. The result is null when the user is not a SyncUserAgent.
     */
    private void shelfOnProduct(Intent intent) {
        String skuList = intent.getStringExtra("extra.shelfSkuList");
        ServiceAgent serviceAgent = UserManager.getInstance(this).getCurrentUser();
        SmallShopResult shopResult = null;
        if (serviceAgent instanceof SyncUserAgent) {
            SyncUserAgent userAgent = (SyncUserAgent) serviceAgent;
            String bookId = userAgent.getCurrentBookId();
            String token = userAgent.getUserInfo().getToken();
            // 先推给服务器端
            userAgent.pushToSyncServer(bookId);
            // 再请求接口
            SmallShopRequest request = new SmallShopRequest();
            // Sent only after the book push above, so the local data reaches the sync server
            // before the shelf request.
            shopResult = request.putOnShelf(bookId, token, skuList);
            // Local inventory mirroring and rollback run only when ServerConfig.getVersionCode()
            // returns 0; otherwise the server result is broadcast as is.
            if (ServerConfig.getVersionCode() == 0) {
                shopResult = syncShelfInventory(intent, skuList, shopResult, userAgent, bookId, token, request);
            }
        }
        intent.putExtra("result", shopResult);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * A read-only query with no write section. The broadcast list is null when the user is not a
     * SyncUserAgent.
     */
    private void queryShelfProduct(Intent intent) {
        String productId = intent.getStringExtra("extra.shelfProductId");
        ServiceAgent serviceAgent = UserManager.getInstance(this).getCurrentUser();
        ArrayList<SmallShopProductItem> productItems = null;
        if (serviceAgent instanceof SyncUserAgent) {
            SyncUserAgent userAgent = (SyncUserAgent) serviceAgent;
            String bookId = userAgent.getCurrentBookId();
            String token = userAgent.getUserInfo().getToken();
            SmallShopRequest request = new SmallShopRequest();
            productItems = request.getProductSummary(bookId, token, productId);
        }
        intent.putParcelableArrayListExtra("result", productItems);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Uses raw lists, so the element type is whatever getAddressList returns. A user who is not a
     * SyncUserAgent gets an empty list rather than null.
     */
    private void getAreaInfo(Intent intent) {
        ArrayList areaInfoList = new ArrayList();
        String parentId = intent.getStringExtra("extra.parentId");
        ServiceAgent serviceAgent = UserManager.getInstance(this).getCurrentUser();
        if (serviceAgent instanceof SyncUserAgent) {
            SyncUserAgent userAgent = (SyncUserAgent) serviceAgent;
            String token = userAgent.getUserInfo().getToken();
            SmallShopRequest smallShopRequest = new SmallShopRequest();
            List areaInfos = smallShopRequest.getAddressList(parentId, token);
            areaInfoList.addAll(areaInfos);
        }
        intent.putParcelableArrayListExtra("result", areaInfoList);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Fetches the shop QR code, and on success creates the small-shop warehouse inside a write
     * section. If warehouse creation returns nonzero, the result is turned into a failure with a
     * retry message, even though the QR request succeeded.
     */
    private void getQrCode(Intent intent) {
        ServiceAgent serviceAgent = UserManager.getInstance(this).getCurrentUser();
        SmallShopResult shopResult = null;
        if (serviceAgent instanceof SyncUserAgent) {
            SyncUserAgent userAgent = (SyncUserAgent) serviceAgent;
            String userId = userAgent.getUserInfo().getUserId();
            String bookId = userAgent.getCurrentBookId();
            String token = userAgent.getUserInfo().getToken();
            SmallShopRequest request = new SmallShopRequest();
            shopResult = request.getQrCode(userId, bookId, token);
            // 建立小麦铺仓库
            ServiceManager serviceManager = userAgent.getServiceManager();
            userAgent.beginWrite();
            try {
                // shopResult is dereferenced here, so request.getQrCode must return a non-null
                // result.
                if (shopResult.success && serviceManager != null) {
                    int result = serviceManager.getWarehouseService().createSmallShopWarehouse();
                    if (result != 0) {
                        shopResult.success = false;
                        shopResult.message = "创建小麦铺仓库失败，请重新操作";
                    }
                }
            } finally {
                userAgent.endWrite();
            }
        }
        intent.putExtra("result", shopResult);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Registers the merchant with the intent's parameter bean, then creates the small-shop
     * warehouse when registration succeeds. Unlike getQrCode, the warehouse result is ignored, so
     * the broadcast success reflects only the server call.
     */
    private void openSmallShop(Intent intent) {
        ServiceAgent serviceAgent = UserManager.getInstance(this).getCurrentUser();
        SmallShopResult shopResult = null;
        if (serviceAgent instanceof SyncUserAgent) {
            SyncUserAgent userAgent = (SyncUserAgent) serviceAgent;
            String bookId = userAgent.getCurrentBookId();
            String userId = userAgent.getUserInfo().getUserId();
            String token = userAgent.getUserInfo().getToken();
            OpenSmallShopParamBean paramBean = intent.getParcelableExtra("extra.openShopParam");
            SmallShopRequest shopRequest = new SmallShopRequest();
            shopResult = shopRequest.regMerchant(paramBean, bookId, userId, token);
            // 建立小麦铺仓库
            ServiceManager serviceManager = userAgent.getServiceManager();
            userAgent.beginWrite();
            try {
                if (shopResult.success && serviceManager != null) {
                    serviceManager.getWarehouseService().createSmallShopWarehouse();
                }
            } finally {
                userAgent.endWrite();
            }
        }
        intent.putExtra("result", shopResult);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Pushes the current book to the sync server first and then calls syncShop, so the server
     * works on up-to-date data. The result is null when the user is not a SyncUserAgent.
     */
    private void pushBookInfo(Intent intent) {
        ServiceAgent serviceAgent = UserManager.getInstance(this).getCurrentUser();
        SmallShopResult shopResult = null;
        if (serviceAgent instanceof SyncUserAgent) {
            SyncUserAgent userAgent = (SyncUserAgent) serviceAgent;
            String bookId = userAgent.getCurrentBookId();
            String userId = userAgent.getUserInfo().getUserId();
            String token = userAgent.getUserInfo().getToken();
            // 先推给服务器端
            userAgent.pushToSyncServer(bookId);
            // 再请求接口
            SmallShopRequest shopRequest = new SmallShopRequest();
            shopResult = shopRequest.syncShop(bookId, userId, token);
        }
        intent.putExtra("result", shopResult);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Runs on the IntentService worker thread, one intent at a time. An action that matches none
     * of these strings is dropped with no broadcast, so a receiver waiting on it gets nothing.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        if (action.equals("action.getQrCode")) {
            getQrCode(intent);
        } else if (action.equals("action.getAreaInfo")) {
            getAreaInfo(intent);
        } else if (action.equals("action.openSmallShop")) {
            openSmallShop(intent);
        } else if (action.equals("action.pushBookInfo")) {
            pushBookInfo(intent);
        } else if (action.equals("action.shelfOnProduct")) {
            shelfOnProduct(intent);
        } else if (action.equals("action.queryShelfProduct")) {
            queryShelfProduct(intent);
        } else if (action.equals("action.deliveryOrder")) {
            deliverOrder(intent);
        } else if ("action.pullAndSaveOrders".equals(action)) {
            pullAndSaveOrders(intent);
        }
    }

    /**
     * Each start helper targets this service explicitly and sets only the action and extras its
     * handler reads; the reply comes back as a local broadcast of the same intent.
     */
    public static void startPullAndSaveOrders(Context context) {
        Intent intent = new Intent(context, SmallShopService.class);
        intent.setAction("action.pullAndSaveOrders");
        context.startService(intent);
    }

    public static void startGetQrCode(Context context) {
        Intent intent = new Intent(context, SmallShopService.class);
        intent.setAction("action.getQrCode");
        context.startService(intent);
    }

    /**
     * areaInfoType is stored under extra.areaType alongside the parent id; getAreaInfo passes only
     * the parent id to the request.
     */
    public static void startGetAreaInfo(Context context, String parentId, int areaInfoType) {
        Intent intent = new Intent(context, SmallShopService.class);
        intent.setAction("action.getAreaInfo");
        intent.putExtra("extra.parentId", parentId);
        intent.putExtra("extra.areaType", areaInfoType);
        context.startService(intent);
    }

    public static void startOpenSmallShop(Context context, OpenSmallShopParamBean paramBean) {
        Intent intent = new Intent(context, SmallShopService.class);
        intent.setAction("action.openSmallShop");
        intent.putExtra("extra.openShopParam", paramBean);
        context.startService(intent);
    }

    public static void startPushBookInfo(Context context) {
        Intent intent = new Intent(context, SmallShopService.class);
        intent.setAction("action.pushBookInfo");
        context.startService(intent);
    }

    /**
     * skuArrayString must be a JSON array that fastjson can parse into SmallShopSku items. The
     * product must carry sellPrice and productItems whose itemIds match the skuIds the server
     * returns, because syncShelfInventory builds its transfers from them.
     */
    public static void startShelfOnProduct(Context context, String skuArrayString, Product product) {
        Intent intent = new Intent(context, SmallShopService.class);
        intent.setAction("action.shelfOnProduct");
        intent.putExtra("extra.shelfSkuList", skuArrayString);
        intent.putExtra("extra.shelfProduct", product);
        context.startService(intent);
    }

    public static void startQueryShelfProduct(Context context, String productId) {
        Intent intent = new Intent(context, SmallShopService.class);
        intent.setAction("action.queryShelfProduct");
        intent.putExtra("extra.shelfProductId", productId);
        context.startService(intent);
    }

    /**
     * The manifest needs its id for the local status changes, and its thirdPartOrderId plus
     * express company and number for the server call.
     */
    public static void startDeliveryOrder(Context context, Manifest manifest) {
        Intent intent = new Intent(context, SmallShopService.class);
        intent.setAction("action.deliveryOrder");
        intent.putExtra("extra.manifest", manifest);
        context.startService(intent);
    }
}
