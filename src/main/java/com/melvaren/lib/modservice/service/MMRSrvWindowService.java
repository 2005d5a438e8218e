package com.melvaren.lib.modservice.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.melvaren.useragent.ServiceAgent;
import com.melvaren.useragent.SyncUserAgent;
import com.melvaren.useragent.UserManager;
import com.melvaren.useragent.bean.MMRSrvWindow;

import java.util.ArrayList;

/**
 * 服务窗口: fetches the list of service windows for the signed-in user and answers with the
 * "action.listServiceWindow" broadcast (extra.result, extra.srvWindowList, extra.resultDesc).
 */
public class MMRSrvWindowService extends IntentService {

    public MMRSrvWindowService() {
        super("MMRSrvWindowService");
    }

    public static void startListServiceWindow(Context context) {
        Intent intent = new Intent(context, MMRSrvWindowService.class);
        intent.setAction("action.listServiceWindow");
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || !"action.listServiceWindow".equals(intent.getAction())) {
            return;
        }
        ServiceAgent agent = UserManager.getInstance(this).getCurrentUser();
        ArrayList<MMRSrvWindow> windows = null;
        if (agent instanceof SyncUserAgent) {
            windows = ((SyncUserAgent) agent).getSrvWindows();
        }
        boolean result = windows != null;
        intent.putExtra("extra.result", result);
        if (result) {
            intent.putParcelableArrayListExtra("extra.srvWindowList", windows);
        } else {
            intent.putExtra("extra.resultDesc", agent instanceof SyncUserAgent ? "获取服务窗口失败" : "请先登录");
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
