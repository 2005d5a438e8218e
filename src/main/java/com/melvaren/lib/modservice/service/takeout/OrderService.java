/*
 * Runs takeout-order operations on a background worker as an IntentService. Each static start
 * method packs an action and its extras into an Intent aimed at this service, and onHandleIntent
 * routes that action to one handler. Each handler checks the network, requires the current user to
 * be a SyncUserAgent, and takes that user's token and current book id before calling OrderRequest.
 * Replies go back by broadcasting the same incoming intent through LocalBroadcastManager, so the
 * action string is unchanged and results are added as extras such as EXTRA_RESULT and EXTRA_DESC.
 * The insert and back manifest handlers also write to the local data core and then notify
 * observers of the manifest, transaction and table-usage URIs.
 */
package com.melvaren.lib.modservice.service.takeout;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.melvaren.lib.common.strings.NetworkUtils;
import com.melvaren.lib.modcore.ManifestService;
import com.melvaren.lib.modcore.model.Contacts;
import com.melvaren.lib.modcore.model.Cuisine;
import com.melvaren.lib.modcore.model.Fee;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.ManifestInfo;
import com.melvaren.lib.modcore.model.ProductItem;
import com.melvaren.lib.modservice.manifest.ManifestEditor;
import com.melvaren.lib.modservice.parser.ContentValuesConverter;
import com.melvaren.lib.modservice.parser.CursorParser;
import com.melvaren.lib.modservice.provider.ProviderContract;
import com.melvaren.useragent.SyncUserAgent;
import com.melvaren.useragent.ServiceAgent;
import com.melvaren.useragent.UserManager;
import com.melvaren.useragent.bean.takeout.OrderManifest;
import com.melvaren.useragent.order.OrderRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 收单服务
 */

public class OrderService extends IntentService {

    /**
     * Routed to handlePullCompleteOrder. On success its reply carries the pulled orders under
     * EXTRA_MANIFEST, the same key that handleQuery uses for its results.
     */
    public static final String ACTION_PULL_COMPLETE_ORDER = "action.pullCompleteOrder";

    /**
     * 处理结果
     */
    public static final String EXTRA_RESULT = "extra.result";

    /**
     * 查询订单list
     */
    public static final String EXTRA_MANIFEST = "extra.manifest";

    /**
     * Int extra that most handlers read with a default of 0 and pass unchanged to OrderRequest.
     * handleInsertManifest does not read it from the intent; it takes the resource from each
     * pulled order instead, and that value selects bind IDs and the pay method.
     */
    public static final String EXTRA_RESOURCE = "extra.resource";

    /**
     * For confirm, cancel, delivering and refund actions this holds a single String. For
     * ACTION_QUERY_ORDER_BY_ID it holds an ArrayList of Strings, so readers must use the getter
     * that matches the action.
     */
    public static final String EXTRA_ORDER_ID = "extra.orderId";

    /**
     * Text part of a reply. Depending on the handler it is an empty string, a network-error text,
     * a failure text, or a message returned by the data core. The query, pull, query-by-id,
     * delivering and count handlers never set it.
     */
    public static final String EXTRA_DESC = "extra.desc";

    /**
     * Set only by handleQueryOrderById. It holds a parcelable ArrayList of OrderManifest and is
     * present only when the request returned a list.
     */
    public static final String EXTRA_ORDER_LIST = "extra.orderList";

    /**
     * The name passed to IntentService names its worker thread. Intents are handled on that thread
     * one at a time, in the order they arrive, so a long handler such as handleInsertManifest
     * delays every later request.
     */
    public OrderService() {
        super("OrderService");
    }

    /**
     * Handled by handleQuery. It uses EXTRA_ORDER_TYPE, EXTRA_QUERY_LIMIT and EXTRA_QUERY_OFFSET
     * as paging and filter inputs.
     */
    public static final String ACTION_QUERY = "action.query";

    /**
     * Only handleQuery reads this value. The confirm, cancel, delivering and refund starters also
     * put it in, and it travels back unchanged in their reply because the same intent is
     * rebroadcast.
     */
    public static final String EXTRA_ORDER_TYPE = "extra.orderType";

    /**
     * Read with a default of 0 and passed to queryOrders as is. An intent built without it
     * therefore asks for a limit of 0.
     */
    public static final String EXTRA_QUERY_LIMIT = "extra.queryLimit";

    /**
     * Read with a default of 0 and passed to queryOrders unchanged, together with the limit.
     */
    public static final String EXTRA_QUERY_OFFSET = "extra.queryOffset";

    /**
     * The three ints reach OrderRequest.queryOrders unchanged. For example, a call with limit 20
     * and offset 40 results in queryOrders(token, bookId, orderType, 20, 40).
     */
    public static void startQuery(Context context, int orderType, int queryLimit, int queryOffset) {
        Intent intent = new Intent(context, OrderService.class);
        intent.setAction(ACTION_QUERY);
        intent.putExtra(EXTRA_ORDER_TYPE, orderType);
        intent.putExtra(EXTRA_QUERY_LIMIT, queryLimit);
        intent.putExtra(EXTRA_QUERY_OFFSET, queryOffset);
        context.startService(intent);
    }

    public static final String ACTION_CONFIRM = "action.confirm";

