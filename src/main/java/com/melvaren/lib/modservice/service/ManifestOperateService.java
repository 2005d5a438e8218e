/*
 * Keeps one in-process manifest editor that bound screens drive through the binder, and also
 * handles two started-service commands that return a saved manifest in whole or in part. Started
 * commands go through onStartCommand, which picks the full or the partial return handler by
 * action. Both handlers report back by rebroadcasting the incoming intent locally with result
 * extras. Bound callers start an editor with one of the start methods, edit lines, counterparty,
 * discount and amounts through setters (most of them null-guarded) that broadcast change notices,
 * and then submit. A successful submit marks data changed for sync and notifies content URIs, and
 * some submit methods then drop the editor; the last block maps the names presenters use onto
 * these operations.
 */
package com.melvaren.lib.modservice.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.melvaren.lib.modcore.ManifestService;
import com.melvaren.lib.modcore.model.BookMember;
import com.melvaren.lib.modcore.model.Contacts;
import com.melvaren.lib.modcore.model.CountingTransaction;
import com.melvaren.lib.modcore.model.InventoryDetail;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.Manifest.ManifestTransaction;
import com.melvaren.lib.modcore.model.ManifestARAP;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modcore.model.SKUValue;
import com.melvaren.lib.modservice.bean.ReturnManifestBean;
import com.melvaren.lib.modservice.manifest.ManifestEditor;
import com.melvaren.lib.modservice.manifest.ReceiptPrinter;
import com.melvaren.lib.modservice.parser.ChangeTracker;
import com.melvaren.lib.modservice.provider.ProviderContract;
import com.melvaren.useragent.ServiceAgent;
import com.melvaren.useragent.SyncUserAgent;
import com.melvaren.useragent.UserManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 处理单据编辑操作的服务.
 */
public class ManifestOperateService extends Service {

    /**
     * Created lazily in onBind and reused for every later bind, so all bound clients get the same
     * binder and reach this one service instance.
     */
    private ManifestOperateBinder binder;

    /**
     * The single open editor that all bound clients share; null until a start method runs, and set
     * back to null by releaseEditor or by a successful saveManifest(), pendingManifest,
     * preInsertLocalManifest or preInsertRemoteManifest. Methods that check it return neutral
     * defaults while it is null; methods that call it directly need an editor to have been started
     * first.
     */
    private ManifestEditor editor;

    /**
     * Sent after edits to lines, discount or erase amount so bound screens can re-read totals; the
     * broadcast carries no extras and stays within this process.
     */
    private void notifyManifestChanged() {
        Intent intent = new Intent("action.manifestChanged");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Sent only by setContacts and setPartnerUuid, apart from the manifest-changed notice, so
     * counterparty listeners need not reload the lines.
     */
    private void notifyCounterPartyChanged() {
        Intent intent = new Intent("action.counterPartyChanged");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * 获取一个Intent, 用来启动此Service.
     */
    public static Intent createIntent(Context context) {
        // The intent has no action, so onStartCommand dispatches nothing for it; it serves for
        // binding or for a plain start.
        return new Intent(context, ManifestOperateService.class);
    }

    /**
     * 用原单进行退单.
     *
     * @param manifest 原单.
     * @param transNo  交易号.
     */
    public static void startReturnManifest(Context context, Manifest manifest, String transNo) {
        // This same intent, action and manifest extra included, is sent back later as the result
        // broadcast, with extra.result and possibly extra.resultDesc added by
        // handleReturnManifest.
        Intent intent = new Intent(context, ManifestOperateService.class);
        intent.setAction("action.returnManifest");
        intent.putExtra("extra.manifest", manifest);
        intent.putExtra("extra.transNo", transNo);
        context.startService(intent);
    }

    /**
     * 退单.
     *
     * @param bean 包含退单信息的实体类.
     */
    public static void startPartReturnManifest(Context context, ReturnManifestBean bean) {
        // handlePartReturnManifest rebroadcasts this intent after the save, carrying extra.result
        // and extra.resultDesc.
        Intent intent = new Intent(context, ManifestOperateService.class);
        intent.setAction("action.partReturnManifest");
        intent.putExtra("extra.returnManifest", bean);
        context.startService(intent);
    }

    /**
     * 退款
     */
    private void handleReturnManifest(final Intent returnIntent, final int startId) {

        // A missing manifest ends this start request at once and sends no result broadcast, so
        // listeners waiting for the return hear nothing in that case.
        final Manifest manifest = returnIntent.getParcelableExtra("extra.manifest");
        if (manifest == null) {
            stopSelf(startId);
            return;
        }

        final String manifestId = manifest.getId();
        final int type = manifest.getType();
        // Used only on the online-paid path: this final amount of the manifest is what the payment
        // service is asked to refund.
        double actualAmount = manifest.calculateFinalAmount();

        final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        final ManifestService manifestService = UserManager.getInstance(this).getCurrentUser().getServiceManager().getManifestService();

        // Online-paid manifests need the payment channel to refund first, and the local return is
        // stored only after that reports success; unpaid manifests are stored at once in the else
        // branch.
        boolean paid = manifestService.isPaidOnline(manifest.getId(), manifest.getType());
        if (paid) {

            // 先产生退单ID
            final String newManifestId = manifestService.generateReturnManifestId();

            // The return ID was generated before the refund starts so that the payment service and
            // the later returnManifestWithId call use the same ID, tying the refund to the stored
            // return.
            IntentFilter filter = new IntentFilter();
            filter.addAction("action.refund");
            filter.addAction("action.revoked");

            // One-shot listener: it unregisters itself on the first refund or revoke result. Both
            // actions are handled alike: a true extra.result leads to storing the return under
            // newManifestId, where a result of 0 counts as stored and triggers the sync mark and
            // the manifest and product URI notices. Any failure puts false and a description into
            // the reply, and the original start intent is then rebroadcast as that reply.
            final BroadcastReceiver refundReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    broadcastManager.unregisterReceiver(this);
                    String action = intent.getAction();
                    boolean isSuccess = false, storeResult = false;
                    String errorMessage = "";
                    if ("action.refund".equals(action)) {
                        isSuccess = intent.getBooleanExtra("extra.result", false);
                        if (isSuccess) {
                            // 保存退单至本地
                            int result = manifestService.returnManifestWithId(manifest.getType(),
                                    manifest.getId(), newManifestId);
                            storeResult = (result == 0);
                            if (storeResult) {
                                returnIntent.putExtra("extra.result", true);
                                // notify synchronous
                                ChangeTracker.markChanged(1);
                                getContentResolver().notifyChange(ProviderContract.ManifestUris.getContentUri(getPackageName()), null);
                                getContentResolver().notifyChange(ProviderContract.ProductUris.getContentUri(getPackageName()), null);
                            } else {
                                returnIntent.putExtra("extra.result", false);
                                returnIntent.putExtra("extra.resultDesc", "保存退单失败");
                            }
                        } else {
                            // On a failed refund the payment service's own description is passed
                            // on; getStringExtra gives null when that extra is absent.
                            errorMessage = intent.getStringExtra("extra.resultDesc");
                            returnIntent.putExtra("extra.result", false);
                            returnIntent.putExtra("extra.resultDesc", errorMessage);
                        }
                    } else if ("action.revoked".equals(action)) {
                        isSuccess = intent.getBooleanExtra("extra.result", false);
                        if (isSuccess) {
                            // 保存退单至本地
                            int result = manifestService.returnManifestWithId(manifest.getType(),
                                    manifest.getId(), newManifestId);
                            storeResult = (result == 0);
                            if (storeResult) {
                                returnIntent.putExtra("extra.result", true);
                                // notify synchronous
                                ChangeTracker.markChanged(1);
                                getContentResolver().notifyChange(ProviderContract.ManifestUris.getContentUri(getPackageName()), null);
                                getContentResolver().notifyChange(ProviderContract.ProductUris.getContentUri(getPackageName()), null);
                            } else {
                                returnIntent.putExtra("extra.result", false);
                                returnIntent.putExtra("extra.resultDesc", "保存退单失败");
                            }
                        } else {
                            errorMessage = intent.getStringExtra("extra.resultDesc");
                            returnIntent.putExtra("extra.result", false);
                            returnIntent.putExtra("extra.resultDesc", errorMessage);
                        }
                    } else {
                        errorMessage = intent.getStringExtra("extra.resultDesc");
                        returnIntent.putExtra("extra.result", false);
                        returnIntent.putExtra("extra.resultDesc", errorMessage);
                    }

                    // The reply reuses the service-start intent, so listeners get the original
                    // manifest extra along with the result extras.
                    broadcastManager.sendBroadcast(returnIntent);
                }
            };
            // Registered before the refund is started so a result the payment service sends
            // quickly is not missed.
            broadcastManager.registerReceiver(refundReceiver, filter);

            // The settlement account code picks the payment channel by its prefix; an empty code
            // or any other prefix starts no refund.
            String accountCode = manifest.payAccountCode;
            boolean refundStarted = false;
            if (!TextUtils.isEmpty(accountCode)) {
                if (accountCode.startsWith("1002001")) {
                    // 美刷
                    MsSettleService.startRefund(this, manifestId, newManifestId, actualAmount);
                    refundStarted = true;
                } else if (accountCode.startsWith("1002002")) {
                    // 新大陆
                    NewLandPayService.startRefund(this, manifestId, newManifestId, actualAmount);
                    refundStarted = true;
                }
            }
            // With no refund started the receiver would never fire, so it is removed here and a
            // failure reply is broadcast directly.
            if (!refundStarted) {
                broadcastManager.unregisterReceiver(refundReceiver);
                returnIntent.putExtra("extra.result", false);
                returnIntent.putExtra("extra.resultDesc", "退单失败");
                broadcastManager.sendBroadcast(returnIntent);
            }

        } else {

            // 保存退单至本地
            int result = manifestService.returnManifestWithNewId(type, manifestId);
            // On this path returnManifestWithNewId creates the return ID itself; a result of 0
            // means the return was stored.
            boolean storeResult = (result == 0);
            if (storeResult) {
                returnIntent.putExtra("extra.result", true);
                // notify synchronous
                ChangeTracker.markChanged(1);
                getContentResolver().notifyChange(ProviderContract.ManifestUris.getContentUri(getPackageName()), null);
                getContentResolver().notifyChange(ProviderContract.ProductUris.getContentUri(getPackageName()), null);
            } else {
                returnIntent.putExtra("extra.result", false);
                returnIntent.putExtra("extra.resultDesc", "退单失败");
            }
            // Unlike the online-paid path, this reply goes out before onStartCommand returns.
            broadcastManager.sendBroadcast(returnIntent);
        }

    }

