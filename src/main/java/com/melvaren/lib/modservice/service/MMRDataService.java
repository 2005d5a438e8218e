/*
 * Runs account-book operations for the signed-in user on the IntentService worker thread and
 * reports each outcome as a local broadcast. Static start methods build an intent with an action
 * string. onStart decides whether to queue it, and onHandleIntent sends it to a private handler
 * that works through the current SyncUserAgent, PermissionManager and ProviderContract. Each
 * handler writes extra.result and extra.resultDescription onto the intent it received and
 * broadcasts that intent, so listeners register for the request's own action. A long-running
 * background sync loop shares backgroundSyncing and workerThread with onStart; any other action
 * clears the flag and interrupts the loop, because the single worker thread processes one intent
 * at a time.
 */
package com.melvaren.lib.modservice.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.melvaren.lib.common.result.ServerResult;
import com.melvaren.lib.common.strings.NetworkUtils;
import com.melvaren.lib.common.trace.TimeTracer;
import com.melvaren.lib.modcore.ServiceManager;
import com.melvaren.lib.modcore.model.BookInfo;
import com.melvaren.lib.modservice.provider.ProviderContract;
import com.melvaren.useragent.PermissionManager;
import com.melvaren.useragent.ServiceAgent;
import com.melvaren.useragent.SyncUserAgent;
import com.melvaren.useragent.UserManager;

public class MMRDataService extends IntentService {
    /**
     * Returned by onBind. LocalBinder declares no members, so binding gives clients nothing beyond
     * what Binder itself provides.
     */
    private LocalBinder binder = new LocalBinder();
    /**
     * Written by onStart on the calling thread and read by the loop on the worker thread, which is
     * why it is volatile. True keeps the background loop running; every non-sync action sets it to
     * false.
     */
    private volatile boolean backgroundSyncing = false;
    /**
     * The thread currently inside onHandleIntent, which onStart interrupts to break the loop's
     * sleep. It is set for every intent and cleared, under the instance lock, only after the
     * background loop returns.
     */
    private Thread workerThread = null;

    public MMRDataService() {
        super("MMRDataService");
    }

    /**
     * Maps a sync code to a user-facing message. Every caller treats an empty result as success,
     * because it sets extra.result from TextUtils.isEmpty. Positive codes other than 3 and 10 give
     * "", while zero and unlisted negative codes fall to the last branch.
     */
    private String getErrorMessage(int errorCode, ServerResult syncConfig) {
        String message = "";
        if (errorCode == 3) {
            message = "您的手机时间有误，请及时修改。";
        } else if (errorCode == -5) {
            message = "您的账号已在其他设备登录,请重新登录.";
        } else if (errorCode == -120) {
            message = "您的本地数据异常,请联系客服";
        } else if (errorCode == 10) {
            message = "店铺数据校验失败,请重试";
        } else if (errorCode == -140) {
            message = "店铺数据不匹配,请尝试重新登录";
        } else if (errorCode == -6) {
            message = "您已不是此店铺的一员,请联系店长咨询";
        } else if (errorCode == -7) {
            message = "当前同步人数过多,请稍候再试";
        } else if (errorCode <= 0) {
            if (syncConfig != null && !"success".equalsIgnoreCase(syncConfig.getStatus())) {
                message = syncConfig.getMessage();
            }
            if (TextUtils.isEmpty(message)) {
                message = "请检查网络连接,稍候再试(" + errorCode + ").";
            }
        }
        return message;
    }

    /**
     * Called only from the switch branch of onHandleIntent, before switchAccountBook runs.
     */
    private void stopManifestService() {
        stopService(ManifestOperateService.createIntent(this));
    }

    /**
     * Each start method only queues an intent. The work and the reply broadcast happen later on
     * the worker thread, and because this action is not syncBackground, its arrival stops any
     * running background loop.
     */
    public static void startPushAllAccountBooks(Context context) {
        Intent intent = new Intent(context, MMRDataService.class);
        intent.setAction("action.pushAllAccountBooks");
        context.startService(intent);
    }