    /**
     * Asks the server to confirm one order. The reply carries EXTRA_RESULT, plus EXTRA_DESC with a
     * failure text when the confirm was refused.
     */
    public static void startConfirm(Context context, int resource, String orderId, int orderType) {
        Intent intent = new Intent(context, OrderService.class);
        intent.setAction(ACTION_CONFIRM);
        intent.putExtra(EXTRA_RESOURCE, resource);
        intent.putExtra(EXTRA_ORDER_ID, orderId);
        intent.putExtra(EXTRA_ORDER_TYPE, orderType);
        context.startService(intent);
    }

    /**
     * Handled by handleCancel. The reason travels under EXTRA_REASON.
     */
    public static final String ACTION_Cancel = "action.cancel";

    /**
     * Shared by the cancel and reject-refund actions. The string is passed to OrderRequest exactly
     * as given, including null when the caller passes null.
     */
    public static final String EXTRA_REASON = "extra.reason";

    /**
     * The reason goes to cancelOrder unchanged. The reply carries EXTRA_RESULT and EXTRA_DESC.
     */
    public static void startCancel(Context context, int resource, String orderId, String reason, int orderType) {
        Intent intent = new Intent(context, OrderService.class);
        intent.setAction(ACTION_Cancel);
        intent.putExtra(EXTRA_RESOURCE, resource);
        intent.putExtra(EXTRA_ORDER_ID, orderId);
        intent.putExtra(EXTRA_REASON, reason);
        intent.putExtra(EXTRA_ORDER_TYPE, orderType);
        context.startService(intent);
    }

    /**
     * Handled by handleDelivering, which replies with EXTRA_RESULT only.
     */
    public static final String ACTION_DELIVERING = "action.delivering";

    /**
     * String passed unchanged to the start, finish and cancel delivering requests.
     */
    public static final String EXTRA_LOGISTICS_CODE_TYPE = "extra.logisticsCodeType";

    /**
     * Puts the same four extras as startDeliveringFinish and endDeliveringCancel. Only the action
     * differs, so receivers tell the replies apart by action.
     */
    public static void startDelivering(Context context, int resource, String orderId, String logisticsCodeType, int orderType) {
        Intent intent = new Intent(context, OrderService.class);
        intent.setAction(ACTION_DELIVERING);
        intent.putExtra(EXTRA_RESOURCE, resource);
        intent.putExtra(EXTRA_ORDER_ID, orderId);
        intent.putExtra(EXTRA_LOGISTICS_CODE_TYPE, logisticsCodeType);
        intent.putExtra(EXTRA_ORDER_TYPE, orderType);
        context.startService(intent);
    }

    public static final String ACTION_DELIVERING_FINISH = "action.deliveringFinish";

    /**
     * Posts ACTION_DELIVERING_FINISH. The reply carries only EXTRA_RESULT.
     */
    public static void startDeliveringFinish(Context context, int resource, String orderId, String logisticsCodeType, int orderType) {
        Intent intent = new Intent(context, OrderService.class);
        intent.setAction(ACTION_DELIVERING_FINISH);
        intent.putExtra(EXTRA_RESOURCE, resource);
        intent.putExtra(EXTRA_ORDER_ID, orderId);
        intent.putExtra(EXTRA_LOGISTICS_CODE_TYPE, logisticsCodeType);
        intent.putExtra(EXTRA_ORDER_TYPE, orderType);
        context.startService(intent);
    }

    /**
     * Handled by handleDeliveringCancel, which calls cancelDelivering.
     */
    public static final String ACTION_DELIVERING_CANCEL = "action.deliveringCancel";

    /**
     * Despite its prefix, this method starts the service the same way as the other start methods.
     * It posts ACTION_DELIVERING_CANCEL with the delivering extras.
     */
    public static void endDeliveringCancel(Context context, int resource, String orderId, String logisticsCodeType, int orderType) {
        Intent intent = new Intent(context, OrderService.class);
        intent.setAction(ACTION_DELIVERING_CANCEL);
        intent.putExtra(EXTRA_RESOURCE, resource);
        intent.putExtra(EXTRA_ORDER_ID, orderId);
        intent.putExtra(EXTRA_LOGISTICS_CODE_TYPE, logisticsCodeType);
        intent.putExtra(EXTRA_ORDER_TYPE, orderType);
        context.startService(intent);
    }

    /**
     * Handled by handleGetNotDealWithCount. The count comes back under
     * EXTRA_NOT_DEAL_WITH_ORDER_COUNT.
     */
    public static final String ACTION_GET_NOT_DEAL_WITH_COUNT = "action.getNotDealWithCount";

    /**
     * Int in the reply. It stays 0 when the network is down or the user is not a SyncUserAgent; in
     * those cases EXTRA_RESULT is false.
     */
    public static final String EXTRA_NOT_DEAL_WITH_ORDER_COUNT = "extra.notDealWithOrderCount";

    /**
     * Takes no extras. The handler uses only the current user's token and book id.
     */
    public static void startGetNotDealWithCount(Context context) {
        Intent intent = new Intent(context, OrderService.class);
        intent.setAction(ACTION_GET_NOT_DEAL_WITH_COUNT);
        context.startService(intent);
    }

    public static final String ACTION_QUERY_ORDER_BY_ID = "action.queryOrderById";

