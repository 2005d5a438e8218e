package com.melvaren.lib.modservice.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.melvaren.lib.modcore.model.UserInfo;
import com.melvaren.useragent.ServiceAgent;
import com.melvaren.useragent.SyncUserAgent;
import com.melvaren.useragent.UserManager;
import com.melvaren.useragent.api.GpsRequest;

/**
 * 上传店铺位置: sends the location of the signed-in user's current book to the data server and
 * answers with action.uploadGPSData (extra.result); LocationPresenter keeps the hourly limit.
 */
public class GPSDataCollectorService extends IntentService {

    public GPSDataCollectorService() {
        super("GPSDataCollectorService");
    }

    /** 上传位置 */
    public static void startCollectGps(Context context, String model, String country, String province, String city,
                         String district, String street, String address, String longitude, String latitude) {
        Intent intent = new Intent(context, GPSDataCollectorService.class);
        intent.setAction("action.collectGps");
        intent.putExtra("extra.model", model);
        intent.putExtra("extra.country", country);
        intent.putExtra("extra.province", province);
        intent.putExtra("extra.city", city);
        intent.putExtra("extra.district", district);
        intent.putExtra("extra.street", street);
        intent.putExtra("extra.address", address);
        intent.putExtra("extra.longitude", longitude);
        intent.putExtra("extra.latitude", latitude);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || !"action.collectGps".equals(intent.getAction())) {
            return;
        }
        ServiceAgent agent = UserManager.getInstance(this).getCurrentUser();
        UserInfo user = UserManager.getInstance(this).getCurrentUserInfo();
        // Only a signed-in user's book has a server-side id to report the location for.
        if (!(agent instanceof SyncUserAgent) || user == null) {
            return;
        }
        boolean success = new GpsRequest().collectGps(((SyncUserAgent) agent).getCurrentBookId(), user.getUserId(),
                intent.getStringExtra("extra.model"), intent.getStringExtra("extra.country"),
                intent.getStringExtra("extra.province"), intent.getStringExtra("extra.city"),
                intent.getStringExtra("extra.district"), intent.getStringExtra("extra.street"),
                intent.getStringExtra("extra.address"), intent.getStringExtra("extra.longitude"),
                intent.getStringExtra("extra.latitude"));
        intent.putExtra("extra.result", success);
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("action.uploadGPSData").putExtras(intent));
    }
}
