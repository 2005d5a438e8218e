/*
 * Runs dining-table operations off the main thread and reports each outcome as a local broadcast:
 * opening (locking) a table, releasing it, and switching an order to another table. Static start
 * methods pack the extras into an Intent tagged with one of three actions: a table id, an optional
 * TableUsage, Manifest or manifest id, and an extra.useRemote flag. onHandleIntent routes that
 * Intent by action to a handler. Each handler gets the current user from UserManager and uses the
 * flag to choose between CashierPrinter (remote) and TableOperator (local); only the local path
 * notifies ProviderContract, and only on success. The handler then writes extra.result and
 * extra.result.desc into the same intent and rebroadcasts it, so receivers see the request extras
 * alongside the outcome.
 */
package com.melvaren.lib.modservice.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.TableUsage;
import com.melvaren.lib.modservice.manifest.CashierPrinter;
import com.melvaren.lib.modservice.manifest.TableOperator;
import com.melvaren.lib.modservice.provider.ProviderContract;
import com.melvaren.useragent.ServiceAgent;
import com.melvaren.useragent.UserManager;

/**
 * Description:餐桌操作
 */
public class TableUsageOpService extends IntentService {

    public TableUsageOpService() { super("TableUsageOpService"); }

    /**
     * Queues a release on the remote path without a manifest, so the handler passes an empty
     * manifest id to CashierPrinter.releaseTable.
     */
    public static void startReleaseTable(Context context, long diningTableId) {

        final Intent intent = new Intent(context, TableUsageOpService.class);
        intent.putExtra("extra.useRemote", true);
        intent.putExtra("extra.diningTableID", diningTableId);
        intent.setAction("action.releaseTable");
        context.startService(intent);
    }

    /**
     * Queues a local table switch: useRemote is left unset and reads as false, which sends the
     * handler to TableOperator.swapTable and never supplies a manifest id.
     */
    public static void startChangeTable(Context context, long diningTableId, long oldDiningTableId) {

        final Intent intent = new Intent(context, TableUsageOpService.class);
        intent.putExtra("extra.diningTableID", diningTableId);
        intent.putExtra("extra.oldDiningTableID", oldDiningTableId);
        intent.setAction("action.changeTable");
        context.startService(intent);
    }

    /**
     * Same extras as startChangeTable plus a manifest id, with useRemote set so the handler calls
     * CashierPrinter.changeTable instead.
     */
    public static void startChangeTableRemote(Context context, long diningTableId, long oldDiningTableId, String
            manifestId) {

        final Intent intent = new Intent(context, TableUsageOpService.class);
        intent.putExtra("extra.useRemote", true);
        intent.putExtra("extra.diningTableID", diningTableId);
        intent.putExtra("extra.oldDiningTableID", oldDiningTableId);
        intent.putExtra("extra.manifestId", manifestId);
        intent.setAction("action.changeTable");
        context.startService(intent);
    }

    /**
     * 释放餐桌,可附带订单
     *
     * @param context
     * @param diningTableId
     * @param manifest
     */
    public static void startReleaseTableWithManifest(Context context, long diningTableId, @Nullable Manifest manifest) {
        // Unlike startReleaseTable this sets no useRemote flag, so the release runs through the
        // local TableOperator.
        final Intent intent = new Intent(context, TableUsageOpService.class);
        intent.setAction("action.releaseTable");
        intent.putExtra("extra.diningTableID", diningTableId);
        // Leaving the extra out makes getParcelableExtra return null in the handler, which then
        // sends an empty manifest id.
        if (manifest != null) {
            intent.putExtra("extra.manifest", manifest);
        }
        context.startService(intent);
    }

    /**
     * 试图开台的请求
     *
     * @param context
     * @param tableUsage
     */
    public static void startTryLockTable(Context context, TableUsage tableUsage) {
        // Without extra.useRemote the handler opens the table through TableOperator and refreshes
        // provider observers on success.
        Intent intent = new Intent(context, TableUsageOpService.class);
        intent.putExtra("extra.tableUsage", tableUsage);
        intent.setAction("action.tryLockTable");
        context.startService(intent);
    }