    /**
     * The ids are copied into a new ArrayList, which the handler reads back with
     * getStringArrayListExtra. Any List implementation can therefore be passed, but a null list
     * throws in the ArrayList constructor.
     */
    public static void startQueryOrderById(Context context, int resource, List<String> orderIdList) {
        Intent intent = new Intent(context, OrderService.class);
        intent.setAction(ACTION_QUERY_ORDER_BY_ID);
        intent.putExtra(EXTRA_RESOURCE, resource);
        intent.putExtra(EXTRA_ORDER_ID, new ArrayList<>(orderIdList));
        context.startService(intent);
    }

    /**
     * Handled by handleInsertManifest. That handler pulls completed orders and stores each one as
     * a local shipment manifest.
     */
    public static final String ACTION_INSERT_MANIFEST = "action.insertManifest";

    /**
     * Takes no extras. Everything the handler needs comes from the server and the local content
     * provider.
     */
    public static void startInsertManifest(Context context) {
        Intent intent = new Intent(context, OrderService.class);
        intent.setAction(ACTION_INSERT_MANIFEST);
        context.startService(intent);
    }

    /**
     * Handled by handleBackManifest. That handler pulls back orders and passes each one to
     * ManifestService.returnThirdParty.
     */
    public static final String ACTION_BACK_MANIFEST = "action.backManifest";

    /**
     * Takes no extras. The reply carries EXTRA_RESULT and EXTRA_DESC.
     */
    public static void startBackManifest(Context context) {
        Intent intent = new Intent(context, OrderService.class);
        intent.setAction(ACTION_BACK_MANIFEST);
        context.startService(intent);
    }

    public static final String ACTION_AGREE_REFUND = "action.agreeRefund";

    /**
     * Asks the server to agree to a refund. The reply's EXTRA_DESC stays at the network-error text
     * or becomes a generic failure text.
     */
    public static void startAgreeRefund(Context context, int resource, String orderId, int orderType) {
        Intent intent = new Intent(context, OrderService.class);
        intent.setAction(ACTION_AGREE_REFUND);
        intent.putExtra(EXTRA_RESOURCE, resource);
        intent.putExtra(EXTRA_ORDER_ID, orderId);
        intent.putExtra(EXTRA_ORDER_TYPE, orderType);
        context.startService(intent);
    }

    public static final String ACTION_REJECT_REFUND = "action.rejectRefund";

    /**
     * The reason goes to rejectRefund unchanged. The reply carries EXTRA_RESULT and EXTRA_DESC.
     */
    public static void startRejectRefund(Context context, int resource, String orderId, String reason, int orderType) {
        Intent intent = new Intent(context, OrderService.class);
        intent.setAction(ACTION_REJECT_REFUND);
        intent.putExtra(EXTRA_RESOURCE, resource);
        intent.putExtra(EXTRA_ORDER_ID, orderId);
        intent.putExtra(EXTRA_REASON, reason);
        intent.putExtra(EXTRA_ORDER_TYPE, orderType);
        context.startService(intent);
    }

    /**
     * Matching ignores case. A null or unmatched action runs no handler, so no reply broadcast is
     * sent for it.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();

        if (ACTION_QUERY.equalsIgnoreCase(action)) {
            handleQuery(intent);

        } else if (ACTION_CONFIRM.equalsIgnoreCase(action)) {
            handleConfirm(intent);

        } else if (ACTION_Cancel.equalsIgnoreCase(action)) {
            handleCancel(intent);

        } else if (ACTION_DELIVERING.equalsIgnoreCase(action)) {
            handleDelivering(intent);

        } else if (ACTION_DELIVERING_FINISH.equalsIgnoreCase(action)) {
            handleDeliveringFinish(intent);

        } else if (ACTION_DELIVERING_CANCEL.equalsIgnoreCase(action)) {
            handleDeliveringCancel(intent);

        } else if (ACTION_GET_NOT_DEAL_WITH_COUNT.equalsIgnoreCase(action)) {
            handleGetNotDealWithCount(intent);

        } else if (ACTION_PULL_COMPLETE_ORDER.equalsIgnoreCase(action)) {
            handlePullCompleteOrder(intent);

        } else if (ACTION_QUERY_ORDER_BY_ID.equalsIgnoreCase(action)) {
            handleQueryOrderById(intent);

        } else if (ACTION_INSERT_MANIFEST.equalsIgnoreCase(action)) {
            handleInsertManifest(intent);

        } else if (ACTION_BACK_MANIFEST.equalsIgnoreCase(action)) {
            handleBackManifest(intent);

        } else if (ACTION_AGREE_REFUND.equalsIgnoreCase(action)) {
            handleAgreeRefund(intent);

        } else if (ACTION_REJECT_REFUND.equalsIgnoreCase(action)) {
            handleRejectRefund(intent);

        }

    }

    /**
     * Rejects a refund on the server and reports the boolean result.
     */
    private void handleRejectRefund(Intent intent) {
        int resource = intent.getIntExtra(EXTRA_RESOURCE, 0);
        String orderId = intent.getStringExtra(EXTRA_ORDER_ID);
        String reason = intent.getStringExtra(EXTRA_REASON);

        // The network-error text is the starting value. It also stays when the network is up but
        // the current user is not a SyncUserAgent, with success still false.
        String desc = "网络错误";
        boolean success = false;

        if (NetworkUtils.isNetworkAvailable(OrderService.this)) {

            ServiceAgent user = UserManager.getInstance(OrderService.this).getCurrentUser();
            if (user instanceof SyncUserAgent) {
                SyncUserAgent syncUser = (SyncUserAgent) user;

                String token = syncUser.getUserInfo().getToken();
                String bookId = syncUser.getCurrentBookId();

                OrderRequest orderRequest = new OrderRequest();
                success = orderRequest.rejectRefund(token, bookId, resource, orderId, reason);
                if (!success) {
                    desc = "拒绝退款失败";
                }
            }
        }

        // Adds the result to the incoming intent and rebroadcasts it. Receivers filter on
        // ACTION_REJECT_REFUND and can still read the order id and reason they sent.
        intent.putExtra(EXTRA_RESULT, success);
        intent.putExtra(EXTRA_DESC, desc);
        LocalBroadcastManager.getInstance(OrderService.this).sendBroadcast(intent);
    }