    /**
     * The book id travels in extra.accountBookId and is read back by switchAccountBook.
     */
    public static void startSwitchAccountBook(Context context, String accountBookId) {
        Intent intent = new Intent(context, MMRDataService.class);
        intent.setAction("action.switchAccountBook");
        intent.putExtra("extra.accountBookId", accountBookId);
        context.startService(intent);
    }

    private void switchAccountBook(Intent intent) {
        String bookId = intent.getStringExtra("extra.accountBookId");
        // needsAccountBookSwitch has already called openBook, so when it returns true the new book
        // is open and only the role check remains.
        boolean result = needsAccountBookSwitch(bookId);
        String errorMessage = "";
        if (result) {
            // If the role refresh fails for the newly opened book, ownership is transferred to the
            // user's own id and recoverCurrentBook is called. Account-book URI observers are then
            // notified, and result stays false.
            result = PermissionManager.refreshRole(this);
            if (!result) {
                SyncUserAgent userAgent = (SyncUserAgent) UserManager.getInstance(this).getCurrentUser();
                userAgent.transferOwner(userAgent.getUserInfo().getUserId());
                userAgent.recoverCurrentBook();
                getContentResolver().notifyChange(ProviderContract.UserUris.AccountBookUris.getContentUri(getPackageName()), null);
                errorMessage = "您不是此店铺的一员,请联系店长咨询";
            }
            // Runs for a switched book whether or not the role check passed, so data observers
            // reload after either outcome.
            ProviderContract.notifyDataChanged(this);
        } else {
            errorMessage = "无法切换到此店铺";
        }
        // The result extras go on the incoming intent, so the broadcast carries
        // action.switchAccountBook and the original extra.accountBookId.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        intent.putExtra("extra.result", result);
        intent.putExtra("extra.resultDescription", errorMessage);
        localBroadcastManager.sendBroadcast(intent);
    }

    public static void startQuitThisAccountBook(Context context) {
        Intent intent = new Intent(context, MMRDataService.class);
        intent.setAction("action.quitThisAccountBook");
        context.startService(intent);
    }

