/*
 * Upgrades the current user's databases in the background and reports one combined result as a
 * local broadcast. For a sync user, a helper thread starts one UpgradeThread per book, and each
 * thread reports its outcome and then its exit to upgradeHandler, which runs on the thread that
 * created the service. The handler counts outcomes down from pendingCount and broadcasts
 * "action.upgradeFinish" when the count reaches zero. It stops the service once the last thread
 * has removed itself from upgradeThreads. For any other user, a single thread runs the database,
 * schema and data upgrade steps in that order.
 */
package com.melvaren.lib.modservice.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.melvaren.lib.common.strings.NetworkUtils;
import com.melvaren.lib.modcore.DatabaseService;
import com.melvaren.sync.DatabaseUpdater;
import com.melvaren.sync.SyncAgent;
import com.melvaren.useragent.SyncUserAgent;
import com.melvaren.useragent.ServiceAgent;
import com.melvaren.useragent.UserManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库升级服务
 */
public class DbUpgradeService extends Service {

    /**
     * Threads still running for sync books, guarded by the list's own monitor. The helper thread
     * in onCreate fills it, message 4 on the handler empties it, and onDestroy interrupts whatever
     * is left.
     */
    private List<Thread> upgradeThreads = new ArrayList<>();
    /**
     * Outcomes still awaited before the result broadcast, set to the book count in onCreate. In
     * the local-database branch it keeps its default zero, so the first failure message takes it
     * to -1 and the broadcast goes out at once.
     */
    private int pendingCount;
    /**
     * Network state is read once in onCreate and handed to every DatabaseUpdater, so later
     * connectivity changes are not picked up.
     */
    private boolean isOnline = false;

