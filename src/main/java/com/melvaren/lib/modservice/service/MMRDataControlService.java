/*
 * Runs warehouse and member-config operations on a background worker as an IntentService. Each
 * started intent is dispatched by its action to one handler. The handler talks to the remote
 * control service through ControlRequest, mirrors the outcome into the local warehouse store, and
 * then rebroadcasts the same intent locally with a result flag and a description added. Warehouse
 * handlers require network and a logged-in SyncUserAgent, and they wrap local store changes in the
 * agent's beginWrite/endWrite section. The server is changed before local data, so a rejected
 * server call leaves the local store as it was. Status 0 means enabled and 1 means disabled
 * throughout.
 */
package com.melvaren.lib.modservice.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import com.melvaren.lib.common.strings.NetworkUtils;
import com.melvaren.lib.modcore.ServiceManager;
import com.melvaren.lib.modcore.WarehouseService;
import com.melvaren.lib.modcore.model.UserInfo;
import com.melvaren.lib.modcore.model.Warehouse;
import com.melvaren.lib.modcore.utils.BusinessUtils;
import com.melvaren.lib.modservice.parser.ServicePreferences;
import com.melvaren.lib.modservice.provider.ProviderContract;
import com.melvaren.useragent.ServiceAgent;
import com.melvaren.useragent.SyncUserAgent;
import com.melvaren.useragent.UserManager;
import com.melvaren.useragent.api.ControlRequest;
import com.melvaren.useragent.bean.MMRMemberConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * IntentService processes one intent at a time on its worker thread, so the handlers can block on
 * network requests. Results come back only as local broadcasts that carry the incoming action, so
 * receivers filter on the same action strings that onHandleIntent checks.
 */
public class MMRDataControlService extends IntentService {

    /**
     * 触发获取会员配置
     *
     * @param needRequestServerAgain 是否强制从服务端获取
     */
    public static void requestMemberConfig(Context context, boolean needRequestServerAgain) {
        // The action string must match the branch in onHandleIntent, and handleMemberConfig reads
        // this boolean back with false as its default.
        Intent intent = new Intent(context, MMRDataControlService.class);
        intent.setAction("action.getMMRMemberConfig");
        intent.putExtra("extra.needRequestServerAgain", needRequestServerAgain);
        context.startService(intent);
    }

    /**
     * The name passed to the superclass becomes the name of the worker thread.
     */
    public MMRDataControlService() {
        super("MMRDataControlService");
    }

    /**
     * Serves the member config from the per-user cache while it is still valid, and otherwise
     * fetches it with the user's token. For example, if a cached endTime is later than now and no
     * refresh is forced, the cached copy is attached and no request is made. The result starts as
     * true and turns false only when no SyncUserAgent is logged in or the fetch returns null.
     */
    private void handleMemberConfig(Intent intent) {
        boolean result = true;
        String resultDesc = "";
        ServiceAgent serviceAgent = UserManager.getInstance(MMRDataControlService.this).getCurrentUser();
        if (serviceAgent instanceof SyncUserAgent) {
            UserInfo userInfo = ((SyncUserAgent) serviceAgent).getUserInfo();
            MMRMemberConfig memberConfig = ServicePreferences.getMemberConfig(MMRDataControlService.this,
                    userInfo.getUserId());
            boolean needRequestAgain = intent.getBooleanExtra("extra.needRequestServerAgain", false);
            // endTime is compared with currentTimeMillis, so it is an epoch-millisecond expiry,
            // and a time equal to endTime already counts as expired. A forced refresh skips the
            // cache even when it is still valid.
            if (memberConfig != null && !needRequestAgain &&
                    System.currentTimeMillis() < memberConfig.endTime) {
                // 配置有效直接返回
                intent.putExtra("extra.memberconfig", memberConfig);
            } else {
                ControlRequest controlRequest = new ControlRequest();
                MMRMemberConfig newMemberConfig = controlRequest.getMemberConfig(userInfo.getToken());
                if (newMemberConfig != null) {
                    intent.putExtra("extra.memberconfig", newMemberConfig);
                    // The cache is written only after a non-null fetch, so a failed request keeps
                    // the previously cached config in preferences.
                    ServicePreferences.saveMemberConfig(this, userInfo.getUserId(), newMemberConfig);
                } else {
                    result = false;
                    resultDesc = "未获取到会员信息";
                }
            }
        } else {
            result = false;
            resultDesc = "请先登录示例账号";
        }
        intent.putExtra("extra.result", result);
        intent.putExtra("extra.resultDesc", resultDesc);
        // The broadcast reuses the incoming intent, so it keeps the getMMRMemberConfig action
        // alongside the added extras.
        LocalBroadcastManager.getInstance(MMRDataControlService.this).sendBroadcast(intent);
    }