    /**
     * Opens the table described by the parcelled TableUsage. A null or empty error string from
     * either operator counts as success; any other string is the failure text returned to the
     * caller.
     */
    private void handleTryLockTable(Intent intent) {

        TableUsage tableUsage = intent.getParcelableExtra("extra.tableUsage");
        boolean remote = intent.getBooleanExtra("extra.useRemote", false);
        final UserManager manager = UserManager.getInstance(TableUsageOpService.this);
        String errorMessage;
        ServiceAgent user = manager.getCurrentUser();
        if (remote) {
            CashierPrinter printer = new CashierPrinter(user);
            errorMessage = printer.openTable(tableUsage);
        } else {
            TableOperator tableOperator = new TableOperator(user);
            errorMessage = tableOperator.openTable(tableUsage);
            // Content observers are told about the change only after a local write succeeded; the
            // remote branch skips this.
            if (TextUtils.isEmpty(errorMessage)) {
                ProviderContract.notifyDataChanged(TableUsageOpService.this);
            }
        }

        // The incoming intent keeps its action, so the broadcast reaches receivers registered for
        // the request action; result is true exactly when errorMessage is null or empty.
        intent.putExtra("extra.result", TextUtils.isEmpty(errorMessage));
        intent.putExtra("extra.result.desc", errorMessage);
        LocalBroadcastManager.getInstance(TableUsageOpService.this).sendBroadcast(intent);
    }


    /**
     * 试图远程开台的请求
     *
     * @param context
     * @param tableUsage
     */
    public static void startTryLockTableRemote(Context context, TableUsage tableUsage) {
        Intent intent = new Intent(context, TableUsageOpService.class);
        intent.putExtra("extra.useRemote", true);
        intent.putExtra("extra.tableUsage", tableUsage);
        intent.setAction("action.tryLockTable");
        context.startService(intent);
    }

    /**
     * Table ids missing from the intent read as 0 and are passed on unchecked; the manifest id is
     * read only on the remote branch.
     */
    private void handleChangeTable(Intent intent) {
        long diningTableId = intent.getLongExtra("extra.diningTableID", 0);
        long oldDiningTableId = intent.getLongExtra("extra.oldDiningTableID", 0);
        boolean remote = intent.getBooleanExtra("extra.useRemote", false);
        final UserManager manager = UserManager.getInstance(TableUsageOpService.this);
        String errorMessage;
        ServiceAgent user = manager.getCurrentUser();
        if (remote) {
            String manifestId = intent.getStringExtra("extra.manifestId");
            CashierPrinter printer = new CashierPrinter(user);
            errorMessage = printer.changeTable(diningTableId, oldDiningTableId, manifestId);
        } else {
            TableOperator tableOperator = new TableOperator(user);
            errorMessage = tableOperator.swapTable(diningTableId, oldDiningTableId);
            if (TextUtils.isEmpty(errorMessage)) {
                ProviderContract.notifyDataChanged(TableUsageOpService.this);
            }
        }

        intent.putExtra("extra.result", TextUtils.isEmpty(errorMessage));
        intent.putExtra("extra.result.desc", errorMessage);
        LocalBroadcastManager.getInstance(TableUsageOpService.this).sendBroadcast(intent);
    }

    private void handleReleaseTable(Intent intent) {
        long diningTableId = intent.getLongExtra("extra.diningTableID", 0);
        boolean remote = intent.getBooleanExtra("extra.useRemote", false);
        // A manifest contributes its thirdPartOrderId only when its status equals 2; any other
        // status, or no manifest at all, leaves the id empty.
        Manifest manifest = intent.getParcelableExtra("extra.manifest");
        String manifestId = "";
        if (manifest != null && manifest.status == 2) {
            manifestId = manifest.thirdPartOrderId;
        }

        final UserManager manager = UserManager.getInstance(TableUsageOpService.this);
        String errorMessage;
        ServiceAgent user = manager.getCurrentUser();
        if (remote) {
            CashierPrinter printer = new CashierPrinter(user);
            errorMessage = printer.releaseTable(diningTableId, manifestId);
        } else {
            TableOperator tableOperator = new TableOperator(user);
            errorMessage = tableOperator.releaseTable(diningTableId, manifestId);
            if (TextUtils.isEmpty(errorMessage)) {
                ProviderContract.notifyDataChanged(TableUsageOpService.this);
            }
        }

        // The release request carries no TableUsage, so a fresh one holding only the table id is
        // attached, letting receivers read the released table from extra.tableUsage.
        TableUsage tableUsage = new TableUsage();
        tableUsage.tableID = diningTableId;
        intent.putExtra("extra.result", TextUtils.isEmpty(errorMessage));
        intent.putExtra("extra.result.desc", errorMessage);
        intent.putExtra("extra.tableUsage", tableUsage);
        LocalBroadcastManager.getInstance(TableUsageOpService.this).sendBroadcast(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Runs on the IntentService worker thread, so queued requests are handled one at a time in
        // arrival order; an unknown or null action is dropped without any broadcast.
        String action = intent.getAction();
        if ("action.tryLockTable".equals(action)) {
            handleTryLockTable(intent);
        } else if ("action.releaseTable".equals(action)) {
            handleReleaseTable(intent);
        } else if ("action.changeTable".equals(action)) {
            handleChangeTable(intent);
        }
    }
}
