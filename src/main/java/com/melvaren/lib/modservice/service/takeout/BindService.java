/*
 * Runs takeout-platform binding work on the IntentService worker thread. Static start methods pack
 * an action and an integer platform resource into an Intent, and onHandleIntent dispatches it to a
 * handler that calls a remote API with the current SyncUserAgent's token and book id. Every
 * handler broadcasts the same Intent back through LocalBroadcastManager with EXTRA_KEY_RESULT,
 * plus a URL or bind list when one was obtained. The sync handler merges the platform's units,
 * categories, SKU type and values, and cuisines into local storage inside one beginWrite/endWrite
 * block, then sends matched cuisines back as on-sale dishes and copies cuisine images through
 * QiniuStorage and ImageManager. Offline devices and current users that are not a SyncUserAgent
 * always get a false result.
 */
package com.melvaren.lib.modservice.service.takeout;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.melvaren.lib.common.strings.FileUtils;
import com.melvaren.lib.common.strings.NetworkUtils;
import com.melvaren.lib.modcore.CategoryService;
import com.melvaren.lib.modcore.ProductService;
import com.melvaren.lib.modcore.SKUService;
import com.melvaren.lib.modcore.ServiceManager;
import com.melvaren.lib.modcore.UnitService;
import com.melvaren.lib.modcore.model.BookInfo;
import com.melvaren.lib.modcore.model.Category;
import com.melvaren.lib.modcore.model.Cuisine;
import com.melvaren.lib.modcore.model.ProductCondition;
import com.melvaren.lib.modcore.model.ProductItem;
import com.melvaren.lib.modcore.model.SKUType;
import com.melvaren.lib.modcore.model.SKUValue;
import com.melvaren.lib.modcore.model.Unit;
import com.melvaren.lib.modcore.utils.BusinessUtils;
import com.melvaren.lib.modservice.parser.DishJsonBuilder;
import com.melvaren.useragent.ImageManager;
import com.melvaren.useragent.ServiceAgent;
import com.melvaren.useragent.SyncUserAgent;
import com.melvaren.useragent.UserManager;
import com.melvaren.useragent.api.QiniuStorage;
import com.melvaren.useragent.order.BookApi;
import com.melvaren.useragent.order.DishApi;
import com.melvaren.useragent.order.TakeoutBindApi;
import com.melvaren.useragent.bean.takeout.TakeSyncBean;
import com.melvaren.useragent.bean.takeout.TakeoutBindBean;
import com.melvaren.useragent.callback.UploadCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 申请和外卖平台绑定。
 */
public class BindService extends IntentService {

    /**
     * Log tag for the sync and image copy messages below.
     */
    private static final String TAG = "BindService";

    /**
     * 操作：查询外卖平台的绑定信息
     */
    public static final String ACTION_QUERY_BIND_INFO = "action.queryTakeoutBindInfo";
    /**
     * 操作：向外卖平台申请商家的绑定信息
     */
    public static final String ACTION_BIND_PLATFORM = "action.bindTakeoutPlatform";

    /**
     * 操作：从外卖平台上取消商家的绑定信息
     */
    public static final String ACTION_UNBIND_PLATFORM = "action.unbindTakeoutPlatform";

    /**
     * 申请绑定后，把外卖平台上的数据同步到本地
     */
    public static final String ACTION_SYNC_AFTER_BIND = "action.syncDataAfterBind";

    /**
     * 外卖平台标识
     */
    public static final String EXTRA_KEY_RESOURCE = "resource";

    /**
     * 绑定流程需要的URL
     */
    public static final String EXTRA_KEY_URL = "extra.url";

    /**
     * 绑定操作的结果，成功或失败
     */
    public static final String EXTRA_KEY_RESULT = "extra.result";

    /**
     * 绑定信息列表
     */
    public static final String EXTRA_KEY_TAKEOUT_BIND = "extra.takeoutBindList";

    /**
     * IntentService needs a no-argument constructor so the system can create the service; the name
     * passed to super labels its worker thread.
     */
    public BindService() {
        super("BindService");
    }