    /**
     * Overwrites a pulled transaction's product fields with those of the matched local cuisine.
     * The discount is reset to 1.0 and the SKU UUID is cleared to an empty string.
     */
    private void applyCuisineToTransaction(Manifest.ManifestTransaction transaction, Cuisine cuisine) {
        transaction.setProductCategory(cuisine.type);
        transaction.setProductCategoryUUID(cuisine.categoryUUID);
        transaction.setProductDiscount(1.0);
        transaction.setProductName(cuisine.name);
        transaction.setProductUUID(cuisine.uuid);
        transaction.setProductUnit(cuisine.unit);
        transaction.setProductUnitUUID(cuisine.unitUUID);
        // Because this clears the SKU UUID, handleInsertManifest must read getProductSKUUUID for
        // its SKU match before calling this method.
        transaction.setProductSKUUUID("");
    }

    /**
     * Agrees to a refund on the server. The reply follows the same pattern as handleRejectRefund,
     * with one failure text for any refusal.
     */
    private void handleAgreeRefund(Intent intent) {
        int resource = intent.getIntExtra(EXTRA_RESOURCE, 0);
        String orderId = intent.getStringExtra(EXTRA_ORDER_ID);

        String desc = "网络错误";
        boolean success = false;

        if (NetworkUtils.isNetworkAvailable(OrderService.this)) {

            ServiceAgent user = UserManager.getInstance(OrderService.this).getCurrentUser();
            if (user instanceof SyncUserAgent) {
                SyncUserAgent syncUser = (SyncUserAgent) user;

                String token = syncUser.getUserInfo().getToken();
                String bookId = syncUser.getCurrentBookId();

                OrderRequest orderRequest = new OrderRequest();
                success = orderRequest.agreeRefund(token, bookId, resource, orderId);
                if (!success) {
                    desc = "操作失败";
                }
            }
        }

        intent.putExtra(EXTRA_RESULT, success);
        intent.putExtra(EXTRA_DESC, desc);
        LocalBroadcastManager.getInstance(OrderService.this).sendBroadcast(intent);
    }

    /**
     * Pulls back orders from the server and applies each one locally inside a single write
     * bracket.
     */
    private void handleBackManifest(Intent intent) {
        String desc = "网络错误";
        boolean success = false;

        if (NetworkUtils.isNetworkAvailable(OrderService.this)) {
            // Once the network is up, the description is an empty string. From here on, a failure
            // carries no text.
            desc = "";

            ServiceAgent user = UserManager.getInstance(OrderService.this).getCurrentUser();
            if (user instanceof SyncUserAgent) {
                SyncUserAgent syncUser = (SyncUserAgent) user;

                String token = syncUser.getUserInfo().getToken();
                String bookId = syncUser.getCurrentBookId();

                OrderRequest orderRequest = new OrderRequest();
                List<ManifestInfo> manifestList = orderRequest.pullBackOrders(token, bookId);

                // A null or empty list sends the reply here with success false, then returns.
                if (manifestList == null || manifestList.size() <= 0) {
                    intent.putExtra(EXTRA_RESULT, success);
                    intent.putExtra(EXTRA_DESC, desc);
                    LocalBroadcastManager.getInstance(OrderService.this).sendBroadcast(intent);
                    return;
                }

                // beginWrite and endWrite bracket all of the returnThirdParty calls. Because
                // endWrite sits in finally, it still runs if one of those calls throws.
                try {
                    syncUser.beginWrite();

                    ManifestService manifestService = user.getServiceManager().getManifestService();
                    // Success starts true and any nonzero return flips it to false, but the loop
                    // keeps going. For example, returns of 0, 2 and 0 make all three calls and
                    // leave success false.
                    success = true;
                    for (ManifestInfo manifest : manifestList) {
                        int result = manifestService.returnThirdParty(manifest.thirdPartType, manifest.thirdPartOrderId);
                        if (result != 0) {
                            success = false;
                        }
                    }

                } finally {
                    syncUser.endWrite();
                }

                // Observers are notified only when every returnThirdParty call returned 0.
                if (success) {
                    ContentResolver resolver = getContentResolver();
                    resolver.notifyChange(ProviderContract.ManifestUris.getNotifyUri(getPackageName()), null);
                    resolver.notifyChange(ProviderContract.TransactionUris.getNotifyUri(getPackageName()), null);
                    resolver.notifyChange(ProviderContract.TableUsageUris.getNotifyUri(getPackageName()), null);
                }
            }
        }

        intent.putExtra(EXTRA_RESULT, success);
        intent.putExtra(EXTRA_DESC, desc);
        LocalBroadcastManager.getInstance(OrderService.this).sendBroadcast(intent);
    }