    /**
     * Chooses the server call by whether the server already lists the warehouse. A known ID is
     * enabled or disabled, and an unknown one is added with status 0 when enabling or 1 when
     * disabling. The local status is written only when the server answers with code 0.
     */
    private void changeWarehouseStatus(Intent intent, boolean isEnable) {
        boolean result = false;
        String resultDesc = "";
        if (NetworkUtils.isNetworkAvailable(this)) {
            Warehouse warehouse = intent.getParcelableExtra("extra.warehouse");
            ServiceAgent serviceAgent = UserManager.getInstance(MMRDataControlService.this).getCurrentUser();
            if (serviceAgent instanceof SyncUserAgent) {
                SyncUserAgent syncUserAgent = (SyncUserAgent) serviceAgent;
                String token = syncUserAgent.getUserInfo().getToken();
                String bookId = syncUserAgent.getCurrentBookId();
                ControlRequest controlRequest = new ControlRequest();
                int infoCode = -1;
                // Fetches the server's current warehouse list for the current book; a null list
                // means the fetch failed and no change is attempted.
                List<Warehouse> warehouseList = controlRequest.getControlList(token, bookId, 0);
                if (warehouseList != null) {
                    boolean isContain = false;
                    for (Warehouse temp : warehouseList) {
                        if (warehouse.warehouseID == temp.warehouseID) {
                            isContain = true;
                        }
                    }
                    // A warehouse unknown to the server is added with the requested status
                    // instead of being enabled or disabled.
                    if (isContain) {
                        if (isEnable) {
                            infoCode = controlRequest.enableControl(token, bookId, 0,
                                    String.valueOf(warehouse.warehouseID));
                        } else {
                            infoCode = controlRequest.disableControl(token, bookId, 0,
                                    String.valueOf(warehouse.warehouseID));
                        }

                    } else {
                        infoCode = controlRequest.addControl(token, bookId, 0,
                                String.valueOf(warehouse.warehouseID), isEnable ? 0 : 1);
                    }
                    // Code 0 is success and code 1 means the warehouse limit was reached. Any
                    // other code, including a code from any of the three calls, is reported as a
                    // generic failure.
                    if (infoCode == 0) {
                        try {
                            serviceAgent.beginWrite();
                            ServiceManager serviceManager = serviceAgent.getServiceManager();
                            WarehouseService warehouseService = serviceManager.getWarehouseService();
                            // Uses the same 0/1 encoding that was sent to addControl, so local and
                            // server status agree after success.
                            warehouse.warehouseStatus = isEnable ? 0 : 1;
                            // updateWarehouse returning 0 counts as success; any other value
                            // reports a failed local update even though the server already
                            // changed.
                            result = warehouseService.updateWarehouse(warehouse) == 0;
                            if (!result) {
                                resultDesc = "仓库状态修改失败";
                            }
                        } finally {
                            // endWrite runs in finally, so the write section is closed even if the
                            // store call throws.
                            serviceAgent.endWrite();
                        }
                    } else if (infoCode == 1){
                        resultDesc = "仓库数量超过限制";
                    }else {
                        resultDesc = "仓库状态修改失败";
                    }
                } else {
                    resultDesc = "无法获取仓库列表，修改失败";
                }
            } else {
                resultDesc = "请先登录示例账号";
            }
        } else {
            resultDesc = "请打开网络";
        }
        // Observers of the warehouse URI are notified on every path, including no network and
        // failed requests, not only after a successful update.
        Context context = getApplicationContext();
        Uri warehouseUri = ProviderContract.ProviderUris.buildUri(context.getPackageName());
        getContentResolver().notifyChange(warehouseUri, null);
        intent.putExtra("extra.result", result);
        intent.putExtra("extra.resultDesc", resultDesc);
        LocalBroadcastManager.getInstance(MMRDataControlService.this).sendBroadcast(intent);
    }