    /**
     * 查询绑定信息请求启动Service
     *
     * @param context context
     */
    public static void startQueryBindInfo(Context context) {
        // The action set here is what onHandleIntent switches on, and it is also the action of the
        // result broadcast, because the handler sends this same Intent back.
        Intent intent = new Intent(context, BindService.class);
        intent.setAction(ACTION_QUERY_BIND_INFO);
        context.startService(intent);
    }

    /**
     * 绑定外卖平台启动Service
     *
     * @param context 上下文
     * @param res     外卖平台标识
     */
    public static void startBindPlatform(Context context, int res) {
        Intent intent = new Intent(context, BindService.class);
        intent.setAction(ACTION_BIND_PLATFORM);
        // handleBindPlatform reads this back with default 0; only the values 1 and 2 lead to a URL
        // request there, and any other value ends with result false.
        intent.putExtra(EXTRA_KEY_RESOURCE, res);
        context.startService(intent);
    }

    /**
     * 启动Service，解绑外卖平台
     *
     * @param context 上下文
     * @param res     外卖平台标识
     */
    public static void startUnbindPlatform(Context context, int res) {
        Intent intent = new Intent(context, BindService.class);
        intent.setAction(ACTION_UNBIND_PLATFORM);
        // handleUnbindPlatform builds a URL only for resource 1, so other values broadcast result
        // false.
        intent.putExtra(EXTRA_KEY_RESOURCE, res);
        context.startService(intent);
    }

    /**
     * 启动Service，同步绑定外卖平台的菜品
     *
     * @param context 上下文
     * @param res     外卖平台标识
     */
    public static void startSyncAfterBind(Context context, int res) {
        Intent intent = new Intent(context, BindService.class);
        intent.setAction(ACTION_SYNC_AFTER_BIND);
        // handleSyncAfterBind passes this value unchanged to syncBind, to the takeout bind id and
        // status setters, and to putOnDishes.
        intent.putExtra(EXTRA_KEY_RESOURCE, res);
        context.startService(intent);
    }