    /**
     * Imports completed orders as local shipment manifests. For each order it resolves the
     * contact, maps transactions onto local cuisines, builds fees and a pay method, and submits
     * the manifest.
     */
    private void handleInsertManifest(Intent intent) {
        boolean success = false;
        String message = "";

        if (!NetworkUtils.isNetworkAvailable(OrderService.this)) {
            message = "请检查网络设置";
        } else {
            ServiceAgent user = UserManager.getInstance(OrderService.this).getCurrentUser();
            if (user instanceof SyncUserAgent) {
                SyncUserAgent syncUser = (SyncUserAgent) user;

                String token = syncUser.getUserInfo().getToken();
                String bookId = syncUser.getCurrentBookId();

                OrderRequest orderRequest = new OrderRequest();
                List<OrderManifest> orderManifests = orderRequest.pullCompleteOrders(token, bookId);
                // A null or empty pull sends the reply here with success false, then returns.
                if (orderManifests == null || orderManifests.size() == 0) {
                    intent.putExtra(EXTRA_RESULT, success);
                    intent.putExtra(EXTRA_DESC, message);
                    LocalBroadcastManager.getInstance(OrderService.this).sendBroadcast(intent);
                    return;
                }

                // The cuisine list is loaded once before the loop. A null cursor leaves it empty,
                // so no transaction is matched and each keeps the product fields it arrived with.
                ContentResolver resolver = getContentResolver();

                List<Cuisine> cuisines = new ArrayList<>();
                Cursor cuisineCursor = resolver.query(ProviderContract.ProductUriProvider.getAllCuisinesUri(getPackageName()), null, null, null, null);
                if (cuisineCursor != null) {
                    cuisines = CursorParser.getCuisines(cuisineCursor);
                    cuisineCursor.close();
                }

                // These locals are reassigned on each iteration; nothing carries over from one
                // order to the next.
                String contactName, phone, address, buyerUUID;

                Uri contactUri = ProviderContract.ContactUris.getContentUri(getPackageName());
                // These caches live across the whole loop, so a non-empty pay method is looked up
                // at most once per call.
                String cashPayMethod = "", incomePayMethod = "", disburseMethod = "";

                for (OrderManifest orderManifest : orderManifests) {
                    //1. 设置联系人
                    //获取称呼, 0: 先生, 1: 女士
                    int gender = 0;
                    // The gender comes from a suffix in the consignee name. For example, "张三(先生)"
                    // gives gender 0 and the name "张三", "李四(女士)" gives gender 1 and "李四", and a
                    // name with neither suffix keeps gender 0 and its full text.
                    contactName = orderManifest.manifest.consigneeName;
                    if (contactName.contains("(先生)")) {
                        gender = 0;
                        contactName = contactName.substring(0, contactName.indexOf("(先生)"));
                    } else if (contactName.contains("(女士)")) {
                        gender = 1;
                        contactName = contactName.substring(0, contactName.indexOf("(女士)"));
                    }
                    //获取联系人地址
                    address = orderManifest.manifest.consigneeAddress;
                    //联系人电话
                    phone = orderManifest.manifest.consigneePhone;

                    Contacts contacts = new Contacts();
                    contacts.setName(contactName);
                    contacts.setPhone(phone);
                    contacts.setGender(gender);
                    contacts.setRelationships(new String[]{"客户"});
                    contacts.address = address;
                    // A null URI from insert is only logged. In that case the order gets an empty
                    // buyer UUID instead of failing.
                    Uri uri = resolver.insert(contactUri, ContentValuesConverter.contactsToValues(contacts));
                    //获取contactUUID
                    Log.d("OrderService", contactName + " " + phone + " 联系人添加/更新结果: " + (uri != null));
                    if (uri != null) {
                        // The buyer UUID stored on the manifest is the full string form of the
                        // returned contact URI.
                        buyerUUID = uri.toString();
                        orderManifest.manifest.setBuyerUUID(buyerUUID);
                    } else {
                        orderManifest.manifest.setBuyerUUID("");
                    }


                    //2. 更新订单信息
                    Manifest manifest = orderManifest.manifest;
                    // The order's own resource value picks which bind ID of each cuisine and
                    // product item is compared. It also picks the pay method used below.
                    int resource = orderManifest.resource;
                    // Every transaction is compared with every local cuisine. A cuisine matches
                    // when its takeout bind ID for this resource equals the transaction's product
                    // UUID.
                    for (Manifest.ManifestTransaction transaction : manifest.getManifestTransactions()) {

                        for (Cuisine cuisine : cuisines) {

                            // After a match, applyCuisineToTransaction replaces the product UUID
                            // with the cuisine's own UUID. Later cuisines in this inner loop are
                            // then compared against that new value.
                            if (cuisine.takeout.getBindID(resource).equals(transaction.getProductUUID())) {
                                // For a cuisine whose SKU is hidden, no product item is searched
                                // and the transaction keeps whatever SKU UUIDs it had.
                                if (!cuisine.isSKUHidden) {
                                    for (ProductItem productItem : cuisine.productItems) {
                                        if (productItem.takeout.getBindID(resource).equals(transaction.getProductSKUUUID())) {
                                            // The array has one entry per SKU value of the matched
                                            // product item. The break keeps only the first product
                                            // item whose bind ID matches the transaction's SKU
                                            // UUID.
                                            String[] skuValueArray = new String[productItem.skuValues.length];
                                            for (int i = 0; i < productItem.skuValues.length; i++) {
                                                skuValueArray[i] = productItem.skuValues[i].getSkuValueUUID();
                                            }

                                            transaction.setSkuUUIDs(skuValueArray);
                                            break;
                                        }
                                    }
                                }

                                // This runs after the SKU search on purpose: it clears the SKU
                                // UUID that the search compared against.
                                applyCuisineToTransaction(transaction, cuisine);
                            }
                        }
                    }

                    //3. 向数据库插入数据
                    ManifestEditor manifestEditor = new ManifestEditor(user, Manifest.TYPE_SHIPMENT);
                    // A new editor of shipment type is built for each order. The manifest receives
                    // a fresh id from it, so the pulled id is replaced before submission.
                    manifest.setId(manifestEditor.createManifestId());
                    List<Fee> fees = new ArrayList<>();
                    String boxFeeAccountId = manifestEditor.getBoxFeeAccountUUID();
                    String sendFeeAccountId = manifestEditor.getSendFeeAccountUUID();

                    // Box and delivery fees become Fee entries only when nonzero, using account
                    // UUIDs taken from the editor.
                    if (orderManifest.boxFee != 0) {
                        Fee boxFee = new Fee();
                        boxFee.accountUUID = boxFeeAccountId;
                        boxFee.accountName = "餐盒费";
                        boxFee.amount = orderManifest.boxFee;
                        fees.add(boxFee);
                    }

                    if (orderManifest.sendFee != 0) {
                        Fee sendFee = new Fee();
                        sendFee.accountUUID = sendFeeAccountId;
                        sendFee.accountName = "配送费";
                        sendFee.amount = orderManifest.sendFee;
                        fees.add(sendFee);
                    }

                    // The discount is the gap between the original price and the total, and is
                    // added only when positive. For example, an original price of 30 and a total
                    // of 25 give a discount fee of 5, while equal values add nothing.
                    if (orderManifest.originalPrice - orderManifest.total > 0) {
                        Fee discountFee = new Fee();
                        // This fee uses a fixed account UUID and, unlike the other two fees, sets
                        // no account name.
                        discountFee.accountUUID = "90DDE03F-F1A3-4E19-BD12-1858E8AB7CAC";
                        discountFee.amount = orderManifest.originalPrice - orderManifest.total;
                        fees.add(discountFee);
                    }

                    manifestEditor.setFees(fees);

                    // A payType of 1 selects the cash pay method. Any other payType selects the
                    // income method when resource is 1 and the disburse method otherwise.
                    if (orderManifest.payType == 1) {

                        // The method is fetched only when the cache is empty. If getCashPayMethod
                        // returns an empty string, the lookup repeats for the next cash order.
                        if (TextUtils.isEmpty(cashPayMethod)) {
                            cashPayMethod = manifestEditor.getCashPayMethod();
                        }
                        manifestEditor.setPayMethod(cashPayMethod);

                    } else {
                        if (resource == 1) {
                            if (TextUtils.isEmpty(incomePayMethod)) {
                                incomePayMethod = manifestEditor.getIncomePayMethod();
                            }
                            manifestEditor.setPayMethod(incomePayMethod);

                        } else {
                            if (TextUtils.isEmpty(disburseMethod)) {
                                disburseMethod = manifestEditor.getDisbursePayMethod();
                            }
                            manifestEditor.setPayMethod(disburseMethod);
                        }
                    }

                    // The editor is filled with fees, pay method, manifest and transactions, and
                    // then submitNew stores the new manifest.
                    manifestEditor.setManifest(manifest);
                    manifestEditor.addTransactions(Arrays.asList(manifest.getManifestTransactions()));
                    // A Manifest result counts as stored. A String result is kept as the reply
                    // text, and any other result changes nothing.
                    Object result = manifestEditor.submitNew();
                    if (result instanceof Manifest) {
                        // Success is never reset inside the loop, so one stored order makes the
                        // whole reply succeed even if others failed. The message keeps the last
                        // String any submission returned.
                        success = true;
                    } else if (result instanceof String) {
                        message = (String) result;
                    }
                }

                // Observers are notified once after the loop, and only if at least one order was
                // stored.
                if (success) {
                    resolver.notifyChange(ProviderContract.ManifestUris.getNotifyUri(getPackageName()), null);
                    resolver.notifyChange(ProviderContract.TransactionUris.getNotifyUri(getPackageName()), null);
                    resolver.notifyChange(ProviderContract.TableUsageUris.getNotifyUri(getPackageName()), null);
                }
            } else {
                // For a sync user, message carries only a refusal text of the data core. It also
                // carries text for a missing network or a user that is not a SyncUserAgent.
                message = "请重新登录";
            }
        }

        intent.putExtra(EXTRA_RESULT, success);
        intent.putExtra(EXTRA_DESC, message);
        LocalBroadcastManager.getInstance(OrderService.this).sendBroadcast(intent);
    }

