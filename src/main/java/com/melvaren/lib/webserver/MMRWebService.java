/*
 * Started service that owns the LocalWebServer: onCreate registers printReceiver, starts the
 * server and publishes its address to the current user's book-sync routes, and onDestroy undoes
 * both. printReceiver prints kitchen tickets for the action.printManifest broadcasts that
 * TableApiRouter sends after a table change or a placed order.
 */
package com.melvaren.lib.webserver;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.melvaren.app.connection.PrintManager;
import com.melvaren.lib.common.strings.NetworkUtils;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.useragent.ServiceAgent;
import com.melvaren.useragent.UserManager;

import java.io.IOException;

/**
 * 收银网络服务，提供较为简单的rest接口。
 */

public class MMRWebService extends Service {

    private LocalWebServer webServer;

    /**
     * 打印手机下单/换台的厨打小票 (TableApiRouter 发出 action.printManifest)。
     */
    private final BroadcastReceiver printReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Manifest manifest = intent.getParcelableExtra("extra.manifest");
            String headInfo = intent.getStringExtra("extra.headInfo");
            // Any head info is appended directly after the table name to form the ticket title.
            String tableName = intent.getStringExtra("extra.tableName") + (headInfo == null ? "" : headInfo);
            if (manifest != null) {
                // A broadcast without a manifest prints nothing.
                PrintManager.getInstance().printTicket(context, 1, null, manifest, tableName, null);
            }
        }
    };

    /**
     * 启动收银网络服务。
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MMRWebService.class);
        context.startService(intent);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes this a started-only service that clients cannot bind to.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The receiver is registered before the server starts, so print broadcasts from the first
        // requests already have a listener.
        LocalBroadcastManager.getInstance(this).registerReceiver(printReceiver, new IntentFilter("action.printManifest"));

        webServer = new LocalWebServer(this);

        //启动6688端口的服务
        try {
            webServer.start();

            String ip = NetworkUtils.getLocalIp(this);
            // An empty local IP falls back to the host address; the published port matches the
            // 6688 that LocalWebServer binds.
            if (TextUtils.isEmpty(ip)) {
                //如果手机没有连上局域网只能借助外网ip
                ip = NetworkUtils.getHostAddress();
            }

            //告诉服务器本地服务地址
            ServiceAgent userAgent = UserManager.getInstance(this).getCurrentUser();
            userAgent.getServiceManager().getBookSyncRoutes().setServerAddress("http://" + ip + ":6688");

            Log.d("MMRWebService", "MMRWebService has start. ip: " + ip);
        } catch (IOException e) {
            // If the server cannot start, the service stops itself and no address is published.
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(printReceiver);
        // webServer is assigned before start is called, so it is non-null here even after a failed
        // start.
        webServer.stop();
        super.onDestroy();
    }


}