    /**
     * Runs on the single worker thread, one Intent at a time in arrival order, so the handlers of
     * this service never run at the same time as each other.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // Actions are compared case-insensitively. A null or unknown action falls through every
        // branch, and no broadcast is sent.
        final String action = intent.getAction();
        if (ACTION_BIND_PLATFORM.equalsIgnoreCase(action)) {
            handleBindPlatform(intent);
        } else if (ACTION_SYNC_AFTER_BIND.equalsIgnoreCase(action)) {
            handleSyncAfterBind(intent);
        } else if (ACTION_QUERY_BIND_INFO.equalsIgnoreCase(action)) {
            handleQueryBindInfo(intent);
        } else if (ACTION_UNBIND_PLATFORM.equalsIgnoreCase(action)) {
            handleUnbindPlatform(intent);
        }
    }

    /**
     * 处理绑定平台请求
     *
     * @param intent 意图
     */
    private void handleBindPlatform(Intent intent) {
        // The default of 0 matches neither branch below, which leaves url empty.
        int resource = intent.getIntExtra(EXTRA_KEY_RESOURCE, 0);
        // The empty string serves as the failure marker, because result is derived from
        // TextUtils.isEmpty(url) after the block.
        String url = "";
        if (NetworkUtils.isNetworkAvailable(this)) {//无网时外卖模块不可用
            ServiceAgent agent = UserManager.getInstance(this).getCurrentUser();
            if (agent instanceof SyncUserAgent) {
                SyncUserAgent syncUserAgent = (SyncUserAgent) agent;
                String token = syncUserAgent.getUserInfo().getToken();
                String bookId = syncUserAgent.getCurrentBookId();
                TakeoutBindApi api = new TakeoutBindApi();
                // Resource 1 also needs the local BookInfo, because getMtBindUrl takes the book
                // name; a null ServiceManager or BookInfo leaves url empty.
                if (resource == 1) {
                    ServiceManager serviceManager = syncUserAgent.getServiceManager();
                    if (serviceManager != null) {
                        BookInfo bookInfo = serviceManager.getBookInfoService().queryBookInfo();
                        if (bookInfo != null) {
                            url = api.getMtBindUrl(token, bookId, bookInfo.getBookName());
                        }
                    }
                } else if (resource == 2) {
                    url = api.getElmBindUrl(token, bookId);
                }
            }
        }

        // Result is true only when an API returned a non-empty URL; TextUtils.isEmpty also treats
        // a null return as failure.
        boolean result = !TextUtils.isEmpty(url);
        if (result) {
            // EXTRA_KEY_URL is attached only on success, so receivers check EXTRA_KEY_RESULT
            // before reading it.
            intent.putExtra(EXTRA_KEY_URL, url);
        }
        intent.putExtra(EXTRA_KEY_RESULT, result);
        // The request Intent is reused as the reply, so its action and EXTRA_KEY_RESOURCE extra
        // reach the receiver together with the result.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * 处理绑定信息查询请求
     *
     * @param intent 意图
     */
    private void handleQueryBindInfo(Intent intent) {
        boolean res = false;
        if (NetworkUtils.isNetworkAvailable(this)) {//无网时外卖模块不可用
            ServiceAgent agent = UserManager.getInstance(this).getCurrentUser();
            if (agent instanceof SyncUserAgent) {
                SyncUserAgent syncUserAgent = (SyncUserAgent) agent;
                String token = syncUserAgent.getUserInfo().getToken();
                String bookId = syncUserAgent.getCurrentBookId();

                BookApi api = new BookApi();
                // A null list means the query failed. An empty list still counts as success and is
                // attached as an empty EXTRA_KEY_TAKEOUT_BIND.
                ArrayList<TakeoutBindBean> list = api.getBinds(token, bookId);
                if (list != null) {
                    res = true;
                    intent.putParcelableArrayListExtra(EXTRA_KEY_TAKEOUT_BIND, list);
                }
            }
        }
        intent.putExtra(EXTRA_KEY_RESULT, res);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * 处理解除绑定请求
     *
     * @param intent 意图
     */
    private void handleUnbindPlatform(Intent intent) {
        int resource = intent.getIntExtra(EXTRA_KEY_RESOURCE, 0);

        String url = "";
        if (NetworkUtils.isNetworkAvailable(this)) {//无网时外卖模块不可用
            ServiceAgent agent = UserManager.getInstance(this).getCurrentUser();
            if (agent instanceof SyncUserAgent) {
                SyncUserAgent syncUserAgent = (SyncUserAgent) agent;
                String token = syncUserAgent.getUserInfo().getToken();
                String bookId = syncUserAgent.getCurrentBookId();
                TakeoutBindApi api = new TakeoutBindApi();
                // Only resource 1 has an unbind URL; for every other value url stays empty and the
                // broadcast reports failure.
                if (resource == 1) {
                    url = api.getMtUnbindUrl(token, bookId);
                }
            }
        }
        boolean result = !TextUtils.isEmpty(url);
        if (result) {
            intent.putExtra(EXTRA_KEY_URL, url);
        }
        intent.putExtra(EXTRA_KEY_RESULT, result);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * 同步绑定外卖平台的菜品
     *
     * @param intent 意图
     */
    private void handleSyncAfterBind(Intent intent) {
        int resource = intent.getIntExtra(EXTRA_KEY_RESOURCE, 0);

        // Stays false when the device is offline, when the user is not a SyncUserAgent, or when
        // syncBind returns null. It becomes true for an empty cuisine list or for a merge that
        // finishes without an exception.
        boolean success = false;
        if (NetworkUtils.isNetworkAvailable(this)) {//无网时外卖模块不可用
            ServiceAgent agent = UserManager.getInstance(this).getCurrentUser();
            if (agent instanceof SyncUserAgent) {
                SyncUserAgent syncUserAgent = (SyncUserAgent) agent;
                String token = syncUserAgent.getUserInfo().getToken();
                String bookId = syncUserAgent.getCurrentBookId();

                final TakeoutBindApi api = new TakeoutBindApi();
                // A blocking network call on the worker thread. Its unitList, categoryList,
                // skuType, cuisineList and imageMap drive every step below.
                TakeSyncBean syncBean = api.syncBind(token, bookId, resource);
                ///////////////////////////////////////////////////////////////////////////
                // 处理同步下来的数据
                ///////////////////////////////////////////////////////////////////////////
                if (syncBean != null) {//服务器返回数据
                    // Units, categories and SKU data are merged only when there is at least one
                    // cuisine. With none, the handler reports success without touching local data
                    // or uploading images.
                    if (syncBean.cuisineList != null && syncBean.cuisineList.size() != 0) {
                        // Collects the local cuisines that matched a platform cuisine by name.
                        // Newly added cuisines are not put here, so only matched ones are sent to
                        // putOnDishes afterwards.
                        final List<Cuisine> newOnlineCuisineList = new ArrayList<>();//新上架列表
                        //对云端的菜品，一菜一品，对其名称、分类、单位进行匹配，本地没有的都要添加
                        try {
                            // Opens the agent's write section; endWrite in the finally block
                            // closes it whether the merge succeeds or throws.
                            agent.beginWrite();
                            ServiceManager serviceManager = syncUserAgent.getServiceManager();

                            // 处理单位相关开始。
                            UnitService unitService = serviceManager.getUnitService();
                            // Units are matched by exact name. Each platform Unit object is given
                            // either the local UUID or a fresh one, and new cuisines later look
                            // that UUID up again in sysUnits to fill unitUUID.
                            Unit[] buyerUnits = unitService.queryAllUnits();
                            List<Unit> sysUnits = syncBean.unitList;
                            List<Unit> needInsertUnits = new ArrayList<>();
                            for (Unit unit : sysUnits) {
                                boolean exists = false;
                                for (Unit buyerUnit : buyerUnits) {
                                    if (unit.getName().equals(buyerUnit.getName())) {//名称相同，引用本地原来的UUID
                                        exists = true;
                                        // Reusing the local UUID keeps existing records pointing
                                        // at the same unit, rather than creating a second unit
                                        // with the same name.
                                        unit.setUuid(buyerUnit.getUuid());
                                        break;
                                    }
                                }
                                if (!exists) {//本地不存在，则要添加
                                    unit.setUuid(BusinessUtils.generateUUID());
                                    needInsertUnits.add(unit);
                                }
                            }
                            // Only units that are missing locally are inserted, in one batch call.
                            if (needInsertUnits.size() > 0) {//有单位要添加
                                Unit[] insertUnits = needInsertUnits.toArray(new Unit[needInsertUnits.size()]);
                                unitService.insertUnits(insertUnits);
                            }
                            // 处理单位相关结束。

                            // 处理分类相关开始。
                            CategoryService categoryService = serviceManager.getCategoryService();
                            // Categories go through the same name-based merge as units. Matched
                            // categories take the local UUID, unmatched ones get a new UUID and
                            // are inserted together, and the updated sysCategories list later
                            // supplies categoryUUID for new cuisines.
                            Category[] buyerCategories = categoryService.queryAllCategories();
                            List<Category> sysCategories = syncBean.categoryList;
                            List<Category> needInsertCategories = new ArrayList<>();
                            for (Category category : sysCategories) {
                                boolean exists = false;
                                for (Category buyerCategory : buyerCategories) {
                                    if (category.getName().equals(buyerCategory.getName())) {//名称相同，引用本地原来的UUID
                                        exists = true;
                                        category.setUuid(buyerCategory.getUuid());
                                        break;
                                    }
                                }
                                if (!exists) {//本地不存在，则要添加
                                    category.setUuid(BusinessUtils.generateUUID());
                                    needInsertCategories.add(category);
                                }
                            }
                            if (needInsertCategories.size() > 0) {
                                Category[] insertCategories = needInsertCategories.toArray(new Category[needInsertCategories.size()]);
                                categoryService.insertCategories(insertCategories);
                            }
                            // 处理分类相关结束。

                            // 规格种类
                            SKUService skuService = serviceManager.getSkuService();
                            // The platform sends a single SKU type. If a local type has the same
                            // name, its UUID is copied into syncBean.skuType, and the loop does
                            // not stop, so the last local type with that name wins. A match also
                            // lets the insert branch further down skip creating a new type.
                            SKUType[] buyerSkuTypes = skuService.querySkuTypes();
                            boolean sysSyncSkuTypeExists = false;
                            for (SKUType buyerSkuType : buyerSkuTypes) {
                                if (buyerSkuType.getSkuTypeName().equals(syncBean.skuType.getSkuTypeName())) {
                                    //名称相同，引用本地原来的规格种类UUID
                                    syncBean.skuType.setSkuTypeUUID(buyerSkuType.getSkuTypeUUID());
                                    sysSyncSkuTypeExists = true;
                                }
                            }


                            // Groups every local SKU value by its value text, because the same
                            // text can exist under several SKU types. For example, a "large" value
                            // under two types gives a list of two entries for the key "large".
                            Map<String, List<SKUValue>> buyerSkuValueMap = new HashMap<>();
                            SKUValue[] buyerSkuValues = skuService.querySkuValues();
                            if (buyerSkuValues != null) {
                                for (SKUValue value : buyerSkuValues) {
                                    String valueName = value.getSkuValue();
                                    List<SKUValue> valueList = buyerSkuValueMap.get(valueName);
                                    if (valueList == null) {
                                        valueList = new ArrayList<>();
                                        buyerSkuValueMap.put(valueName, valueList);
                                    }
                                    valueList.add(value);
                                }
                            }

                            // 比对菜品
                            ProductService productService = serviceManager.getProductService();
                            List<Cuisine> sysSyncCuisines = syncBean.cuisineList;
                            // 查询本地已有菜品
                            ProductCondition condition = new ProductCondition();
                            // Loads the local cuisines together with their product items, so the
                            // name matching and per-item updates below work on the loaded objects.
                            Cuisine[] buyerCuisines = productService.queryCuisine3(true, true, condition);
                            // 开始一菜一品匹配
                            for (Cuisine sysSyncCuisine : sysSyncCuisines) {
                                boolean exists = false;
                                for (Cuisine buyerCuisine : buyerCuisines) {
                                    // Multi-unit local cuisines are never merged. A platform
                                    // cuisine whose name matches only such cuisines is added as a
                                    // new local cuisine.
                                    if (buyerCuisine.name.equals(sysSyncCuisine.name) && !buyerCuisine.isMultiUnitEnable) {//菜品名称相同，且不为多单位，需合并，引用本地原来的UUID
                                        exists = true;
                                        // 更新本地外卖信息
                                        buyerCuisine.takeout.setBindID(resource, sysSyncCuisine.takeout.getBindID(resource));
                                        // Together with the bind id set above, this copies the
                                        // platform's status for this resource onto the local
                                        // cuisine, linking the two records.
                                        buyerCuisine.takeout.setStatus(resource, sysSyncCuisine.takeout.getStatus(resource));
                                        // 更新云端与本地映射关系。
                                        if (!buyerCuisine.isSKUHidden) {
                                            // Each item gets a newly generated bind id. Its
                                            // productSkuValue is rebuilt by joining its value
                                            // texts with "-": the values "large" and "spicy" give
                                            // "-large-spicy", which substring(1) trims to
                                            // "large-spicy".
                                            for (ProductItem item : buyerCuisine.productItems) {
                                                String bindId = BusinessUtils.generateUUID();
                                                item.takeout.setBindID(resource, bindId);
                                                String SKUValue = "";
                                                for (com.melvaren.lib.modcore.model.SKUValue skuValue : item.skuValues) {
                                                    SKUValue += "-" + skuValue.getSkuValue();
                                                }
                                                item.productSkuValue = SKUValue.substring(1);
                                            }
                                        }
                                        // Saved before the cuisine is queued for putOnDishes, so
                                        // the JSON built later carries the updated bind ids.
                                        productService.updateCuisine2(buyerCuisine);
                                        newOnlineCuisineList.add(buyerCuisine);//新上架列表
                                        // Stops at the first matching local cuisine, so at most
                                        // one local cuisine is merged for each platform cuisine.
                                        break;
                                    }
                                }
                                // An unmatched platform cuisine is inserted as a new local
                                // cuisine. It gets a fresh UUID, and its unit, category and SKU
                                // references are resolved against the UUIDs assigned above.
                                if (!exists) {//本地不存在，要新增
                                    // 为不存在的菜品分配菜品UUID
                                    sysSyncCuisine.uuid = BusinessUtils.generateUUID();
                                    // 为不存在的菜品找到对应的单位UUID
                                    for (Unit unit : sysUnits) {
                                        // The cuisine's unit field holds a unit name. If no entry
                                        // in sysUnits has that name, unitUUID keeps the value it
                                        // was received with.
                                        if (unit.getName().equals(sysSyncCuisine.unit)) {
                                            sysSyncCuisine.unitUUID = unit.getUuid();
                                            break;
                                        }
                                    }

                                    // 为不存在的菜品找到对应的分类UUID
                                    for (Category category : sysCategories) {
                                        // The cuisine's type field is matched against category
                                        // names in the same way.
                                        if (category.getName().equals(sysSyncCuisine.type)) {
                                            sysSyncCuisine.categoryUUID = category.getUuid();
                                            break;
                                        }
                                    }

                                    // 为不存在的菜品生成规格信息
                                    if (!sysSyncCuisine.isSKUHidden) {
                                        // Each new cuisine gets its own SKU UUID, which
                                        // bindSkuValue then links to every chosen SKU value.
                                        sysSyncCuisine.skuUUID = BusinessUtils.generateUUID();
                                        String curSkuTypeUUID = "";
                                        boolean uuidMatched = false;
                                        // Looks for one local SKU type that has a value for the
                                        // productSkuValue of every item. i walks the items and k
                                        // walks the candidate types taken from the first item's
                                        // list; whenever a later item lacks the current type, the
                                        // search restarts at i = 0 with the next candidate.
                                        // Example: the items are "large" and "small", the map has
                                        // "large" under types T1 and T2, and "small" only under
                                        // T2. k=0 picks T1, "small" fails and the search restarts;
                                        // k=1 picks T2, "small" matches, and i reaches 2 with
                                        // uuidMatched true and curSkuTypeUUID set to T2.
                                        for (int i = 0, k = 0; i < sysSyncCuisine.productItems.length; ) {
                                            List<SKUValue> skuValueList = buyerSkuValueMap.get(sysSyncCuisine.productItems[i].productSkuValue);
                                            // 在本地的规格值库中查找该规格值。
                                            if (skuValueList != null && skuValueList.size() >= 1) {
                                                if (i == 0) {//取第一个规格值的一个候选规格种类UUID，后面的规格值都要能匹配到同一种类
                                                    // Once every candidate type of the first item has
                                                    // been tried, the search gives up with uuidMatched
                                                    // false.
                                                    if (k < skuValueList.size()) {
                                                        curSkuTypeUUID = skuValueList.get(k).getSkuTypeUUID();
                                                        k++;
                                                        i++;
                                                        continue;
                                                    } else {
                                                        uuidMatched = false;
                                                        break;
                                                    }
                                                } else {
                                                    boolean valueMatchedForCurUUID = false;
                                                    for (SKUValue skuValue : skuValueList) {
                                                        if (curSkuTypeUUID.equals(skuValue.getSkuTypeUUID())) {//找到一个匹配的UUID，可以继续往后面找。
                                                            valueMatchedForCurUUID = true;
                                                            i++;
                                                            break;
                                                        }
                                                    }
                                                    uuidMatched = valueMatchedForCurUUID;
                                                    // Resetting i to 0 without touching k makes the next
                                                    // pass start again from the first item, using the
                                                    // next candidate type.
                                                    if (!valueMatchedForCurUUID) {//换个UUID再找
                                                        i = 0;
                                                        curSkuTypeUUID = "";
                                                        continue;
                                                    }
                                                }
                                            } else {
                                                // A value text with no local entry ends the search
                                                // with uuidMatched false, which sends this cuisine
                                                // to the insert branch.
                                                uuidMatched = false;
                                                curSkuTypeUUID = "";
                                                break;
                                            }
                                        }

                                        // 看是否所有规格的SKUValue都有UUID匹配上
                                        if (uuidMatched) {//所有规格属性值，都能找到对应原有的规格值
                                            // In this branch every item's value text is known to
                                            // exist under curSkuTypeUUID, so only bind records are
                                            // written and no new SKU rows are created.
                                            for (ProductItem item : sysSyncCuisine.productItems) {
                                                item.goodsUUID = sysSyncCuisine.uuid;
                                                SKUValue skuValue = null;
                                                for (SKUValue buyerSKUValue : buyerSkuValueMap.get(item.productSkuValue)) {
                                                    if (curSkuTypeUUID.equals(buyerSKUValue.getSkuTypeUUID())) {//规格名称UUID相同，为同一种类的规格值。
                                                        skuValue = buyerSKUValue;
                                                        break;
                                                    }
                                                }
                                                if (skuValue != null) {
                                                    skuService.bindSkuValue(sysSyncCuisine.skuUUID, skuValue.getSkuValueUUID());
                                                    item.skuUUIDs = new String[]{skuValue.getSkuValueUUID()};
                                                }
                                            }
                                        } else {// 云端和本地的各个规格属性对应不上，直接新增。
                                            // Items are bound to values of syncBean.skuType. A
                                            // local value with that type and text is reused when
                                            // one exists; otherwise the type and the missing
                                            // values are created.
                                            for (ProductItem item : sysSyncCuisine.productItems) {
                                                item.goodsUUID = sysSyncCuisine.uuid;
                                                // insertSkuType returning 0 sets
                                                // sysSyncSkuTypeExists, so later items and later
                                                // cuisines reuse the same type UUID. A non-zero
                                                // return leaves the flag false, and the next item
                                                // tries again with another new UUID.
                                                if (!sysSyncSkuTypeExists) {// 规格种类不存在，需要新增种类。
                                                    syncBean.skuType.setSkuTypeUUID(BusinessUtils.generateUUID());
                                                    //成功后，后面其他属性值直接引用，不用再新增
                                                    sysSyncSkuTypeExists = skuService.insertSkuType(syncBean.skuType) == 0;
                                                }
                                                SKUValue skuValue = new SKUValue(syncBean.skuType.getSkuTypeUUID(), item.productSkuValue);
                                                List<SKUValue> skuValueList = buyerSkuValueMap.get(item.productSkuValue);
                                                boolean valueExists = false;
                                                if (skuValueList != null) {
                                                    for (SKUValue buyerSKUValue : skuValueList) {
                                                        if (skuValue.getSkuTypeUUID().equals(buyerSKUValue.getSkuTypeUUID())) {//规格种类相同，引用本地原来的UUID
                                                            skuValue.setSkuValueUUID(buyerSKUValue.getSkuValueUUID());
                                                            valueExists = true;
                                                            break;
                                                        }
                                                    }
                                                }
                                                // A value created here is also added to
                                                // buyerSkuValueMap, so later items and cuisines in
                                                // the same sync find and reuse it instead of
                                                // inserting it again.
                                                if (!valueExists) {//没有找到同样的属性，需要新增属性
                                                    skuValue.setSkuValueUUID(BusinessUtils.generateUUID());
                                                    skuService.insertSkuValue(skuValue);
                                                    if (skuValueList == null) {//找不到规格值列表，新增一个
                                                        skuValueList = new ArrayList<>();
                                                        buyerSkuValueMap.put(item.productSkuValue, skuValueList);
                                                    }
                                                    skuValueList.add(skuValue);
                                                }
                                                skuService.bindSkuValue(sysSyncCuisine.skuUUID, skuValue.getSkuValueUUID());
                                                item.skuUUIDs = new String[]{skuValue.getSkuValueUUID()};
                                            }
                                        }
                                    }
                                    // Inserted only after its item goodsUUIDs and SKU bindings
                                    // have been set.
                                    productService.addCuisine2(sysSyncCuisine);
                                }
                            }
                            // Reached only when no step inside the try threw. Any exception skips
                            // the remaining cuisines and reports false.
                            success = true;
                        } catch (Exception e) {
                            success = false;
                            Log.d(TAG, "");
                        } finally {
                            // Always closes the write section opened by beginWrite, including
                            // after an exception.
                            agent.endWrite();
                        }
                        ///////////////////////////////////////////////////////////////////////////
                        // 同步新上架的菜品到云端
                        ///////////////////////////////////////////////////////////////////////////
                        if (newOnlineCuisineList.size() > 0) {
                            // Runs after endWrite whatever the merge outcome, sending the matched
                            // cuisines as JSON for this resource. The putOnDishes result is not
                            // checked, and neither it nor the image copy that follows changes
                            // success.
                            String jsonData = DishJsonBuilder.buildDishJson(this, resource, newOnlineCuisineList, null);
                            DishApi dishApi = new DishApi();
                            dishApi.putOnDishes(token, bookId, resource, jsonData);
                        }
                        ///////////////////////////////////////////////////////////////////////////
                        // 处理图片上传
                        ///////////////////////////////////////////////////////////////////////////
                        uploadCuisineImages(syncBean);
                    } else {//如果是空，不用和本地的菜品比对，不用操作。
                        success = true;
                    }
                }
            }
        }
        // Placed after all branches, so a broadcast is sent on every path, including the offline
        // case and a null sync response.
        intent.putExtra(EXTRA_KEY_RESULT, success);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * 下载云端菜品图片，再上传到七牛。
     *
     * @param bean 同步时服务器返回的数据
     */
    private void uploadCuisineImages(TakeSyncBean bean) {
        // Copies each cuisine image from its platform download address into local pictures
        // storage, then uploads it through ImageManager under the cuisine's image name. Failures
        // are only logged.
        if (bean.imageMap == null || bean.imageMap.isEmpty()) {//云端无图片数据，不需操作
            return;
        }

        Map<String, String> imageKeyMap = new HashMap<>();//key为图片下载地址，value为图片名称
        // Inverts the map to download address → image name. When two cuisines share an address,
        // only one name survives, depending on HashMap iteration order.
        for (Map.Entry<Cuisine, String> entry: bean.imageMap.entrySet()) {
            String imgName = entry.getKey().getImageName();
            imageKeyMap.put(entry.getValue(), imgName);
        }

        if (imageKeyMap.isEmpty()) {//云端无图片数据，不需操作
            return;
        }

        Map<String, File> imageFiles = new HashMap<>();
        QiniuStorage qiniuStorage = new QiniuStorage();
        for (Map.Entry<String, String> item : imageKeyMap.entrySet()) {//下载图片到本地
            String qiNiuImagePath = item.getKey();
            String localKey = item.getValue();
            // The file is named after the cuisine's image name, inside the public pictures
            // directory returned by FileUtils.
            File localPath = new File(FileUtils.getPublicDirectory("", Environment.DIRECTORY_PICTURES), localKey);
            boolean downloadRes = qiniuStorage.downloadFile(localPath.getAbsolutePath(), qiNiuImagePath);
            Log.d(TAG, "downloadImageAndUploadToQiNiu: downloadRes = " + downloadRes);
            // Only files whose download reported success go on to upload. The map is keyed by
            // image name, which later becomes the upload key.
            if (downloadRes) {
                imageFiles.put(localKey, localPath);//将图片文件路径添加到列表中。
            }
        }
        if (imageFiles.isEmpty()) {//下载失败，什么也不用再做
            return;
        }


        // A null ImageManager does not stop the loop; each file then only logs a message and is
        // skipped.
        ImageManager imageManager = ImageManager.create(this);
        for (Map.Entry<String, File> item : imageFiles.entrySet()) {//上传图片到云端
            final String imageKey = item.getKey();
            File imageFile = item.getValue();
            if (imageManager != null) {
                // The image name is passed as the upload key. The callback only logs the outcome
                // and returns it, so upload failures never affect the success flag.
                imageManager.uploadImageFile("", imageFile, new UploadCallback() {
                    @Override
                    public boolean onUploadFinished(boolean b, String msg) {
                        Log.d(TAG, "onUploadFinished: 图片 " + msg + " 上传到七牛的结果 : " + b);
                        return b;
                    }
                }, imageKey);
            } else {
                Log.d(TAG, "downloadImageAndUploadToQiNiu: ImageManager为空");
            }

        }
    }
}
