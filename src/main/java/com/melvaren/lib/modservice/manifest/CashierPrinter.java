/*
 * Performs table changes on the cashier device through ManifestRequest instead of the local
 * table-usage service. The constructor reads the cashier id once under the host's read lock. Each
 * operation then returns a fixed "no authorized cashier found" message when that id is empty.
 * Otherwise it sends the request with the cashier id and the current book id, which is empty
 * unless the host is a SyncUserAgent, and returns the request's text.
 */
package com.melvaren.lib.modservice.manifest;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.melvaren.lib.modcore.ServiceManager;
import com.melvaren.lib.modcore.model.TableUsage;
import com.melvaren.useragent.ServiceAgent;
import com.melvaren.useragent.SyncUserAgent;
import com.melvaren.useragent.api.ManifestRequest;

public class CashierPrinter extends TableOperator {

    /**
     * Stays empty when the host has no ServiceManager, and every operation then returns the "not
     * found" message without a network call.
     */
    private String cashierId = "";

    public CashierPrinter(@NonNull ServiceAgent host) {
        super(host);
        try {
            host.beginRead();
            ServiceManager serviceManager = host.getServiceManager();
            if(serviceManager == null) {
                return;
            }
            cashierId = serviceManager.getBookInfoService().getCashierId();
        } finally {
            // Runs even on the early return above, so the read lock taken in the constructor is
            // always released.
            host.endRead();
        }
    }

    /**
     * Unlike swapTable in the base class, no local table usage is touched; the request gets the
     * target table before the current one.
     */
    public String changeTable(long currTableID, long targetTableID, String manifestId) {
        String result;
        if(TextUtils.isEmpty(cashierId)) {
            result = "未找到此店铺授权的收银机";
        } else {
            String bookId = host instanceof SyncUserAgent ? ((SyncUserAgent) host).getCurrentBookId() : "";
            result = new ManifestRequest().changeTable(cashierId, bookId, targetTableID, currTableID, manifestId);
        }
        return result;
    }

    @Override
    public String releaseTable(long tableId, String manifestId) {
        String result;
        if(TextUtils.isEmpty(cashierId)) {
            result = "未找到此店铺授权的收银机";
        } else {
            String bookId = host instanceof SyncUserAgent ? ((SyncUserAgent) host).getCurrentBookId() : "";
            // The remote call replaces the base class's local removal and order cancellation, so
            // no write lock is taken here.
            result = new ManifestRequest().releaseTable(cashierId, bookId, tableId, manifestId);
        }
        return result;
    }

    @Override
    public String openTable(TableUsage table) {
        String result;
        if(TextUtils.isEmpty(cashierId)) {
            result = "未找到此店铺授权的收银机";
        } else {
            String bookId = host instanceof SyncUserAgent ? ((SyncUserAgent) host).getCurrentBookId() : "";
            // The table is sent as-is; the base class's filling of a missing operatorID does not
            // happen on this path.
            result = new ManifestRequest().lockTable(cashierId, bookId, table);
        }
        return result;
    }
}