    /**
     * Gives the incoming warehouse a fresh ID, registers it on the server with the requested
     * status (enabled by default), and then saves it locally. If the local save fails, the server
     * entry is deleted again.
     */
    private void createWarehouse(Intent intent) {
        boolean result = false;
        String resultDesc = "";
        if (NetworkUtils.isNetworkAvailable(this)) {
            Warehouse warehouse = intent.getParcelableExtra("extra.warehouse");
            boolean isEnable = intent.getBooleanExtra("extra.warehouseEnable", true);
            long warehouseId = BusinessUtils.generateID();
            // The ID is set on the warehouse before any call, so the server entry and the local
            // row share the same ID.
            warehouse.warehouseID = warehouseId;
            ServiceAgent serviceAgent = UserManager.getInstance(MMRDataControlService.this).getCurrentUser();
            if (serviceAgent instanceof SyncUserAgent) {
                SyncUserAgent syncUserAgent = (SyncUserAgent) serviceAgent;
                String token = syncUserAgent.getUserInfo().getToken();
                String bookId = syncUserAgent.getCurrentBookId();
                ControlRequest controlRequest = new ControlRequest();
                int status = isEnable ? 0 : 1;
                int infoCode = controlRequest.addControl(token, bookId, 0, String.valueOf
                        (warehouseId), status);
                if (infoCode == 0) {
                    try {
                        serviceAgent.beginWrite();
                        ServiceManager serviceManager = serviceAgent.getServiceManager();
                        WarehouseService warehouseService = serviceManager.getWarehouseService();
                        long saveResult = warehouseService.addWarehouse(warehouse);
                        // addWarehouse returning 0 counts as success; only then are URI observers
                        // notified.
                        if (saveResult == 0) {
                            Context context = getApplicationContext();
                            Uri warehouseUri = ProviderContract.ProviderUris.buildUri(context.getPackageName());
                            getContentResolver().notifyChange(warehouseUri, null);
                            result = true;
                            resultDesc = "";
                        } else {
                            resultDesc = "仓库保存失败";
                            // Removes the server entry just added so the server does not keep a
                            // warehouse missing locally; the deleteControl result is not checked.
                            controlRequest.deleteControl(token, bookId, 0, String.valueOf
                                    (warehouseId));
                        }
                    } finally {
                        serviceAgent.endWrite();
                    }
                } else if (infoCode == 1){
                    resultDesc = "仓库数量超过限制";
                }else{
                    resultDesc = "仓库创建失败";
                }
            } else {
                resultDesc = "请先登录示例账号";
            }
        } else {
            resultDesc = "请打开网络";
        }
        intent.putExtra("extra.result", result);
        intent.putExtra("extra.resultDesc", resultDesc);
        LocalBroadcastManager.getInstance(MMRDataControlService.this).sendBroadcast(intent);
    }