    /**
     * 部分退单
     */
    @WorkerThread
    private void handlePartReturnManifest(Intent intent, int startId) {
        // As with the full return, a missing bean stops this start request with no broadcast.
        ReturnManifestBean bean = intent.getParcelableExtra("extra.returnManifest");
        if (bean == null) {
            stopSelf(startId);
            return;
        }

        // Stays false for any user that is not a SyncUserAgent, so such users always get the
        // failure reply.
        boolean isSucceeded = false;
        ServiceAgent currUser = UserManager.getInstance(this).getCurrentUser();
        if (currUser instanceof SyncUserAgent) {
            BookMember selfMember = ((SyncUserAgent) currUser).getSelfMember();
            // Without a self member the operator ID is 0. Otherwise the member's user ID must parse
            // as an int, or parseInt throws.
            int operatorId = selfMember == null ? 0 : Integer.parseInt(selfMember.getUserId());

            ManifestService manifestService = currUser.getServiceManager().getManifestService();
            try {
                // beginWrite and endWrite bracket ID generation and the save; endWrite sits in
                // finally so the write section is closed even if a service call throws.
                currUser.beginWrite();

                String newManifestId = manifestService.generateReturnManifestId();
                // Seconds since the epoch by integer division, so 1,234,567 ms becomes 1,234 s and
                // the fraction is dropped.
                long referenceDate = System.currentTimeMillis() / 1000;

                // A return code of 0 is success; the bean supplies the original manifest type and
                // ID, the amount, the returned products and the remark, and operatorId records who
                // made the return.
                isSucceeded = manifestService.returnPartialManifest(bean.type, bean.manifestId, newManifestId,
                        referenceDate, bean.amount, bean.products, operatorId, bean.remark) == 0;

                if (isSucceeded) {
                    getContentResolver().notifyChange(ProviderContract.ManifestUris.getContentUri(getPackageName()), null);
                    getContentResolver().notifyChange(ProviderContract.ProductUris.getContentUri(getPackageName()), null);
                }

            } finally {
                currUser.endWrite();
            }
        }

        // Success leaves an empty description, so extra.resultDesc is present in both outcomes;
        // the reply is the incoming intent, keeping its action and bean extra.
        String resultDesc = isSucceeded ? "" : "退单失败";
        intent.putExtra("extra.result", isSucceeded);
        intent.putExtra("extra.resultDesc", resultDesc);

        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * 清空单据明细。
     */
    public void discardEditor() {
        // Keeps the editor and its type and only clears its contents; listeners are told after
        // every call while an editor exists.
        if (editor == null) {
            return;
        }

        editor.clearAll();
        notifyManifestChanged();
    }

    /**
     * 获取单据明细列表.
     */
    public List<ManifestTransaction> getTransactionsList() {
        if (editor == null) {
            // A fresh empty list is returned while no editor exists, so callers can iterate
            // without a null check; with an editor the list comes from the editor itself.
            return new ArrayList<>();
        }
        return editor.getTransactions();
    }

    /**
     * 获取单据的盘点明细列表.
     */
    public List<CountingTransaction> getCountingTransactionsList() {
        if (editor == null) {
            return new ArrayList<>();
        }
        return editor.getCountingTransactions();
    }

    /**
     * 获取单据的明细合计.
     */
    public double getTotalAmount() {
        // This and the getters that follow give neutral values while no editor exists: 0 for
        // amounts, counts, dates and warehouse IDs and "" for strings.
        return editor == null ? 0 : editor.getTotalAmount();
    }

    /**
     * 获取此单据欠款金额.
     */
    public double getUnpaidAmount() {
        return editor == null ? 0 : editor.getUnpaidAmount();
    }

    /**
     * 获取抹零金额.
     */
    public double getEraseAmount() {
        return editor == null ? 0 : editor.getEraseAmount();
    }

    /**
     * 获取此单据的款项种类数.
     */
    public int getTransactionCount() {
        return editor == null ? 0 : editor.getTransactionCount();
    }

    /**
     * 获取经手人.
     */
    public String getPartnerUuid() {
        return editor == null ? "" : editor.getPartnerUuid();
    }

    /**
     * 获取往来单位.
     */
    @Nullable
    public Contacts getContacts() {
        // Gives an empty Contacts object rather than null when no editor exists.
        return editor == null ? new Contacts() : editor.getContacts();
    }

    /**
     * 获取是否拥有默认结算账户
     */
    public boolean isAlternateMode() {
        // False when no editor exists.
        return editor != null && editor.isAlternateMode();
    }

    /**
     * 获取单据号.
     */
    public String getManifestIdValue() {
        return editor == null ? "" : editor.getManifestId();
    }

    /**
     * 获取单据类型.
     */
    public int getType() {
        return editor == null ? 0 : editor.getType();
    }

    /**
     * 获取折扣.
     */
    public double getDiscount() {
        // The no-editor default for the discount is 1, not 0.
        return editor == null ? 1 : editor.getDiscount();
    }

    /**
     * 获取单据日期.
     */
    public long getDate() {
        return editor == null ? 0 : editor.getDate();
    }

    /**
     * 获取车牌号.
     */
    public String getPlateNumber() {
        return editor == null ? "" : editor.getPlateNumber();
    }

    /**
     * 获取源仓库ID.
     */
    public long getSourceWarehouseId() {
        return editor == null ? 0 : editor.getSourceWarehouseId();
    }

    /**
     * 获取目标仓库ID.
     */
    public long getTargetWarehouseId() {
        return editor.getTargetWarehouseId();
    }

    /**
     * 获取备注.
     */
    public String getRemark() {
        return editor == null ? "" : editor.getRemark();
    }

    /**
     * 当绑定到[ManifestOperateService]时调用.
     *
     * @return [IBinder]类型，返回ManifestOperateBinder实例.
     */
    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        if (binder == null) {
            binder = new ManifestOperateBinder();
        }
        return binder;
    }