    /**
     * Fetches orders by id from the server and returns them in the reply under EXTRA_ORDER_LIST.
     */
    private void handleQueryOrderById(Intent intent) {
        boolean success = false;
        int resource = intent.getIntExtra(EXTRA_RESOURCE, 0);
        ArrayList<String> orderIdList = intent.getStringArrayListExtra(EXTRA_ORDER_ID);

        if (NetworkUtils.isNetworkAvailable(OrderService.this)) {
            ServiceAgent user = UserManager.getInstance(OrderService.this).getCurrentUser();
            if (user instanceof SyncUserAgent) {
                SyncUserAgent syncUser = (SyncUserAgent) user;

                String token = syncUser.getUserInfo().getToken();
                String bookId = syncUser.getCurrentBookId();

                OrderRequest orderRequest = new OrderRequest();
                List<OrderManifest> manifestList = orderRequest.queryOrdersByIds(token, bookId, resource, orderIdList);
                // Only a null list counts as failure; an empty list is still a success.
                if(manifestList != null){
                    success = true;
                    // The cast requires queryOrdersByIds to return an ArrayList, and the extra
                    // requires OrderManifest to be Parcelable.
                    intent.putParcelableArrayListExtra(EXTRA_ORDER_LIST, (ArrayList<OrderManifest>) manifestList);
                }
            }
        }

        intent.putExtra(EXTRA_RESULT, success);
        LocalBroadcastManager.getInstance(OrderService.this).sendBroadcast(intent);
    }