    /**
     * Deletes a warehouse by ID, first on the server and then locally. It does so only when the
     * local store reports the warehouse can be deleted, and that check fails for a warehouse that
     * still holds stock.
     */
    private void deleteWarehouse(Intent intent) {
        boolean result = false;
        String resultDesc = "";
        if (NetworkUtils.isNetworkAvailable(this)) {
            // 0 is the default when the extra is absent, and that value is rejected by the next
            // check.
            long warehouseId = intent.getLongExtra("extra.warehouseId", 0L);
            if (warehouseId != 0) {
                ServiceAgent serviceAgent = UserManager.getInstance(MMRDataControlService.this).getCurrentUser();
                if (serviceAgent instanceof SyncUserAgent) {
                    SyncUserAgent syncUserAgent = (SyncUserAgent) serviceAgent;
                    ServiceManager serviceManager = serviceAgent.getServiceManager();
                    try {
                        WarehouseService warehouseService = serviceManager.getWarehouseService();
                        // The write section is entered before canDeleteWarehouse, so the check,
                        // the server delete and the local delete all run while it is held.
                        serviceAgent.beginWrite();
                        if (warehouseService.canDeleteWarehouse(warehouseId)) {
                            String token = syncUserAgent.getUserInfo().getToken();
                            String bookId = syncUserAgent.getCurrentBookId();
                            ControlRequest controlRequest = new ControlRequest();
                            // Here deleteControl returns a boolean, unlike the int codes returned
                            // by addControl and enableControl.
                            result = controlRequest.deleteControl(token, bookId, 0,
                                    String.valueOf(warehouseId));
                            if (result) {
                                // deleteWarehouse returning 0 counts as success. A non-zero value
                                // reports failure after the server entry has already been removed.
                                int deleteResult = warehouseService.deleteWarehouse(warehouseId);
                                result = deleteResult == 0;
                                if (result) {
                                    Context context = getApplicationContext();
                                    Uri warehouseUri = ProviderContract.ProviderUris.buildUri(context.getPackageName());
                                    getContentResolver().notifyChange(warehouseUri, null);
                                    resultDesc = "";
                                } else {
                                    resultDesc = "仓库删除失败";
                                }
                            } else {
                                resultDesc = "仓库删除失败";
                            }
                        } else {
                            resultDesc = "无法删除有库存的仓库";
                        }
                    } finally {
                        serviceAgent.endWrite();
                    }
                } else {
                    resultDesc = "请先登录示例账号";
                }
            } else {
                resultDesc = "无法删除此仓库";
            }
        } else {
            resultDesc = "请打开网络";
        }
        intent.putExtra("extra.result", result);
        intent.putExtra("extra.resultDesc", resultDesc);
        LocalBroadcastManager.getInstance(MMRDataControlService.this).sendBroadcast(intent);
    }