    /**
     * 当[ManifestOperateService]被启动时, 执行此方法.
     *
     * @param intent  intent包含对应的intent.
     * @param flags   标记.
     * @param startId startId标识符.
     * @return 直接返回父类中onStartCommand()的返回值
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent comes when the system restarts a sticky service that it had killed;
        // nothing is dispatched then.
        if (intent == null) {
            return super.onStartCommand(null, Service.START_STICKY, startId);
        }
        String action = intent.getAction();
        // Both handlers run on the calling thread here; the full return may finish later through
        // its refund receiver, while the partial return finishes before this method returns.
        if ("action.returnManifest".equals(action)) {// 退单
            handleReturnManifest(intent, startId);
        } else if ("action.partReturnManifest".equals(action)) {// 部分退单
            handlePartReturnManifest(intent, startId);
        }

        // Intents with any other action, such as the one from createIntent, only reach this call;
        // the base Service implementation picks the return value itself and does not read the
        // flags argument.
        return super.onStartCommand(intent, Service.START_STICKY, startId);
    }

    /**
     * 此Service绑定的Binder类, 用于对外接口.
     */
    public class ManifestOperateBinder extends Binder {
        /**
         * Works only for in-process binding: the caller gets this service object and calls its
         * public methods directly.
         */
        public ManifestOperateService getService() {
            return ManifestOperateService.this;
        }
    }

    /**
     * 开始新的单据, 并添加一条指定金额的明细.
     */
    public void startRechargeManifest(Contacts contacts, double amount) {
        // Replaces any open editor and sends no start broadcast. The single line has count 1 and
        // price amount, so a recharge of 50 gives one line of 1 × 50; the counterparty is set
        // before the line is added.
        ServiceAgent user = UserManager.getInstance(this).getCurrentUser();
        this.editor = new ManifestEditor(user, Manifest.TYPE_CARD_RECHARGE);
        editor.setContacts(contacts);
        List<ManifestTransaction> transactions = new ArrayList<>();
        ManifestTransaction transaction = new ManifestTransaction();
        transaction.setProductCount(1.0);
        transaction.setProductPrice(amount);
        transactions.add(transaction);
        editor.addTransactions(transactions);
    }

    /**
     * 开始新的单据, 并添加一条指定金额的明细.
     *
     * @param contacts 往来单位.
     * @param amount   金额.
     */
    public void startRefundContact(Contacts contacts, double amount) {
        // Same shape as startRechargeManifest but with the card-refund type: one line of count 1
        // whose price is the given amount, and no start broadcast.
        ServiceAgent user = UserManager.getInstance(this).getCurrentUser();
        this.editor = new ManifestEditor(user, Manifest.TYPE_CARD_REFUND);
        editor.setContacts(contacts);
        List<ManifestTransaction> transactions = new ArrayList<>();
        ManifestTransaction transaction = new ManifestTransaction();
        transaction.setProductCount(1.0);
        transaction.setProductPrice(amount);
        transactions.add(transaction);
        editor.addTransactions(transactions);
    }

    /**
     * 储值卡退卡
     *
     * @param storedValueCard 储值卡
     * @param cardCode        充值卡号。
     * @param amount          充值金额。
     * @return 失败返回-1.
     */
    public int refundCard(Contacts storedValueCard, String cardCode, double amount) {
        // No editor check here, so an editor must already exist, usually from startRefundContact.
        // Any result other than -1 counts as success and triggers the sync mark, the local
        // broadcast and the stored-value and card URI notices.
        int refundResult = editor.refundStoredValue(storedValueCard, cardCode, amount);
        if (refundResult != -1) {
            // notify synchronous
            ChangeTracker.markChanged(1);

            // notify contacts
            Intent intent = new Intent("action.refundStoredValueCard");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            ContentResolver contentResolver = getContentResolver();
            contentResolver.notifyChange(ProviderContract.ManifestUris.getStoredValueUri(getPackageName()), null);
            contentResolver.notifyChange(ProviderContract.ManifestUris.getCardUri(getPackageName()), null);
        }

        return refundResult;
    }

    /**
     * 充值.
     *
     * @param memberCardNum 会员卡号.
     * @return 错误信息. 正常返回空字符串
     */
    public String recharge(String memberCardNum) {
        // A null or empty error string means success; only then are the recharge broadcast, the
        // sync mark and the stored-value, contact and card URI notices sent. The editor is kept
        // either way, and it must exist.
        String errorInfo = editor.recharge(memberCardNum);
        if (TextUtils.isEmpty(errorInfo)) {
            // notify local broadcast
            Intent intent = new Intent("action.cardManifestRecharge");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            // notify synchronous
            ChangeTracker.markChanged(1);

            // notify contacts
            ContentResolver contentResolver = getContentResolver();
            contentResolver.notifyChange(ProviderContract.ManifestUris.getStoredValueUri(getPackageName()), null);
            contentResolver.notifyChange(ProviderContract.ContactUris.getContentUri(getPackageName()), null);
            contentResolver.notifyChange(ProviderContract.ManifestUris.getCardUri(getPackageName()), null);
        }

        return errorInfo;
    }

