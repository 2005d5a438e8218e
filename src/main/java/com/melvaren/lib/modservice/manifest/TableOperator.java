/*
 * Runs dining-table operations against the local TableUsageService, and every method holds the
 * host's write lock, releasing it in a finally block. Each status method returns "" on success or
 * a Chinese failure message. releaseTable first cancels a linked order remotely, and openTable
 * fills in a missing operator from the current member. buildSwapIntent performs the same switch as
 * swapTable and packs the outcome, the table names and optionally the order's manifest into Intent
 * extras. CashierPrinter overrides releaseTable and openTable to send them to the cashier device
 * instead.
 */
package com.melvaren.lib.modservice.manifest;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.melvaren.lib.common.strings.StringUtils;
import com.melvaren.lib.modcore.DiningTableService;
import com.melvaren.lib.modcore.ManifestService;
import com.melvaren.lib.modcore.SKUService;
import com.melvaren.lib.modcore.ServiceManager;
import com.melvaren.lib.modcore.TableUsageService;
import com.melvaren.lib.modcore.model.BookMember;
import com.melvaren.lib.modcore.model.DiningTable;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.TableUsage;
import com.melvaren.useragent.ServiceAgent;
import com.melvaren.useragent.SyncUserAgent;
import com.melvaren.useragent.api.SmallShopRequest;

/**
 * Description: 餐桌处理
 */

public class TableOperator {

    /**
     * Supplies the lock, the ServiceManager and, for some operations, the SyncUserAgent identity;
     * subclasses use it directly.
     */
    protected ServiceAgent host;

    public TableOperator(@NonNull ServiceAgent host) {
        this.host = host;
    }

    public String swapTable(long currTableID, long targetTableID) {
        String result = "换桌失败";
        host.beginWrite();
        try {
            ServiceManager serviceManager = host.getServiceManager();
            TableUsageService tableUsageService = serviceManager.getTableUsageService();
            // switchTable returning 0 is the only case that clears the default failure message.
            int swapResult = tableUsageService.switchTable(currTableID, targetTableID);
            if(swapResult == 0) {
                result = "";
            }
        } finally {
            host.endWrite();
        }
        return result;
    }

    public String releaseTable(long tableId, String manifestId) {
        String result = "餐桌解锁失败";
        try {
            host.beginWrite();
            ServiceManager serviceManager = host.getServiceManager();
            TableUsageService tableUsageService = serviceManager.getTableUsageService();
            // A manifest id means an order exists, so the host must be a SyncUserAgent here; the
            // order is cancelled remotely with the reason "撤台".
            if(StringUtils.isNotEmpty(manifestId)) {
                SyncUserAgent sessionClient = (SyncUserAgent) host;
                String token = sessionClient.getUserInfo().getToken();
                SmallShopRequest smallShopRequest = new SmallShopRequest();
                String res = smallShopRequest.cancelOrder(token, manifestId, "撤台");
                // A non-empty reply is an error text returned at once; the table usage is kept,
                // while the finally block still releases the lock.
                if(StringUtils.isNotEmpty(res)) {
                    return res;
                }
            }
            int result1 = tableUsageService.removeTableUsage(tableId);
            if(result1 == 0) {
                result = "";
            }
        } finally {
            host.endWrite();
        }
        return result;
    }

    public String openTable(TableUsage table) {
        String result = "开台失败";
        host.beginWrite();
        try {
            ServiceManager serviceManager = host.getServiceManager();
            TableUsageService tableUsageService = serviceManager.getTableUsageService();
            if(table == null) {
                result = "参数错误";
            } else {
                // An operatorID of zero or less counts as unset and is filled from the current
                // member's user id, which Integer.parseInt must be able to read as a number; the
                // host must be a SyncUserAgent.
                if(table.operatorID <= 0) {
                    SyncUserAgent clinetAgent = (SyncUserAgent) host;
                    BookMember currentMember = clinetAgent.getSelfMember();
                    if(currentMember != null) {
                        table.operatorID = Integer.parseInt(currentMember.getUserId());
                    }
                }
                int insertResult = tableUsageService.addTableUsage(table);
                if(insertResult == 0) {
                    result = "";
                }
            }
        } finally {
            host.endWrite();
        }
        return result;
    }

    /**
     * Unlike swapTable, this returns an Intent whose "extra.desc" is "" on success or the failure
     * text, so the caller can print or show the swap.
     */
    public Intent buildSwapIntent(long originTableId, long targetTableId, String manifestId) {
        Intent intent = new Intent();
        host.beginWrite();
        try {
            ServiceManager serviceManager = host.getServiceManager();
            TableUsageService tableUsageService = serviceManager.getTableUsageService();
            DiningTableService diningTableService = serviceManager.getDiningTableService();
            ManifestService manifestService = serviceManager.getManifestService();
            int swapResult = tableUsageService.switchTable(originTableId, targetTableId);
            if (swapResult == 0) {
                intent.putExtra("extra.desc", "");
                DiningTable originTable = diningTableService.getDiningTable(originTableId);
                DiningTable targetTable = diningTableService.getDiningTable(targetTableId);
                // Region "Hall" with table "A1" moving to region "Hall" table "B2" yields
                // "HallA1->HallB2".
                intent.putExtra("extra.tableName", originTable.regionName+originTable
                        .tableName+"->"+targetTable .regionName+targetTable .tableName);
                intent.putExtra("extra.headInfo", "(换台)");
                if(!TextUtils.isEmpty(manifestId)) {
                    // Each transaction gets the SKU values of its product so the manifest in the
                    // Intent carries the item details.
                    Manifest manifest = manifestService.findPreInsertManifest(manifestId);
                    Manifest.ManifestTransaction[] transactions = manifest.getManifestTransactions();
                    if(transactions != null && transactions.length > 0) {
                        SKUService skuService = serviceManager.getSkuService();
                        for(Manifest.ManifestTransaction trans : transactions) {
                            trans.setSkuValues(skuService.getSkuByUuid(trans.getProductSKUUUID()).getSkuValues());
                        }
                    }
                    // putExtra accepting a Manifest requires that type to be Parcelable or
                    // Serializable.
                    intent.putExtra("extra.manifest", manifest);
                }
            } else {
                intent.putExtra("extra.desc", "换桌失败");
            }
        } finally {
            host.endWrite();
        }
        return intent;
    }
}