    /**
     * Makes local statuses follow the server list and registers local warehouses the server does
     * not know. Warehouses that exist only on the server are not added locally. result starts true
     * once the list is fetched and is combined with every later step, so one failure makes the
     * whole sync report failure.
     */
    private void syncWarehouses(Intent intent) {
        boolean result = false;
        String resultDesc = "";
        // Stays empty when there is no network or no login, and is still put into the broadcast as
        // the empty string.
        String bookId = "";
        if (NetworkUtils.isNetworkAvailable(this)) {
            ServiceAgent serviceAgent = UserManager.getInstance(MMRDataControlService.this).getCurrentUser();
            if (serviceAgent instanceof SyncUserAgent) {
                SyncUserAgent syncUserAgent = (SyncUserAgent) serviceAgent;
                // Starts empty rather than null. If the network drops between the two checks, the
                // list stays empty, every local warehouse looks missing from the server, and the
                // offline branch in the loop ends the sync with failure.
                List<Warehouse> controlWarehouseList = new ArrayList<>();
                ControlRequest controlRequest = new ControlRequest();
                String token = syncUserAgent.getUserInfo().getToken();
                bookId = syncUserAgent.getCurrentBookId();
                if (NetworkUtils.isNetworkAvailable(this)) {
                    controlWarehouseList = controlRequest.getControlList(token, bookId, 0);
                }
                if (controlWarehouseList != null) {
                    result = true;
                    try {
                        serviceAgent.beginWrite();
                        ServiceManager serviceManager = serviceAgent.getServiceManager();
                        WarehouseService warehouseService = serviceManager.getWarehouseService();
                        Warehouse[] warehouseLibrary = warehouseService.getAllWarehouses();
                        // Example: local warehouse 5 with status 0, listed on the server with
                        // status 1, is set to 1 and updated locally. Local warehouse 7, absent
                        // from the server, is sent with status 0. If that call answers 1,
                        // warehouse 7 is saved locally with status 1.
                        for (Warehouse warehouse : warehouseLibrary) {
                            if (warehouse.warehouseID == 0) {
                                // ID 为 0 的仓库不参与同步
                                continue;
                            }
                            boolean isContain = false;
                            for (Warehouse temp : controlWarehouseList) {
                                if (warehouse.warehouseID == temp.warehouseID) {
                                    isContain = true;
                                    if (warehouse.warehouseStatus != temp.warehouseStatus) {
                                        warehouse.warehouseStatus = temp.warehouseStatus;
                                        // result stays false once any warehouse update fails.
                                        result &= warehouseService.updateWarehouse(warehouse) == 0;
                                    }
                                }
                            }
                            // A local warehouse missing from the server list is registered now.
                            // Code 1 (over the limit) leaves it registered but marks it disabled
                            // locally (status 1), code 0 counts as success, and any other code as
                            // failure.
                            if (!isContain && NetworkUtils.isNetworkAvailable(this)) {
                                // The local status is sent, so for a newly registered warehouse
                                // the server takes the local value.
                                int infoCode = controlRequest.addControl(token, bookId, 0,
                                        String.valueOf(warehouse.warehouseID), warehouse.warehouseStatus);
                                if (infoCode == 1) {
                                    warehouse.warehouseStatus = 1;
                                    result &= warehouseService.updateWarehouse(warehouse) == 0;
                                } else if(infoCode != 0) {
                                    result = false;
                                }
                            } else if (!isContain && !NetworkUtils.isNetworkAvailable(this)) {
                                // break stops the loop, so any remaining local warehouses are
                                // neither compared nor registered.
                                result = false;
                                break;
                            }
                        }
                        // The failure description is set only after the loop, so every failure
                        // inside it shares one message.
                        resultDesc = result ? "" : "同步仓库信息失败";
                    } finally {
                        serviceAgent.endWrite();
                    }
                } else {
                    resultDesc = "获取仓库信息失败";
                }
            } else {
                resultDesc = "请先登录示例账号";
            }
        } else {
            resultDesc = "请打开网络";
        }
        intent.putExtra("extra.result", result);
        intent.putExtra("extra.resultDesc", resultDesc);
        // Lets receivers tell which book the result belongs to.
        intent.putExtra("extra.bookId", bookId);
        LocalBroadcastManager.getInstance(MMRDataControlService.this).sendBroadcast(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // An unknown or null action matches no branch, so the intent is dropped and nothing is
        // broadcast.
        String action = intent.getAction();
        if ("action.newWarehouse".equals(action)) {
            createWarehouse(intent);
        } else if ("action.deleteWarehouse".equals(action)) {
            deleteWarehouse(intent);
        } else if ("action.getAndUpdateWarehouse".equals(action)) {
            // 同步仓库信息
            syncWarehouses(intent);
        } else if ("action.enableWarehouse".equals(action)) {
            changeWarehouseStatus(intent, true);
        } else if ("action.disableWarehouse".equals(action)) {
            changeWarehouseStatus(intent, false);
        } else if ("action.getMMRMemberConfig".equals(action)) {
            handleMemberConfig(intent);
        }
    }

}