    /**
     * 移除明细.
     */
    public void removeTransactions(List<ManifestTransaction> transactions) {
        if (editor == null) {
            return;
        }

        // Listeners are notified after every call while an editor exists, whether or not the lines
        // were present.
        editor.removeTransactions(transactions);
        notifyManifestChanged();
    }

    /**
     * 提交单据.
     */
    @WorkerThread
    public boolean saveManifest(boolean isAssemble) {
        // The editor is kept after this save, unlike saveManifest(); isAssemble goes straight to
        // the editor. Success broadcasts addManifestFinished, marks data changed and notifies the
        // product and manifest URIs.
        boolean isSucceeded = editor.saveManifest(isAssemble);

        if (isSucceeded) {
            Intent broadcastIntent = new Intent("action.addManifestFinished");
            LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
            // notify synchronous
            ChangeTracker.markChanged(1);
            // notify content provider
            getContentResolver().notifyChange(ProviderContract.ProductUris.getContentUri(getPackageName()), null);
            getContentResolver().notifyChange(ProviderContract.ManifestUris.getContentUri(getPackageName()), null);
        }

        return isSucceeded;
    }

    /**
     * 提交应收或者应付单.
     */
    @WorkerThread
    public boolean saveArapManifest() {
        // Success notifies the manifest, receivable, payable, debt and debt-balance URIs; the
        // editor stays open, and saveManifest() relies on this method for ARAP editors.
        boolean isSuccessful = editor.saveArapRecords();

        if (isSuccessful) {
            Intent broadcastIntent = new Intent("action.manifestARAPFinished");
            LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
            // notify synchronous
            ChangeTracker.markChanged(1);
            // notify content provider
            getContentResolver().notifyChange(ProviderContract.ManifestUris.getContentUri(getPackageName()), null);
            getContentResolver().notifyChange(ProviderContract.ManifestUris.getReceivableUri(getPackageName()), null);
            getContentResolver().notifyChange(ProviderContract.ManifestUris.getPayableUri(getPackageName()), null);
            getContentResolver().notifyChange(ProviderContract.DebtUris.getContentUri(getPackageName()), null);
            getContentResolver().notifyChange(ProviderContract.DebtUris.getBalanceUri(getPackageName()), null);
        }

        return isSuccessful;
    }

    /**
     * 设置日期.
     */
    public void setDate(long timestamp) {
        // No editor check; an editor must exist, and setManifestTime reaches this method too.
        editor.setDate(timestamp);
    }

    /**
     * 提交仓库单据.
     */
    public boolean saveTransferManifest() {
        // Same success handling as saveManifest(boolean) but through the editor's transfer save;
        // the editor is kept.
        boolean isSucceeded = editor.saveTransfer();
        if (isSucceeded) {
            Intent broadCast = new Intent("action.addManifestFinished");
            LocalBroadcastManager.getInstance(this).sendBroadcast(broadCast);
            // notify synchronous
            ChangeTracker.markChanged(1);
            // notify content provider
            getContentResolver().notifyChange(ProviderContract.ProductUris.getContentUri(getPackageName()), null);
            getContentResolver().notifyChange(ProviderContract.ManifestUris.getContentUri(getPackageName()), null);
        }

        return isSucceeded;
    }