    /**
     * Pulls completed orders and returns them without storing anything. Unlike
     * handleInsertManifest, an empty but non-null list counts as success here.
     */
    private void handlePullCompleteOrder(Intent intent) {
        boolean success = false;
        if (NetworkUtils.isNetworkAvailable(OrderService.this)) {
            ServiceAgent user = UserManager.getInstance(OrderService.this).getCurrentUser();
            if (user instanceof SyncUserAgent) {
                SyncUserAgent syncUser = (SyncUserAgent) user;

                String token = syncUser.getUserInfo().getToken();
                String bookId = syncUser.getCurrentBookId();

                OrderRequest orderRequest = new OrderRequest();
                List<OrderManifest> manifests = orderRequest.pullCompleteOrders(token, bookId);
                if (manifests != null) {
                    success = true;
                    // The same cast precondition applies: pullCompleteOrders must return an
                    // ArrayList of a Parcelable type.
                    intent.putParcelableArrayListExtra(EXTRA_MANIFEST, (ArrayList<OrderManifest>) manifests);
                }
            }
        }

        intent.putExtra(EXTRA_RESULT, success);
        LocalBroadcastManager.getInstance(OrderService.this).sendBroadcast(intent);
    }

    /**
     * Confirms one order on the server and replies with a boolean and a description.
     */
    private void handleConfirm(Intent intent) {
        boolean success = false;
        String result = "网络错误";

        if (NetworkUtils.isNetworkAvailable(OrderService.this)) {
            ServiceAgent user = UserManager.getInstance(OrderService.this).getCurrentUser();
            if (user instanceof SyncUserAgent) {
                SyncUserAgent syncUser = (SyncUserAgent) user;

                String token = syncUser.getUserInfo().getToken();
                String bookId = syncUser.getCurrentBookId();

                // The order extras are read only after a SyncUserAgent is found. Missing extras
                // become 0 and null and are passed as is.
                int resource = intent.getIntExtra(EXTRA_RESOURCE, 0);
                String orderId = intent.getStringExtra(EXTRA_ORDER_ID);

                OrderRequest orderRequest = new OrderRequest();
                success = orderRequest.confirmOrder(token, bookId, resource, orderId);
                if (!success) {
                    result = "接单失败";
                }
            }

        }

        intent.putExtra(EXTRA_RESULT, success);
        intent.putExtra(EXTRA_DESC, result);
        LocalBroadcastManager.getInstance(OrderService.this).sendBroadcast(intent);
    }

    /**
     * Cancels one order with a reason. Its reply follows the same pattern as handleConfirm, with
     * its own failure text.
     */
    private void handleCancel(Intent intent) {
        boolean success = false;
        String result = "网络错误";

        if (NetworkUtils.isNetworkAvailable(OrderService.this)) {
            ServiceAgent user = UserManager.getInstance(OrderService.this).getCurrentUser();
            if (user instanceof SyncUserAgent) {
                SyncUserAgent syncUser = (SyncUserAgent) user;

                String token = syncUser.getUserInfo().getToken();
                String bookId = syncUser.getCurrentBookId();

                int resource = intent.getIntExtra(EXTRA_RESOURCE, 0);
                String orderId = intent.getStringExtra(EXTRA_ORDER_ID);
                String reason = intent.getStringExtra(EXTRA_REASON);

                OrderRequest orderRequest = new OrderRequest();
                success = orderRequest.cancelOrder(token, bookId, resource, orderId, reason);
                if (!success) {
                    result = "取消失败";
                }
            }

        }

        intent.putExtra(EXTRA_RESULT, success);
        intent.putExtra(EXTRA_DESC, result);
        LocalBroadcastManager.getInstance(OrderService.this).sendBroadcast(intent);
    }

    /**
     * Queries one page of orders by type. On a non-null result the list goes back under
     * EXTRA_MANIFEST.
     */
    private void handleQuery(Intent intent) {
        boolean success = false;
        if (NetworkUtils.isNetworkAvailable(OrderService.this)) {
            int orderType = intent.getIntExtra(EXTRA_ORDER_TYPE, 0);
            int queryLimit = intent.getIntExtra(EXTRA_QUERY_LIMIT, 0);
            int queryOffset = intent.getIntExtra(EXTRA_QUERY_OFFSET, 0);

            ServiceAgent user = UserManager.getInstance(OrderService.this).getCurrentUser();
            if (user instanceof SyncUserAgent) {
                SyncUserAgent syncUser = (SyncUserAgent) user;

                String token = syncUser.getUserInfo().getToken();
                String bookId = syncUser.getCurrentBookId();

                OrderRequest orderRequest = new OrderRequest();
                List<OrderManifest> manifests = orderRequest.queryOrders(token, bookId, orderType, queryLimit, queryOffset);
                if (manifests != null) {
                    // The same ArrayList cast precondition as in handlePullCompleteOrder applies
                    // to queryOrders.
                    intent.putParcelableArrayListExtra(EXTRA_MANIFEST, (ArrayList<OrderManifest>) manifests);
                    success = true;
                }
            }


        }

        intent.putExtra(EXTRA_RESULT, success);
        LocalBroadcastManager.getInstance(OrderService.this).sendBroadcast(intent);
    }