    /**
     * Checks the network first, then that the current user is a SyncUserAgent. On failure it
     * reports the agent's getLastError, falling back to a fixed message when that is empty.
     */
    private void quitAccountBook(Intent intent) {
        String errorDescription;
        boolean result;
        if (NetworkUtils.isNetworkAvailable(this)) {
            ServiceAgent userAgent = UserManager.getInstance(this).getCurrentUser();
            if (userAgent instanceof SyncUserAgent) {
                SyncUserAgent syncUserAgent = (SyncUserAgent) userAgent;
                result = syncUserAgent.quitCurrentBook();
                if (!result) {
                    errorDescription = syncUserAgent.getLastError();
                    if (TextUtils.isEmpty(errorDescription)) {
                        errorDescription = "退店失败.";
                    }
                } else {
                    errorDescription = "";
                }
            } else {
                result = false;
                errorDescription = "请先登录买卖人账号";
            }
        } else {
            errorDescription = "请打开网络后重试";
            result = false;
        }
        intent.putExtra("extra.result", result);
        intent.putExtra("extra.resultDescription", errorDescription);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    public static void startEnableNewAccountBook(Context context) {
        Intent intent = new Intent(context, MMRDataService.class);
        intent.setAction("action.enableNewAccountBook");
        context.startService(intent);
    }

    /**
     * Same network, user and last-error fallback order as quitAccountBook. A success also calls
     * ProviderContract.notifyDataChanged so data observers reload.
     */
    private void enableNewAccountBook(Intent intent) {
        String errorDescription;
        boolean result;
        if (NetworkUtils.isNetworkAvailable(this)) {
            ServiceAgent userAgent = UserManager.getInstance(this).getCurrentUser();
            if (userAgent instanceof SyncUserAgent) {
                SyncUserAgent syncUserAgent = (SyncUserAgent) userAgent;
                result = syncUserAgent.createNewBook(this);
                if (!result) {
                    errorDescription = syncUserAgent.getLastError();
                    if (TextUtils.isEmpty(errorDescription)) {
                        errorDescription = "创建新店铺失败.";
                    }
                } else {
                    errorDescription = "";
                }
            } else {
                result = false;
                errorDescription = "请先登录买卖人账号";
            }
        } else {
            errorDescription = "请打开网络后重试";
            result = false;
        }
        if (result) {
            ProviderContract.notifyDataChanged(this);
        }
        intent.putExtra("extra.result", result);
        intent.putExtra("extra.resultDescription", errorDescription);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * The reply broadcast uses action.connect and is produced by updateBookList.
     */
    public static void startConnect(Context context) {
        Intent intent = new Intent(context, MMRDataService.class);
        intent.setAction("action.connect");
        context.startService(intent);
    }

    /**
     * connectConnectingBooks runs only when checkBooksSynced returns true; if either returns
     * false, the failure message is set. A user who is not a SyncUserAgent gets result false with
     * an empty description, unlike the other handlers. Account-book URI observers are notified
     * only on success.
     */
    private void updateBookList(Intent intent) {
        String errorDescription;
        boolean result;
        ServiceAgent userAgent = UserManager.getInstance(this).getCurrentUser();
        if (userAgent instanceof SyncUserAgent) {
            errorDescription = "";
            SyncUserAgent syncUserAgent = (SyncUserAgent) userAgent;
            result = syncUserAgent.checkBooksSynced();
            if (result) {
                result = syncUserAgent.connectConnectingBooks(this);
            }
            if (!result) {
                errorDescription = "更新店铺列表失败";
            }
        } else {
            result = false;
            errorDescription = "";
        }
        if (result) {
            getContentResolver().notifyChange(ProviderContract.UserUris.AccountBookUris.getContentUri(getPackageName()), null);
        }
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        intent.putExtra("extra.result", result);
        intent.putExtra("extra.resultDescription", errorDescription);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * After refreshAccountBook finishes, onHandleIntent requeues background sync.
     */
    public static void startRefreshAccountBook(Context context) {
        Intent intent = new Intent(context, MMRDataService.class);
        intent.setAction("action.refreshAccountBook");
        context.startService(intent);
    }

    /**
     * Skipped entirely, replying extra.result true with no description, when the user is not a
     * SyncUserAgent or DbUpgradeService is running.
     */
    private void refreshAccountBook(Intent intent) {
        ServiceAgent serviceAgent = UserManager.getInstance(this).getCurrentUser();
        if ((serviceAgent instanceof SyncUserAgent) && !DbUpgradeService.isUpgradeServiceRunning(this)) {
            Log.d("MMRDataService", "即将刷新,用户ID为: " + ((SyncUserAgent) serviceAgent).getUserInfo().getUserId());
            SyncUserAgent syncUserAgent = (SyncUserAgent) serviceAgent;
            TimeTracer.begin("/T/MMRDataService/refreshAccountBook", true);
            int result = syncUserAgent.syncCurrentBook();
            TimeTracer.end("/T/MMRDataService/refreshAccountBook", 10000L);
            Log.d("MMRDataService", "刷新结果为: " + result);
            String errorDescription = "";
            // A positive sync code still needs a successful role refresh. If the refresh fails,
            // the code is rewritten to -6 so the branch below handles it the same way as a -6 from
            // the sync.
            if (result > 0) {
                boolean success = PermissionManager.refreshRole(this);
                if (success) {
                    ProviderContract.notifyDataChanged(this);
                } else {
                    result = -6;
                }
            }
            // For -5 this only notifies the user URI; the message then comes from getErrorMessage,
            // and extra.authorityResult is false only in this case.
            if (result == -5) {
                getContentResolver().notifyChange(ProviderContract.UserUris.getContentUri(getPackageName()), null);
            } else if (result == -6) {
                // The book name is read before recoverCurrentBook, so the message names the book
                // being left. Without a ServiceManager or BookInfo, the fixed message is used
                // instead.
                ServiceManager serviceManager = syncUserAgent.getServiceManager();
                if (serviceManager != null) {
                    BookInfo bookInfo = serviceManager.getBookInfoService().getBookInfo();
                    if (bookInfo != null) {
                        errorDescription = String.format("您已不是店铺[%s]的一员,请联系店长咨询", bookInfo.getBookName());
                    }
                }
                if (TextUtils.isEmpty(errorDescription)) {
                    errorDescription = "您已不是此店铺的一员,请联系店长咨询.";
                }
                syncUserAgent.recoverCurrentBook();
                getContentResolver().notifyChange(ProviderContract.UserUris.AccountBookUris.getContentUri(getPackageName()), null);
            }
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
            // Example: result 1 after a passing role check gives an empty message and extra.result
            // true. Result 0 gives the generic text ending "(0)." and extra.result false.
            if (TextUtils.isEmpty(errorDescription)) {
                errorDescription = getErrorMessage(result, syncUserAgent.getSyncConfig());
            }
            intent.putExtra("extra.result", TextUtils.isEmpty(errorDescription));
            intent.putExtra("extra.resultDescription", errorDescription);
            intent.putExtra("extra.authorityResult", result != -5);
            localBroadcastManager.sendBroadcast(intent);
            return;
        }
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        intent.putExtra("extra.result", true);
        localBroadcastManager.sendBroadcast(intent);
    }

    public static void startDeleteCurrentAccountBook(Context context) {
        Intent intent = new Intent(context, MMRDataService.class);
        intent.setAction("action.deleteCurrentAccountBook");
        context.startService(intent);
    }

    /**
     * Same pattern as quitAccountBook, calling deleteCurrentBook. No provider notification is sent
     * on success.
     */
    private void deleteCurrentAccountBook(Intent intent) {
        boolean result;
        String errorDescription;
        if (NetworkUtils.isNetworkAvailable(this)) {
            ServiceAgent userAgent = UserManager.getInstance(this).getCurrentUser();
            if (userAgent instanceof SyncUserAgent) {
                SyncUserAgent syncUserAgent = (SyncUserAgent) userAgent;
                result = syncUserAgent.deleteCurrentBook();
                if (!result) {
                    errorDescription = syncUserAgent.getLastError();
                    if (TextUtils.isEmpty(errorDescription)) {
                        errorDescription = "删除失败.";
                    }
                } else {
                    errorDescription = "";
                }
            } else {
                result = false;
                errorDescription = "请先登录买卖人账号";
            }
        } else {
            result = false;
            errorDescription = "请打开网络后重试";
        }
        intent.putExtra("extra.result", result);
        intent.putExtra("extra.resultDescription", errorDescription);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Queued only when no loop is already running; see onStart.
     */
    public static void startSyncBackground(Context context) {
        Intent intent = new Intent(context, MMRDataService.class);
        intent.setAction("action.syncBackground");
        context.startService(intent);
    }

    /**
     * Does no work of its own: its arrival at onStart is what clears backgroundSyncing and
     * interrupts the loop.
     */
    public static void startStopSyncBackground(Context context) {
        Intent intent = new Intent(context, MMRDataService.class);
        intent.setAction("action.stopSyncBackground");
        context.startService(intent);
    }

    public static void startBecomeBoss(Context context) {
        Intent intent = new Intent(context, MMRDataService.class);
        intent.setAction("action.becomeBoss");
        context.startService(intent);
    }

    /**
     * Reports only the syncPermissions outcome. The result of the role refresh that follows is not
     * checked, and the description is always empty.
     */
    private void becomeBoss(Intent intent) {
        ServiceAgent userAgent = UserManager.getInstance(this).getCurrentUser();
        boolean success = false;
        if (userAgent instanceof SyncUserAgent) {
            SyncUserAgent syncUserAgent = (SyncUserAgent) userAgent;
            success = syncUserAgent.syncPermissions(true);
            if (success) {
                PermissionManager.refreshRole(this);
            }
        }
        intent.putExtra("extra.result", success);
        intent.putExtra("extra.resultDescription", "");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Continues only while the flag is set and the last code is not -6, -5 or -120. Any other
     * negative code keeps the loop going with a longer interval.
     */
    private boolean shouldContinueSync(int errorCode) {
        return backgroundSyncing && errorCode != -6 && errorCode != -5 && errorCode != -120;
    }

    /**
     * Sent at the start of every loop pass, and pauseBackgroundSync is sent before each sleep, so
     * listeners can tell when a sync step is active.
     */
    private void resumeBackgroundSync() {
        Intent intent = new Intent("action.backgroundSyncingResume");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void pauseBackgroundSync() {
        Intent intent = new Intent("action.backgroundSyncingPause");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void notifyPushSuccess() {
        Intent intent = new Intent("action.backgroundPushingSuccess");
        intent.putExtra("extra.result", true);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Syncs every book of a SyncUserAgent unless DbUpgradeService is running, and attaches the
     * user's info to the reply. Unlike switch and refresh, it does not requeue background sync
     * afterwards.
     */
    private void pushAllAccountBooks(Intent intent) {
        int errorCode;
        LocalBroadcastManager localBroadcastManager;
        ServiceAgent userAgent = UserManager.getInstance(this).getCurrentUser();
        if ((userAgent instanceof SyncUserAgent) && !DbUpgradeService.isUpgradeServiceRunning(this)) {
            Log.d("MMRDataService", "即将同步,用户ID为: " + ((SyncUserAgent) userAgent).getUserInfo().getUserId());
            SyncUserAgent syncUserAgent = (SyncUserAgent) userAgent;
            TimeTracer.begin("/T/MMRDataService/pushAllAccountBooks/syncbooks", true);
            errorCode = syncUserAgent.syncAllBooks();
            TimeTracer.end("/T/MMRDataService/pushAllAccountBooks/syncbooks");
            Log.d("MMRDataService", "同步结束,结果为: " + errorCode);
            localBroadcastManager = LocalBroadcastManager.getInstance(this);
            intent.putExtra("extra.userInfo", syncUserAgent.getUserInfo());
            String errorMessage = getErrorMessage(errorCode, syncUserAgent.getSyncConfig());
            intent.putExtra("extra.result", TextUtils.isEmpty(errorMessage));
            intent.putExtra("extra.resultDescription", errorMessage);
            intent.putExtra("extra.authorityResult", errorCode != -5);
            localBroadcastManager.sendBroadcast(intent);
        } else {
            localBroadcastManager = LocalBroadcastManager.getInstance(this);
            intent.putExtra("extra.result", true);
            localBroadcastManager.sendBroadcast(intent);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Recorded for every action so onStart can interrupt whichever intent the worker is
        // running.
        workerThread = Thread.currentThread();
        // Clears an interrupt left over from a stop request that hit the previous intent. Without
        // this, the first sleep of a new loop would throw at once and end the loop.
        Thread.interrupted();
        String action = intent.getAction();
        if ("action.switchAccountBook".equals(action)) {
            // The switch and refresh branches requeue action.syncBackground when done, because
            // their own arrival stopped any running loop.
            stopManifestService();
            switchAccountBook(intent);
            startSyncBackground(this);
        } else if ("action.pushAllAccountBooks".equals(action)) {
            pushAllAccountBooks(intent);
        } else if ("action.refreshAccountBook".equals(action)) {
            refreshAccountBook(intent);
            startSyncBackground(this);
        } else if ("action.connect".equals(action)) {
            updateBookList(intent);
        } else if ("action.syncBackground".equals(action)) {
            Log.d("MMRDataService", "syncBackground start");
            runBackgroundSyncLoop(intent);
            // Cleared under the same lock as onStart, so onStart does not interrupt a thread that
            // has already left the loop.
            synchronized (this) {
                workerThread = null;
            }
        } else if ("action.stopSyncBackground".equals(action)) {
            // handled in onStart, which clears the flag and interrupts the loop
        } else if ("action.quitThisAccountBook".equals(action)) {
            quitAccountBook(intent);
        } else if ("action.enableNewAccountBook".equals(action)) {
            enableNewAccountBook(intent);
        } else if ("action.deleteCurrentAccountBook".equals(action)) {
            deleteCurrentAccountBook(intent);
        } else if ("action.becomeBoss".equals(action)) {
            becomeBoss(intent);
        }
    }

    /**
     * Loops only while the flag is set, a current book id exists, DbUpgradeService is not running
     * and the network is available. After the loop ends, it sends one final broadcast on the
     * original syncBackground intent.
     */
    private void runBackgroundSyncLoop(Intent intent) {
        ServiceAgent serviceAgent = UserManager.getInstance(this).getCurrentUser();
        if ((serviceAgent instanceof SyncUserAgent) && !DbUpgradeService.isUpgradeServiceRunning(this)) {
            Log.d("MMRDataService", "syncBackground,用户ID为: " + ((SyncUserAgent) serviceAgent).getUserInfo().getUserId());
            SyncUserAgent userAgent = (SyncUserAgent) serviceAgent;
            // push every 15s, pull every 20 * 15s; each failure stretches the interval, each success shortens it
            long nextSyncTime = 15 * 1000;
            int pushErrorTimes = 1;
            long nextPushTime = System.currentTimeMillis() + 15000;
            int pullErrorTimes = 1;
            long nextPullTime = System.currentTimeMillis() + 15000;

            String errorDescription = "";
            // Starts at 1, so a loop that never syncs ends with getErrorMessage returning "" and a
            // normal exit, as long as a book is still selected.
            int result = 1;

            Log.d("MMRDataService", "syncBackground can sync: " + backgroundSyncing);

            while (backgroundSyncing &&
                    !TextUtils.isEmpty(userAgent.getCurrentBookId()) &&
                    !DbUpgradeService.isUpgradeServiceRunning(this) &&
                    NetworkUtils.isNetworkAvailable(this)) {
                resumeBackgroundSync();
                int error;
                long currentTime = System.currentTimeMillis();
                if (backgroundSyncing) {
                    if (nextPushTime <= currentTime) {
                        TimeTracer.begin("/T/MMRDataService/pushBackground", true);
                        error = userAgent.pushCurrentBook();
                        TimeTracer.end("/T/MMRDataService/pushBackground");
                        Log.d("MMRDataService", "syncBackground push: " + error);
                        // The new deadline uses the count from before this attempt's adjustment.
                        // Two failed pushes in a row schedule the next pushes 15s and then 30s
                        // later, leaving pushErrorTimes at 3; each success lowers it by one, but
                        // never below 1.
                        nextPushTime = currentTime + pushErrorTimes * nextSyncTime;
                        if (error < 0) {
                            pushErrorTimes++;
                        } else {
                            notifyPushSuccess();
                            if (--pushErrorTimes < 1) {
                                pushErrorTimes = 1;
                            }
                        }
                        result = error;
                    }
                }

                if (!shouldContinueSync(result)) {
                    break;
                }

                if (backgroundSyncing && nextPullTime <= currentTime) {
                    TimeTracer.begin("/T/MMRDataService/pullBackground", true);
                    error = userAgent.pullAndPushCurrent();
                    TimeTracer.end("/T/MMRDataService/pullBackground");
                    Log.d("MMRDataService", "syncBackground pull: " + error);
                    // The pull interval is 300s times pullErrorTimes. For example, one failed pull
                    // schedules the next pull 300s later, and the one after that 600s later.
                    nextPullTime = currentTime + nextSyncTime * 20 * pullErrorTimes;
                    if (error < 0) {
                        pullErrorTimes++;
                    } else {
                        pullErrorTimes--;
                        if (pullErrorTimes < 1) {
                            pullErrorTimes = 1;
                        }
                    }
                    result = error;

                    // As in refreshAccountBook, a positive pull code other than 2 needs a passing
                    // role refresh; otherwise it becomes -6 and ends the loop.
                    if (result > 0 && result != 2) {
                        if (PermissionManager.refreshRole(this)) {
                            ProviderContract.notifyDataChanged(this);
                        } else {
                            result = -6;
                        }
                    }
                }

                if (!shouldContinueSync(result)) {
                    break;
                }

                pauseBackgroundSync();
                // Sleeps for the shorter of the two intervals at the current counts. For example,
                // pushErrorTimes 3 and pullErrorTimes 1 give min(45s, 300s) = 45s. An interrupt
                // from onStart ends the loop here.
                long sleepTime = Math.min(nextSyncTime * pushErrorTimes, nextSyncTime * 20 * pullErrorTimes);
                try {
                    Thread.sleep(sleepTime);
                } catch (InterruptedException e) {
                    Log.d("MMRDataService", "syncBackground sleep interrupt");
                    break;
                }
            }

            // For -6 without a ServiceManager, it reports a load failure and skips
            // recoverCurrentBook. With one, the book name is read before recoverCurrentBook
            // switches away.
            if (result == -5) {
                getContentResolver().notifyChange(ProviderContract.UserUris.getContentUri(getPackageName()), null);
            } else if (result == -6) {
                ServiceManager serviceManager = userAgent.getServiceManager();
                if (serviceManager == null) {
                    errorDescription = "无法加载店铺数据";
                } else {
                    BookInfo bookInfo = serviceManager.getBookInfoService().getBookInfo();
                    if (bookInfo != null) {
                        errorDescription = String.format("您已不是店铺[%s]的一员,请联系店长咨询", bookInfo.getBookName());
                    } else {
                        errorDescription = "您已不是此店铺的一员,请联系店长咨询. 将为您切换至其他店铺";
                    }
                    userAgent.recoverCurrentBook();
                }
                getContentResolver().notifyChange(ProviderContract.UserUris.AccountBookUris.getContentUri(getPackageName()), null);
            }

            if (TextUtils.isEmpty(errorDescription)) {
                errorDescription = getErrorMessage(result, userAgent.getSyncConfig());
            }
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
                    .getInstance(this);
            // A normal exit needs both an empty message and a still-selected book, so a loop that
            // stopped because the book id became empty reports false with no description.
            boolean normalExit = TextUtils.isEmpty(errorDescription) && !TextUtils.isEmpty(userAgent.getCurrentBookId());
            intent.putExtra("extra.result", normalExit);
            intent.putExtra("extra.resultDescription", errorDescription);
            intent.putExtra("extra.authorityResult", result != -5);
            localBroadcastManager.sendBroadcast(intent);
            Log.d("MMRDataService", "syncBackground can stop. normal exit? " + normalExit);
            return;
        }
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        intent.putExtra("extra.result", true);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * For action.syncBackground, the intent is queued only if no loop is running; a duplicate that
     * arrives while a loop runs is dropped. Any other action is queued, clears backgroundSyncing
     * and interrupts the running loop, so the worker reaches the new intent after the loop's final
     * broadcast.
     */
    @Override
    public synchronized void onStart(Intent intent, int startId) {
        String action = intent.getAction();
        boolean sync = backgroundSyncing;
        boolean workerActive = sync && workerThread != null;
        if ("action.syncBackground".equals(action)) {
            backgroundSyncing = true;
            if (!workerActive) {
                super.onStart(intent, startId);
            }
        } else {
            super.onStart(intent, startId);
            backgroundSyncing = false;
            if (workerActive) {
                workerThread.interrupt();
            }
        }
    }

    /**
     * Returns true only when the user is a SyncUserAgent, the requested id differs from the
     * current one, and openBook returns a non-null ServiceManager that is a different instance
     * from the one in use. openBook is called as part of the check, so a true result means the
     * book is already open.
     */
    public boolean needsAccountBookSwitch(String bookId) {
        boolean needSwitch = true;
        UserManager userManager = UserManager.getInstance(this);
        ServiceAgent userAgent = userManager.getCurrentUser();
        if (userAgent instanceof SyncUserAgent) {
            SyncUserAgent syncUserAgent = (SyncUserAgent) userAgent;
            String currentBookId = syncUserAgent.getCurrentBookId();
            boolean same = currentBookId.equals(bookId);
            if (!same) {
                ServiceManager serviceManager = userAgent.getServiceManager();
                ServiceManager newServiceManager = syncUserAgent.openBook(bookId);
                needSwitch = newServiceManager != null && serviceManager != newServiceManager;
            }
        } else {
            needSwitch = false;
        }
        return needSwitch;
    }

    public class LocalBinder extends Binder {

    }
}