    /**
     * Created on the main thread when the service is built, so every message below is handled
     * there, one at a time, in the order sent.
     */
    private Handler upgradeHandler = new Handler()
    {
        // A single result intent is reused across messages, so extras added by message 3 stay on
        // it until the broadcast.
        Intent result = new Intent("action.upgradeFinish");
        // Starts true and only ever turns false, so one failing book makes the whole broadcast
        // report failure.
        boolean isSuccess = true;
        // Holds the text of the most recent failure; earlier failure texts are overwritten.
        String resultStr = "";

        // Counts down one outcome. Example: three books give pendingCount 3; outcomes 0, 1 and 0
        // bring it to 0, and the third call broadcasts extra.result false with the failing book's
        // text.
        private void onTaskFinished()
        {
            synchronized(DbUpgradeService.this)
            {
                pendingCount--;
                Log.d("DbUpgradeService", "剩余要升级的数据库个数为: " + pendingCount);
                if(pendingCount <= 0)
                {
                    LocalBroadcastManager manager = LocalBroadcastManager.getInstance(DbUpgradeService.this);
                    result.putExtra("extra.result", isSuccess);
                    result.putExtra("extra.resultDescription", resultStr);
                    manager.sendBroadcast(result);
                }

            }
        }

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch(msg.what)
            {
                case 0: // 升级成功
                    onTaskFinished();
                    break;
                case 1: // 升级失败
                    isSuccess = false;
                    // msg.obj must be a String here; both senders in this class put the error text
                    // there.
                    resultStr = (String)msg.obj;
                    onTaskFinished();
                    break;
                case 2: // 通知有需联网的数据库升级
                    Log.d("DbUpgradeService", "需要在线升级数据库");
                    LocalBroadcastManager.getInstance(DbUpgradeService.this)
                            .sendBroadcast(new Intent("action.needOnlineUpgrade"));
                    break;
                case 3: // 通知重新登录进行升级
                    // Marks the pending result as needing a new login. handleResult sends this
                    // just before its own failure message, so it is handled before the count
                    // drops.
                    result.putExtra("extra.resultDescription", "请重新登录完成数据升级");
                    result.putExtra("extra.needLogin", true);
                    break;
                case 4:
                    // The exiting thread sends itself as msg.obj, so removal matches it by
                    // identity.
                    Thread task = (Thread)msg.obj;
                    // Stopping depends only on all threads exiting, not on the result broadcast.
                    // The lock waits until the helper thread has added every book's thread.
                    synchronized(upgradeThreads)
                    {
                        upgradeThreads.remove(task);
                        if(upgradeThreads.isEmpty())
                            stopSelf();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 启动数据库升级后台服务
     */
    public static void startUpgradeService(Context context)
    {
        context.startService(new Intent(context, DbUpgradeService.class));
    }

    public static void stopUpgradeService(Context context)
    {
        context.stopService(new Intent(context, DbUpgradeService.class));
    }

    /**
     * Scans at most 30 running services reported by ActivityManager and matches this class's full
     * name. It returns false if the service is not among those 30 entries.
     */
    public static boolean isUpgradeServiceRunning(Context context)
    {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(30);
        if(!serviceList.isEmpty())
        {
            for(int i = 0; i < serviceList.size(); i++)
            {
                if(serviceList.get(i).service.getClassName().equals(DbUpgradeService.class.getName()))
                {
                    isRunning = true;
                    break;
                }
            }
        }
        return isRunning;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent)
    {
        // Started-only service; binding is not supported.
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        isOnline = NetworkUtils.isNetworkConnected(this);

        final ServiceAgent currentUser = UserManager.getInstance(this).getCurrentUser();
        if (currentUser instanceof SyncUserAgent) // 有联网的数据库
        {
            final SyncUserAgent agent = (SyncUserAgent) currentUser;
            final List<String> bookIds = agent.listBookIds();
            // One outcome is awaited per book, whether or not that book's thread does any work.
            pendingCount = bookIds.size();
            // With no books there is nothing to wait for, so the service stops without sending a
            // result broadcast.
            if(pendingCount <= 0)
            {
                stopSelf();
                return;
            }

            // Threads are created and started on a helper thread, which holds the upgradeThreads
            // lock for the whole loop.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (upgradeThreads) {
                        for (String bookId : bookIds) // 每个线程处理自己的数据库
                        {
                            Thread task = new UpgradeThread(agent, bookId);
                            upgradeThreads.add(task);
                            task.start();
                        }
                    }
                }
            }).start();

            Log.d("DbUpgradeService", "要升级的数据库个数为: " + upgradeThreads.size());

        } else
        { // 本地数据库
            Log.d("DbUpgradeService", "本地数据库升级, 个数为1");
            // The upgrade runs off the main thread, like the books' upgrade threads above.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DatabaseService databaseService = currentUser.getServiceManager().getDatabaseService();
                    // The version is read before upgradeDatabase runs, and that same value is
                    // passed to each upgradeData call.
                    int version = databaseService.getDataVersion();
                    // Each step returns 0 on success. Any other value reports a failure with its
                    // own text and skips the remaining steps.
                    if(databaseService.upgradeDatabase() != 0)
                    {
                        Message msg = upgradeHandler.obtainMessage(1);
                        msg.obj = "数据库升级失败";
                        upgradeHandler.sendMessage(msg);
                    } else
                    {
                        if(databaseService.upgradeSchema() != 0)
                        {
                            Message msg = upgradeHandler.obtainMessage(1);
                            msg.obj = "数据结构升级失败";
                            upgradeHandler.sendMessage(msg);
                        } else
                        {
                            int ret = 0;
                            // upgradeData runs at least once and repeats while hasMoreDataUpgrade
                            // reports more work. The first nonzero return reports failure and ends
                            // the loop.
                            do
                            {
                                ret = databaseService.upgradeData(version);
                                if(ret != 0)
                                {
                                    Message msg = upgradeHandler.obtainMessage(1);
                                    msg.obj = "数据升级失败";
                                    upgradeHandler.sendMessage(msg);
                                    break;
                                }
                            } while(databaseService.hasMoreDataUpgrade());
                        }
                    }
                }
            }).start();
        }
    }

    @Override
    public void onDestroy()
    {
        // Drops queued messages so that no result broadcast or stopSelf is handled after
        // destruction.
        upgradeHandler.removeCallbacksAndMessages(null);

        synchronized(upgradeThreads)
        {
            for (Thread task : upgradeThreads)
            {
                // The threads are only interrupted, not joined; whether a running sync stops
                // depends on DatabaseUpdater.
                task.interrupt();
            }
        }

        super.onDestroy();
    }

    private class UpgradeThread extends Thread
    {
        /**
         * Stays null when the book has no service manager; run then counts the book as upgraded
         * without syncing.
         */
        private DatabaseUpdater upgrader = null;

        private UpgradeThread(SyncUserAgent agent, String bookId)
        {
            if (agent.getServiceManager(bookId) != null) // 当前要同步的数据库有效
            {
                SyncAgent syncSession = agent.createSyncSession(bookId);
                // Runs on the helper thread and reads the isOnline value already set in onCreate.
                upgrader = new DatabaseUpdater(syncSession, agent.getUserInfo().getToken(), isOnline);
            }
        }

        /**
         * Maps a DatabaseUpdater result code to user-facing text. Code 0 sends message 0. Any
         * other code sends message 1 with its text, and unknown codes use a generic retry text.
         * Example: -2 yields the network-needed text and marks the overall result failed.
         */
        private void handleResult(int result)
        {
            String errorStr = "";
            switch(result)
            {
                case 0:
                    errorStr = "";
                    break;
                case -1:
                    errorStr = "升级初始化失败";
                    break;
                case -2:
                    errorStr = "本次数据升级需要联网,请连接WIFI或3G网络后重试.";
                    break;
                case -3:
                    errorStr = "请等待其他设备升级完成";
                    break;
                case -4:
                    errorStr = "检测到您已不是此店铺成员";
                    break;
                case -5:
                    errorStr = "请重新登录完成数据升级";
                    // Sent before the failure message below, so the needLogin extra is already on
                    // the result intent when the count can reach zero.
                    upgradeHandler.sendEmptyMessage(3);
                    break;
                case -6:
                    errorStr = "数据升级失败";
                    break;
                case -7:
                    errorStr = "升级过程请保持网络稳定";
                    break;
                case -8:
                    errorStr = "升级过程本地数据同步失败，不要删除应用，请重新尝试";
                    break;
                default:
                    errorStr = "升级失败,请重试";
                    break;
            }

            if (TextUtils.isEmpty(errorStr))
            {
                upgradeHandler.sendEmptyMessage(0);
            } else
            {
                Message msg = upgradeHandler.obtainMessage(1);
                msg.obj = errorStr;
                upgradeHandler.sendMessage(msg);
            }
        }

        @Override
        public void run()
        {
            if (upgrader == null)
            {
                handleResult(0);
            } else
            {
                int ret = 0;
                // Message 2 only broadcasts that an online upgrade is needed; it does not change
                // the count.
                if (upgrader.needsUpgrade() || upgrader.checkIntegrity()) // 是否需要升级或者需要处理检验
                {
                    upgradeHandler.sendEmptyMessage(2);
                }
                
                ret = upgrader.sync();
                // handleResult is called exactly once per thread, after the first sync, so each
                // book counts once toward pendingCount.
                handleResult(ret);
                
                // 云端处理完之后,再进行下次处理后台历史分区操作
                while (ret == 0 && upgrader.checkIntegrity())
                {
                    Log.d(DbUpgradeService.class.getSimpleName(), "后台处理历史分区");
                    
                    // Later passes repeat sync while the integrity check keeps asking for work. A
                    // nonzero result here is only logged, not reported, and it ends the loop.
                    ret = upgrader.sync();
                    if (ret != 0)
                    {
                        Log.e(DbUpgradeService.class.getSimpleName(), "历史分区处理失败 result = " + ret);
                    }
                }

            }

            // 退出
            Message msg = upgradeHandler.obtainMessage(4);
            // Sent on every path, so the handler can drop this thread and stop the service once
            // the list is empty.
            msg.obj = Thread.currentThread();
            upgradeHandler.sendMessage(msg);
        }
    }
}