    /**
     * Starts delivery for one order. The reply carries only the boolean from startDelivering, with
     * no description.
     */
    private void handleDelivering(Intent intent) {
        boolean success = false;

        if (NetworkUtils.isNetworkAvailable(OrderService.this)) {
            ServiceAgent user = UserManager.getInstance(OrderService.this).getCurrentUser();
            if (user instanceof SyncUserAgent) {
                SyncUserAgent syncUser = (SyncUserAgent) user;

                String token = syncUser.getUserInfo().getToken();
                String bookId = syncUser.getCurrentBookId();

                int resource = intent.getIntExtra(EXTRA_RESOURCE, 0);
                String orderId = intent.getStringExtra(EXTRA_ORDER_ID);
                String logisticsCodeType = intent.getStringExtra(EXTRA_LOGISTICS_CODE_TYPE);

                OrderRequest orderRequest = new OrderRequest();
                success = orderRequest.startDelivering(token, bookId, resource, orderId, logisticsCodeType);
            }
        }

        intent.putExtra(EXTRA_RESULT, success);
        LocalBroadcastManager.getInstance(OrderService.this).sendBroadcast(intent);
    }

    /**
     * Marks delivery of one order finished. The reply carries only the boolean from
     * finishDelivering.
     */
    private void handleDeliveringFinish(Intent intent) {
        boolean success = false;

        if (NetworkUtils.isNetworkAvailable(OrderService.this)) {
            ServiceAgent user = UserManager.getInstance(OrderService.this).getCurrentUser();
            if (user instanceof SyncUserAgent) {
                SyncUserAgent syncUser = (SyncUserAgent) user;

                String token = syncUser.getUserInfo().getToken();
                String bookId = syncUser.getCurrentBookId();

                int resource = intent.getIntExtra(EXTRA_RESOURCE, 0);
                String orderId = intent.getStringExtra(EXTRA_ORDER_ID);
                String logisticsCodeType = intent.getStringExtra(EXTRA_LOGISTICS_CODE_TYPE);

                OrderRequest orderRequest = new OrderRequest();
                success = orderRequest.finishDelivering(token, bookId, resource, orderId, logisticsCodeType);
            }
        }

        intent.putExtra(EXTRA_RESULT, success);
        LocalBroadcastManager.getInstance(OrderService.this).sendBroadcast(intent);
    }

    /**
     * Cancels delivery for one order. The reply carries only the boolean from cancelDelivering.
     */
    private void handleDeliveringCancel(Intent intent) {
        boolean success = false;

        if (NetworkUtils.isNetworkAvailable(OrderService.this)) {
            ServiceAgent user = UserManager.getInstance(OrderService.this).getCurrentUser();
            if (user instanceof SyncUserAgent) {
                SyncUserAgent syncUser = (SyncUserAgent) user;

                String token = syncUser.getUserInfo().getToken();
                String bookId = syncUser.getCurrentBookId();

                int resource = intent.getIntExtra(EXTRA_RESOURCE, 0);
                String orderId = intent.getStringExtra(EXTRA_ORDER_ID);
                String logisticsCodeType = intent.getStringExtra(EXTRA_LOGISTICS_CODE_TYPE);

                OrderRequest orderRequest = new OrderRequest();
                success = orderRequest.cancelDelivering(token, bookId, resource, orderId, logisticsCodeType);
            }
        }

        intent.putExtra(EXTRA_RESULT, success);
        LocalBroadcastManager.getInstance(OrderService.this).sendBroadcast(intent);
    }

    /**
     * Fetches the count of orders not yet dealt with.
     */
    private void handleGetNotDealWithCount(Intent intent) {
        boolean success = false;
        int notDealWithOrderCount = 0;

        if (NetworkUtils.isNetworkAvailable(OrderService.this)) {
            ServiceAgent user = UserManager.getInstance(OrderService.this).getCurrentUser();
            if (user instanceof SyncUserAgent) {
                SyncUserAgent syncUser = (SyncUserAgent) user;

                String token = syncUser.getUserInfo().getToken();
                String bookId = syncUser.getCurrentBookId();

                OrderRequest orderRequest = new OrderRequest();
                notDealWithOrderCount = orderRequest.getOrderCount(token, bookId);
                // Success is set once a SyncUserAgent is found, whatever getOrderCount returns.
                // Receivers cannot tell a real count of 0 from a failed request by this flag
                // alone.
                success = true;
            }
        }

        intent.putExtra(EXTRA_RESULT, success);
        intent.putExtra(EXTRA_NOT_DEAL_WITH_ORDER_COUNT, notDealWithOrderCount);
        LocalBroadcastManager.getInstance(OrderService.this).sendBroadcast(intent);
    }

}