    /**
     * 提交零售单.
     */
    @Nullable
    @WorkerThread
    public Manifest saveManifest() {
        // A debt settlement (an editor started with ARAP records) is saved as such and makes no
        // new manifest.
        if (editor.isArap()) {
            saveArapManifest();
            return null;
        }
        // The result is the saved Manifest or an error String. addManifestFinished goes out in
        // every case: with extra.manifest on success, with extra.resultDesc on an error message,
        // and with neither extra for any other result.
        Object resultObj = editor.submitWithPayment();
        Intent indent = new Intent("action.addManifestFinished");
        if (resultObj instanceof Manifest) {
            // Dropping the editor on success makes isManifestSaved true and keeps later edits away
            // from the saved manifest; on failure the editor stays so the user can retry.
            editor = null;// 清空单据编辑器
            indent.putExtra("extra.manifest", (Manifest) resultObj);
            // notify synchronous
            ChangeTracker.markChanged(1);
            // notify other broadcast
            getContentResolver().notifyChange(ProviderContract.ManifestUris.getContentUri(getPackageName()), null);
            getContentResolver().notifyChange(ProviderContract.ProductUris.getContentUri(getPackageName()), null);
            // Table usage is notified here besides manifests and products, as in pendingManifest.
            getContentResolver().notifyChange(ProviderContract.TableUsageUris.getContentUri(getPackageName()), null);
        } else if (resultObj instanceof String) {
            indent.putExtra("extra.resultDesc", (String) resultObj);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(indent);
        return resultObj instanceof Manifest ? (Manifest) resultObj : null;
    }

    /**
     * 挂单. 成功后清空单据编辑器.
     */
    @Nullable
    public Manifest pendingManifest() {
        // Without an editor nothing is broadcast and null is returned.
        if (editor == null) {
            return null;
        }

        // The result contract matches saveManifest(): a Manifest on success, an error
        // String otherwise. The editor is cleared only on success.
        Object resultObj = editor.submitWithExtraRemark();

        Intent indent = new Intent("action.addManifestFinished");

        if (resultObj instanceof Manifest) {
            editor = null;// 清空单据编辑器
            indent.putExtra("extra.manifest", (Manifest) resultObj);
            // notify synchronous
            ChangeTracker.markChanged(1);
            // notify other broadcast
            getContentResolver().notifyChange(ProviderContract.ManifestUris.getContentUri(getPackageName()), null);
            getContentResolver().notifyChange(ProviderContract.ProductUris.getContentUri(getPackageName()), null);
            getContentResolver().notifyChange(ProviderContract.TableUsageUris.getContentUri(getPackageName()), null);
        } else if (resultObj instanceof String) {
            indent.putExtra("extra.resultDesc", (String) resultObj);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(indent);

        return resultObj instanceof Manifest ? (Manifest) resultObj : null;
    }

    /**
     * 本地预下单 (餐桌单, 需先设置餐桌).
     */
    @Nullable
    public Manifest preInsertLocalManifest() {
        // Without an editor nothing is broadcast and null is returned.
        if (editor == null) {
            return null;// 异常
        }

        Object resultObj = editor.submitLinked();

        Intent indent = new Intent("action.addManifestFinished");

        if (resultObj instanceof Manifest) {
            editor = null;// 清空单据编辑器
            Manifest manifest = (Manifest) resultObj;
            // The pay method is overwritten with a fixed label before the manifest is put into the
            // broadcast and returned, so both carry that label.
            manifest.setManifestPayMethod("下单");// 单据付款方式
            indent.putExtra("extra.manifest", manifest);
            // notify synchronous
            ChangeTracker.markChanged(1);
            // notify other broadcast
            getContentResolver().notifyChange(ProviderContract.ManifestUris.getContentUri(getPackageName()), null);
            // Only the manifest and table-usage URIs are notified here; product URIs are not.
            getContentResolver().notifyChange(ProviderContract.TableUsageUris.getContentUri(getPackageName()), null);
        } else if (resultObj instanceof String) {
            indent.putExtra("extra.resultDesc", (String) resultObj);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(indent);

        return resultObj instanceof Manifest ? (Manifest) resultObj : null;
    }

    /**
     * 向收银端预下单 (餐桌单, 需先设置餐桌).
     */
    @Nullable
    public Manifest preInsertRemoteManifest() {
        if (editor == null) {
            return null;// 异常
        }

        // Both stay at these defaults unless the editor is a ReceiptPrinter, so with a plain
        // ManifestEditor the broadcast carries a null manifest and an empty description and the
        // editor is kept.
        Manifest manifest = null;
        String errorTips = "";

        if (editor instanceof ReceiptPrinter) {
            Object resultObj = ((ReceiptPrinter) editor).submitToCashier();
            if (resultObj instanceof Manifest) {
                manifest = (Manifest) resultObj;
            } else {
                // Any result that is not a Manifest is taken as the error text.
                errorTips = (String) resultObj;
            }
        }

        if (manifest != null) {
            editor = null;// 清空单据编辑器
            manifest.setManifestPayMethod("下单");// 单据付款方式
        }

        // Unlike the other submit methods, both extras are always put, and no sync mark or content
        // URI notice follows.
        Intent indent = new Intent("action.addManifestFinished");
        indent.putExtra("extra.manifest", manifest);
        indent.putExtra("extra.resultDesc", errorTips);
        LocalBroadcastManager.getInstance(this).sendBroadcast(indent);

        return manifest;
    }

    /**
     * 判断此盘点单据是否包含指定的商品sku.
     *
     * @return 有返回true, 否则返回false.
     */
    public boolean containsSku(@NonNull Product product, SKUValue skuValue) {
        // False without an editor.
        if (editor == null) {
            return false;
        }

        return editor.containsSku(product, skuValue);
    }

    /**
     * 设置盘点明细.
     */
    public void putCountingTransactions(@NonNull List<CountingTransaction> transactions) {
        if (editor == null) {
            return;
        }

        editor.putCountingTransactions(transactions);
        notifyManifestChanged();
    }

    /**
     * 提交盘点单.
     */
    public boolean saveCountingManifest() {
        // saveCountingManifest passes 1, submitCountingManifest 0 and saveWasteManifest 2; apart
        // from that argument the three share the same success handling, and none clears the
        // editor.
        boolean isSucceeded = editor.saveCountingTransactions(1);

        if (isSucceeded) {
            Intent broadcastIntent = new Intent("action.addCountManifestFinished");
            LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
            // notify synchronous
            ChangeTracker.markChanged(1);
            // notify content provider
            getContentResolver().notifyChange(ProviderContract.ProductUris.getContentUri(getPackageName()), null);
            getContentResolver().notifyChange(ProviderContract.ManifestUris.getContentUri(getPackageName()), null);
        }

        return isSucceeded;
    }

    /**
     * 提交盘点单.
     */
    public boolean submitCountingManifest() {
        boolean isSucceeded = editor.saveCountingTransactions(0);

        if (isSucceeded) {
            Intent broadcastIntent = new Intent("action.addCountManifestFinished");
            LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
            // notify synchronous
            ChangeTracker.markChanged(1);
            // notify content provider
            getContentResolver().notifyChange(ProviderContract.ProductUris.getContentUri(getPackageName()), null);
            getContentResolver().notifyChange(ProviderContract.ManifestUris.getContentUri(getPackageName()), null);
        }

        return isSucceeded;
    }

    /**
     * 给当前的单据添加一些款项明细.
     */
    public void addTransactions(List<ManifestTransaction> transactions) {
        if (editor == null) {
            return;
        }

        editor.addTransactions(transactions);
        notifyManifestChanged();
    }

    /**
     * 设置明细.
     */
    public void setTransactionArray(ManifestTransaction[] transactions) {
        if (editor == null) {
            return;
        }

        // Unlike addTransactions, no change broadcast is sent here, so listeners must refresh
        // themselves.
        editor.setTransactionArray(transactions);
    }

    /**
     * 设置车牌号.
     */
    public void setPlateNumber(String plateNumber) {
        // No editor check; isLogisticsEnabled reads this value back through getPlateNumber.
        editor.setPlateNumber(plateNumber);
    }

    /**
     * 设置源仓库ID.
     */
    public void setSourceWarehouseId(long sourceWarehouseId) {
        // No editor check here, nor in setTargetWarehouseId; setWarehouseId reaches this method
        // too.
        editor.setSourceWarehouseId(sourceWarehouseId);
    }

    /**
     * 设置目标仓库ID.
     */
    public void setTargetWarehouseId(long targetWarehouseId) {
        editor.setTargetWarehouseId(targetWarehouseId);
    }

    /**
     * 设置往来单位
     */
    public void setContacts(Contacts contacts) {
        if (editor == null) {
            return;
        }

        editor.setContacts(contacts);
        notifyCounterPartyChanged();
    }

    /**
     * 设置经手人
     */
    public void setPartnerUuid(String partnerUuid) {
        if (editor == null) {
            return;
        }

        editor.setPartnerUuid(partnerUuid);
        notifyCounterPartyChanged();
    }

    /**
     * 设置折扣, 并清除抹零.
     */
    public void applyDiscount(double discount) {
        if (editor == null) {
            return;
        }

        // The erase amount is cleared before the discount is applied, so a new discount never
        // keeps an erase amount set against the old total.
        this.editor.clearEraseAmount();
        editor.applyDiscount(discount);
        notifyManifestChanged();
    }

    /**
     * 清除抹零.
     */
    public void clearEraseAmount() {
        if (editor == null) {
            return;
        }

        editor.clearEraseAmount();
        notifyManifestChanged();
    }

    /**
     * 设置抹零金额.
     *
     * @param eraseAmount 抹零金额.
     */
    public void setEraseAmount(double eraseAmount) {
        // No editor check here, unlike clearEraseAmount; setEraseChange reaches this method too.
        editor.setEraseAmount(eraseAmount);
        notifyManifestChanged();
    }

    /**
     * 设置支付类型
     */
    public void setPayMethod(String SysPayMethodName) {
        if (editor == null) {
            return;
        }

        // The pay method is stored without any change broadcast.
        editor.setPayMethod(SysPayMethodName);
    }

    /**
     * 设置备注.
     */
    public void setRemark(String remark) {
        if (editor == null) {
            return;
        }

        editor.setRemark(remark);
    }

    /**
     * 直接修改实收金额.
     *
     * @param realPayAmount 实收金额.
     */
    public void setRealPayAmount(double realPayAmount) {
        if (editor == null) {
            return;
        }

        // The amount is stored without any change broadcast.
        editor.setRealPayAmount(realPayAmount);
    }

    /**
     * 开始新的单据编辑
     *
     * @param type 单据类型
     * @param partnerUUID 往来单位uuid
     * @param arapList ARAP列表
     */
    public void startManifestWithArap(int type, String partnerUUID, ManifestARAP[] arapList) {
        ServiceAgent user = UserManager.getInstance(this).getCurrentUser();
        // No start broadcast for ARAP editors; a later saveManifest() sees isArap and saves the
        // ARAP records instead of a manifest.
        this.editor = new ManifestEditor(user, type, partnerUUID, arapList);
    }

    /**
     * 开始新的单据编辑
     *
     * @param type 单据类型
     */
    public void startManifest(int type) {
        ServiceAgent user = UserManager.getInstance(this).getCurrentUser();
        // Ordinary manifests use a ReceiptPrinter editor, which preInsertRemoteManifest needs. Recharge,
        // refund, assembly and counting manifests use a plain ManifestEditor.
        this.editor = new ReceiptPrinter(user, type);

        // Sent after the editor is replaced, so listeners that read state on receipt see the new,
        // empty editor.
        Intent intent = new Intent("action.addManifestStart");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * 设置餐桌id和餐桌名 (区域名+桌名).
     */
    public void setDiningTable(long linkedManifestId, String remark) {
        if (editor == null) {
            return;
        }

        // The table is stored as a linked manifest ID plus the extra remark, area name and table
        // name; nothing is broadcast.
        editor.setLinkedManifestId(linkedManifestId);
        editor.setExtraRemark(remark);
    }

    /**
     * 放弃当前的单据编辑器.
     */
    public void releaseEditor() {
        // Drops the editor without clearing it and without any broadcast; discardEditor instead
        // keeps the editor and empties it.
        editor = null;
    }

    /**
     * 添加明细.
     */
    public void addTransaction(@NonNull ManifestTransaction transaction) {
        if (editor == null) {
            return;
        }

        // updateTransaction also lands here, so adding and updating a line share one editor call.
        editor.addTransaction(transaction);
        notifyManifestChanged();
    }

    /**
     * 移除明细.
     */
    public void removeTransactionByItem(ManifestTransaction transaction) {
        if (editor == null) {
            return;
        }

        editor.removeTransactionByItem(transaction);
        notifyManifestChanged();
    }

    /**
     * 移除明细.
     */
    public void removeTransactionsContaining(String productUUID, String productUnitUUID) {
        if (editor == null) {
            return;
        }

        editor.removeTransactionsContaining(productUUID, productUnitUUID);
        notifyManifestChanged();
    }

    /**
     * 获取单据.
     */
    public Manifest peekWarehouseManifest() {
        if (editor == null) {
            return null;// 异常
        }
        // No broadcast or URI notice follows and the editor stays open; any result that is not a
        // Manifest gives null.
        Object resultObj = editor.submitToWarehouse();
        return resultObj instanceof Manifest ? (Manifest) resultObj : null;
    }

    /**
     * 开始编辑已经保存好的单据.
     */
    @WorkerThread
    public void startEditManifest(@NonNull Manifest existingManifest) {
        ServiceAgent user = UserManager.getInstance(this).getCurrentUser();

        // 1. 创建新的单据编辑器
        editor = new ReceiptPrinter(user, existingManifest, false);

        // 2. 发送广播
        Intent broadcastIntentRun = new Intent("action.addManifestStart");
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntentRun);
    }

    /**
     * 开始重新编辑已经保存好的单据.
     */
    @WorkerThread
    public void startReEditManifest(@NonNull Manifest existingManifest) {
        ServiceAgent user = UserManager.getInstance(this).getCurrentUser();

        // 1. 创建新的单据编辑器
        editor = new ReceiptPrinter(user, existingManifest, true);

        // 2. 发送广播
        Intent broadcastIntentRun = new Intent("action.addManifestStart");
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntentRun);
    }

    /**
     * 根据老的单据内容来填充新的编辑内容.
     */
    @WorkerThread
    public void startManifestFromExisting(@NonNull Manifest existingManifest) {
        int type = existingManifest.getType();
        long sourceWarehouseId = existingManifest.sourceWarehouseID;

        ServiceAgent user = UserManager.getInstance(this).getCurrentUser();

        // 1. 创建新的单据编辑器
        editor = new ReceiptPrinter(user, type);

        // Apart from what fillSkuValues copies, the new editor takes only the type and source
        // warehouse from the old manifest.
        editor.setSourceWarehouseId(sourceWarehouseId);

        // 2. 填充新单的明细
        editor.fillSkuValues(existingManifest);

        // 3. 发送广播
        Intent broadcastIntentRun = new Intent("action.addManifestStart");
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntentRun);
    }

    /**
     * 开始组装拆装.
     */
    public void startProductAssemble() {
        ServiceAgent user = UserManager.getInstance(this).getCurrentUser();
        // A plain editor for assembly, announced with productAssemble rather than
        // addManifestStart.
        this.editor = new ManifestEditor(user, Manifest.TYPE_MANUFACTURING);

        Intent broadcastIntent = new Intent("action.productAssemble");
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }

    /**
     * 开始进货盘点.
     */
    public void startCountingManifest() {
        ServiceAgent user = UserManager.getInstance(this).getCurrentUser();
        // A plain editor for counting, announced with addCountManifestStart, which the counting
        // save methods answer with addCountManifestFinished.
        this.editor = new ManifestEditor(user, Manifest.TYPE_INVENTORY);

        Intent broadcastIntent = new Intent("action.addCountManifestStart");
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }

    /**
     * 更新明细.
     */
    public void updateTransactions(List<ManifestTransaction> transactionsToAdd) {
        if (editor == null) {
            return;
        }

        editor.updateTransactions(transactionsToAdd);
        notifyManifestChanged();
    }

    /**
     * 计算sku的整数部分或余数部分结余数.
     *
     * @param type 计算类型.
     */
    public double computeFractionalPart(int type) {
        if (editor == null) {
            return 0.0;
        }

        // Listeners are notified after every computation, as after an edit; 0.0 is returned
        // without an editor.
        double result = editor.computeFractionalPart(type);
        notifyManifestChanged();
        return result;
    }

    /**
     * 移除盘点明细.
     */
    public void removeCountingTransaction(CountingTransaction transaction) {
        if (editor == null) {
            return;
        }

        editor.removeCountingTransaction(transaction);
        notifyManifestChanged();
    }

    /**
     * 获取指定商品所有sku的进货盘点数据.
     */
    public List<CountingTransaction> getCountingTransactionsFor(InventoryDetail details) {
        if (editor == null) {
            return new ArrayList<>();
        }

        // Empty list without an editor.
        return editor.buildCountingTransactions(details);
    }

    /**
     * 获取指定商品所有sku的明细.
     */
    public List<ManifestTransaction> getManifestTransactionsFor(Product product, HashMap<String, List<SKUValue>> skuValueMap) {
        // Forwards with an empty cooperation UUID.
        return getManifestTransactionsFor(product, skuValueMap, "");
    }

    /**
     * 获取指定商品所有sku的盘点明细.
     */
    public List<CountingTransaction> getCountingTransactionsFor(Product product,
                                                                HashMap<String, List<SKUValue>> skuValueMap,
                                                                InventoryDetail details) {
        if (editor == null) {
            return new ArrayList<>();
        }

        // Empty list without an editor.
        return editor.buildCountingTransactionsForProduct(product, skuValueMap, details);
    }

    /**
     * 获取指定商品所有sku的明细.
     *
     * @param cooperationUUID 合作伙伴的UUID.
     */
    public List<ManifestTransaction> getManifestTransactionsFor(Product product, HashMap<String, List<SKUValue>> skuValueMap, String cooperationUUID) {
        if (editor == null) {
            return new ArrayList<>();
        }

        // Empty list without an editor; the cooperation UUID goes to the editor as given.
        return editor.buildManifestTransactions(product, skuValueMap, cooperationUUID);
    }

    /**
     * 获取现金账户uuid.
     */
    public String getCashAccountUuid() {
        // This and the account-name getters below read the editor directly, so an editor must have
        // been started.
        return editor.getCashAccountUuid();
    }

    /**
     * 获取现金账户支付方式.
     */
    public String getCashPayMethod() {
        return editor.getCashPayMethod();
    }

    /**
     * 获取现金账户支付方式的别名.
     */
    public String getCashPayAlias() {
        return editor.getCashPayAlias();
    }

    /**
     * 获取库存信息.
     *
     * @param details      库存商品sku的实时信息.
     * @param transactions 明细数据.
     * @return sku-库存.
     */
    public Map<String, String> getInventoryCountMap(InventoryDetail details, List<ManifestTransaction> transactions) {
        // Needs an editor; the map comes from the editor.
        return editor.buildInventoryCountMapByKey(details, transactions);
    }

    /**
     * 获取sku-IDs 和价格的对应表.
     */
    public Map<String, Double> getSkuPriceMap(Product product) {
        return editor.getSkuPriceMap(product);
    }

    /**
     * 根据商品 Id 和 sku 值生成 key.
     */
    public String getTransactionKey(ManifestTransaction manifestTransaction) {
        // Goes through editor.getTransactionKey, while buildTransactionKey below goes through
        // editor.buildTransactionKey with false; the two keys come from different editor methods.
        return editor.getTransactionKey(manifestTransaction);
    }

    /**
     * 生成盘点明细key值.
     */
    public String buildCountingKey(CountingTransaction transaction) {
        return editor.buildCountingKey(transaction);
    }

    /**
     * 获取现金账户名称.
     */
    public String getCashAccountName() {
        return editor.getCashAccountName();
    }

    /**
     * 根据商品 Id 和 sku 值生成 key.
     */
    public String buildTransactionKey(ManifestTransaction manifestTransaction) {
        return editor.buildTransactionKey(manifestTransaction, false);
    }

    /**
     * 获取微信账户支付方式.
     */
    public String getWeixinPayMethod() {
        return editor.getWeixinPayMethod();
    }

    /**
     * 获取微信账户名称.
     */
    public String getWeixinAccountName() {
        return editor.getWeixinAccountName();
    }

    /**
     * 获取支付宝收款账户.
     */
    public String getAlipayAccountName() {
        return editor.getAlipayAccountName();
    }

    /**
     * 获取储值卡账户.
     */
    public String getStoredValueCardName() {
        return editor.getStoredValueCardName();
    }

    /**
     * 获取赊销账户
     */
    public String getCreditSaleName() {
        return editor.getCreditSaleName();
    }

    /**
     * 获取赊购账户
     */
    public String getCreditPurchaseName() {
        return editor.getCreditPurchaseName();
    }

    /**
     * 获取其他账户
     */
    public String getOfflineAccountName() {
        return editor.getOfflineAccountName();
    }

    /**
     * 获取其他账户流水号
     */
    public String getOfflineAccountCode() {
        return editor.getOfflineAccountCode();
    }

    /**
     * 获取其他账户类型
     */
    public String getOfflineAccountType() {
        return editor.getOfflineAccountType();
    }


    //------------------------------------------------------------------------------------------
    // The names the presenters call these operations by.

    public int getManifestType() {
        // This method and the ones after it down to setRealAmount only forward to the operations
        // above and keep their null handling.
        return getType();
    }

    public String getManifestId() {
        return getManifestIdValue();
    }

    public String getCurrentManifestId() {
        return getManifestIdValue();
    }

    public List<ManifestTransaction> getTransactions() {
        return getTransactionsList();
    }

    public List<ManifestTransaction> getTransList() {
        return getTransactionsList();
    }

    public List<CountingTransaction> getCountingTransactions() {
        return getCountingTransactionsList();
    }

    public double getPayablePrice() {
        return getUnpaidAmount();
    }

    public double getTotalPrice() {
        return getTotalAmount();
    }

    public double getTotalDiscount() {
        return getDiscount();
    }

    public int getGoodsCount() {
        return getTransactionCount();
    }

    public long getManifestDate() {
        return getDate();
    }

    public void setManifestTime(long timestamp) {
        setDate(timestamp);
    }

    public long getWarehouseId() {
        return getSourceWarehouseId();
    }

    public void setWarehouseId(long warehouseId) {
        setSourceWarehouseId(warehouseId);
    }

    public void setDiscount(double discount) {
        // Goes through applyDiscount, so it also clears any erase amount.
        applyDiscount(discount);
    }

    /** 抹零 */
    public void setEraseChange(double amount) {
        setEraseAmount(amount);
    }

    public void clearEraseChange() {
        clearEraseAmount();
    }

    public double getChange() {
        return getEraseAmount();
    }

    public double eraseChange(int type) {
        return computeFractionalPart(type);
    }

    public void startNewManifest(int type) {
        startManifest(type);
    }

    public void initManifestARAP(int type, String partnerUUID, ManifestARAP[] arapList) {
        startManifestWithArap(type, partnerUUID, arapList);
    }

    public void startCounting() {
        startCountingManifest();
    }

    public void updateCountingTransactions(List<CountingTransaction> transactions) {
        putCountingTransactions(transactions);
    }

    public boolean saveCountManifest() {
        return saveCountingManifest();
    }

    public boolean isSkuValueSelected(Product product, SKUValue skuValue) {
        return containsSku(product, skuValue);
    }

    public String getSkuKey(ManifestTransaction transaction) {
        return getTransactionKey(transaction);
    }

    public String getTransactionKey(CountingTransaction transaction) {
        return buildCountingKey(transaction);
    }

    public Map<String, String> getSkuDescriptionMap(InventoryDetail details, List<ManifestTransaction> transactions) {
        return getInventoryCountMap(details, transactions);
    }

    public List<ManifestTransaction> createTransactions(Product product, HashMap<String, List<SKUValue>> skuValueMap) {
        return getManifestTransactionsFor(product, skuValueMap);
    }

    public List<ManifestTransaction> createTransactions(Product product, HashMap<String, List<SKUValue>> skuValueMap,
                                                        String cooperationUUID) {
        return getManifestTransactionsFor(product, skuValueMap, cooperationUUID);
    }

    public List<CountingTransaction> createCountingTransactions(Product product, HashMap<String, List<SKUValue>> skuValueMap,
                                                                InventoryDetail details) {
        return getCountingTransactionsFor(product, skuValueMap, details);
    }

    public List<CountingTransaction> createDetailCountingTransactions(InventoryDetail details) {
        return getCountingTransactionsFor(details);
    }

    public void updateTransaction(ManifestTransaction transaction) {
        addTransaction(transaction);
    }

    public void removeTransaction(ManifestTransaction transaction) {
        removeTransactionByItem(transaction);
    }

    public void removeTransactions(String productUUID, String productUnitUUID) {
        // Overload of removeTransactions(List): this one removes by product and unit UUID, while
        // deleteTransList resolves to the List version.
        removeTransactionsContaining(productUUID, productUnitUUID);
    }

    public void updateTransList(List<ManifestTransaction> transactions) {
        updateTransactions(transactions);
    }

    public void deleteTransList(List<ManifestTransaction> transactions) {
        removeTransactions(transactions);
    }

    public void editManifest(Manifest manifest) {
        startEditManifest(manifest);
    }

    public void recoverManifest(Manifest manifest) {
        startReEditManifest(manifest);
    }

    public void copyManifest(Manifest manifest) {
        startManifestFromExisting(manifest);
    }

    public void clearTransactions() {
        // clearTransactions and resetManifest keep the editor and empty it, while abandonManifest
        // drops it through releaseEditor.
        discardEditor();
    }

    public void resetManifest() {
        discardEditor();
    }

    public void abandonManifest() {
        releaseEditor();
    }

    public void setCounterParty(Contacts contacts) {
        setContacts(contacts);
    }

    public Contacts getCounterParty() {
        return getContacts();
    }

    public void setRealAmount(double amount) {
        setRealPayAmount(amount);
    }

    /** 当前单据的单号, generated on first use */
    public String generateManifestId() {
        // Returns the current ID of the editor, or "" without one.
        return getManifestIdValue();
    }

    /** 当前单据的时间 (秒) */
    public long generateManifestTime() {
        return getDate();
    }

    public String getDefaultPayMethod() {
        return getCashPayMethod();
    }

    /** 设置单号 */
    public void setManifestId(String manifestId) {
        // No editor check; an editor must exist.
        editor.setManifestId(manifestId);
    }

    /** 新单号 */
    public String newManifestId() {
        // Creates an ID without assigning it; resetPayQuery creates one and assigns it in a single
        // step.
        return editor.createManifestId();
    }

    /** 在线支付查询作废后, 换新单号 (商户订单号) 以便重新支付 */
    public void resetPayQuery() {
        if (editor != null) {
            // Without an editor this does nothing; the old ID is overwritten.
            editor.setManifestId(editor.createManifestId());
        }
    }

    /** 收银版付款方式: 钱箱账户 */
    public String getCashRegisterPayMethod() {
        // Returns the cash-box account UUID; an editor must exist.
        return editor.getCashBoxAccountUUID();
    }

    /** 当前结算账户 */
    public String getPayAccount() {
        return editor == null ? "" : editor.getPayMethod();
    }

    /** 单据已提交 (提交成功后编辑器被清空) */
    public boolean isManifestSaved() {
        // True whenever no editor exists, which also covers the time before any start method and
        // after releaseEditor or abandonManifest.
        return editor == null;
    }

    public int getOrderType() {
        return getType();
    }

    /** 当前操作员 id */
    public String getCurrentUserId() {
        ServiceAgent user = UserManager.getInstance(this).getCurrentUser();
        // "" when there is no current user or it has no service manager.
        return user == null || user.getServiceManager() == null ? "" : user.getServiceManager().getUserId();
    }

    /** 当前操作员名称 */
    public String getUserName() {
        ServiceAgent user = UserManager.getInstance(this).getCurrentUser();
        // Prefers the self member's display name; a SyncUserAgent without one falls back to its
        // user info, and any other user gets "".
        BookMember member = user instanceof SyncUserAgent ? ((SyncUserAgent) user).getSelfMember() : null;
        if (member != null) {
            return member.getDisplayName();
        }
        return user instanceof SyncUserAgent ? ((SyncUserAgent) user).getUserInfo().getDisplayName() : "";
    }

    /** 提交损耗单 (盘点明细) */
    public boolean saveWasteManifest() {
        // Passes 2 to the editor; otherwise handled like saveCountingManifest.
        boolean isSucceeded = editor.saveCountingTransactions(2);
        if (isSucceeded) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("action.addCountManifestFinished"));
            ChangeTracker.markChanged(1);
            getContentResolver().notifyChange(ProviderContract.ProductUris.getContentUri(getPackageName()), null);
            getContentResolver().notifyChange(ProviderContract.ManifestUris.getContentUri(getPackageName()), null);
        }
        return isSucceeded;
    }

    /** 移除某商品的所有明细 */
    public void removeProduct(String productUUID) {
        if (editor == null) {
            return;
        }
        // Removes by product UUID alone, across all units, then notifies listeners.
        editor.removeEntriesContaining(productUUID);
        notifyManifestChanged();
    }

    /** 明细合计 (each line's count × price), the total the product pickers show; 0 without lines */
    public double getMinTransactionPrice() {
        return getTotalAmount();
    }

    /** 明细中的最高单价, 无明细时为 0 */
    public double getMaxTransactionPrice() {
        // Starting at 0 means an empty list gives 0 and negative prices never win; for prices 3.5,
        // 12 and 8 the result is 12.
        double max = 0;
        for (ManifestTransaction transaction : getTransactionsList()) {
            max = Math.max(max, transaction.getProductPrice());
        }
        return max;
    }

    /** 填了车牌号 (物流) 的单据 */
    public boolean isLogisticsEnabled() {
        // True for any non-empty plate number; without an editor getPlateNumber gives "", so the
        // result is false.
        return !TextUtils.isEmpty(getPlateNumber());
    }

    /** 设置单据状态 (出货状态) */
    public void setShipmentStatus(int status) {
        if (editor != null) {
            // The status is stored without any broadcast; ignored without an editor.
            editor.setStatus(status);
        }
    }

    /** 切换单据类型: 当前不是该类型时开始新的单据 */
    public void setManifestType(int type) {
        // Asking for the current type keeps the open editor and its lines; a different type, or no
        // editor, starts a fresh ReceiptPrinter and broadcasts addManifestStart.
        if (editor == null || editor.getType() != type) {
            startManifest(type);
        }
    }

    /** 下单设备 (getDeviceId() is taken by Context) */
    public String getOrderDeviceId() {
        // "" without an editor.
        return editor == null ? "" : editor.getDeviceId();
    }

    public void setDeviceId(String deviceId) {
        if (editor != null) {
            // Ignored without an editor.
            editor.setDeviceId(deviceId);
        }
    }
}
