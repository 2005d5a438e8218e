/*
 * Runs app-info lookups and app package downloads as an IntentService, which handles queued
 * intents one at a time on a worker thread. The two static starters put their argument into an
 * intent with an action and an extra. onHandleIntent dispatches on that action and replies by a
 * local broadcast that reuses the incoming intent, so receivers filter on the same action string.
 * A download request either reports a file already present in the public Downloads directory, or
 * hands the fetch to the system DownloadManager without any further broadcast.
 */
package com.melvaren.lib.modservice.service;

import android.app.DownloadManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.melvaren.useragent.api.AppInfoRequest;
import com.melvaren.useragent.result.AppInfoResult;

import java.io.File;

public class AppService extends IntentService{

    /**
     * Extra key for the app name, written by queryAppInfo and read by the query branch of
     * onHandleIntent.
     */
    private static String appNameExtraKey = "extra.appName";

    public AppService() {
        super("AppService");
    }

    public static void startDownload(Context context, AppInfoResult appInfo) {
        Intent intent = new Intent(context, AppService.class);
        intent.setAction("action.downloadApp");
        intent.putExtra("extra.appInfo", appInfo);
        context.startService(intent);
    }

    public static void queryAppInfo(Context context, String appName) {
        Intent intent = new Intent(context, AppService.class);
        intent.setAction("action.queryAppInfo");
        intent.putExtra(appNameExtraKey, appName);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        if ("action.queryAppInfo".equals(action)) {
            String appName = intent.getStringExtra(appNameExtraKey);
            // An empty or missing name ends the call with no broadcast, so a caller waiting for
            // the reply receives nothing.
            if (!TextUtils.isEmpty(appName)) {
                AppInfoRequest appInfoRequest = new AppInfoRequest();
                AppInfoResult result = appInfoRequest.requestAppInfo(appName);
                // The result is attached to the original intent, so the broadcast keeps the query
                // action.
                intent.putExtra("extra.appInfo", result);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            }
        } else if("action.downloadApp".equals(action)) {
            AppInfoResult appInfo = intent.getParcelableExtra("extra.appInfo");
            if (appInfo != null) {
                // 检查应用是否已经下载。
                String appName = appInfo.getAppName().toLowerCase();
                // The name starts as a fixed base name, switches to a second base name when the
                // lowercased app name contains "cashregister", then gets "-" plus the version
                // name; version "2.1" gives "<base>-2.1".
                String fileName = "买卖人开店进销存";
                if (appName.contains("cashregister")) {
                    fileName = "买卖人收银";
                }
                fileName = fileName + "-" + appInfo.getVersionName();

                File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName);
                // A file with that name is taken as the already downloaded package, and its
                // absolute path is broadcast under the download action instead of downloading
                // again.
                if (file.exists()) {
                    intent.putExtra("extra.appInfo", appInfo);
                    intent.putExtra("extra.apkFilePath", file.getAbsolutePath());
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                } else {
                    // Otherwise the download is queued under the same name in Downloads, so a
                    // later request for the same version finds the file; nothing is broadcast on
                    // this path.
                    Uri uri = Uri.parse(appInfo.getDownloadUrl());
                    DownloadManager.Request request = new DownloadManager.Request(uri);
                    //在下载目录下创建文件
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,fileName);
                    // The notification stays visible while downloading and after completion.
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    //提示只允许在wifi下载
                    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
                    request.setTitle(fileName);
                    request.setDescription("请点击安装最新版本");
                    // Marks the download as an Android package archive.
                    request.setMimeType("application/vnd.android.package-archive");
                    DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                    downloadManager.enqueue(request);
                }
            }
        }
    }
}
