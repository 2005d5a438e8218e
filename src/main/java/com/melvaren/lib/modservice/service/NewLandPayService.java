package com.melvaren.lib.modservice.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * 新大陆刷卡终端退款. The refund is made on the Newland payment terminal the shop's POS is fitted
 * with; no such terminal is attached here, so every refund answers failed, in the broadcast
 * ManifestOperateService waits for ("action.revoked", extra.result, extra.resultDesc).
 */
public class NewLandPayService extends IntentService {

    public NewLandPayService() {
        super("NewLandPayService");
    }

    public static void startRefund(Context context, String manifestId, String returnManifestId, double amount) {
        Intent intent = new Intent(context, NewLandPayService.class);
        intent.setAction("action.revoked");
        intent.putExtra("extra.manifestId", manifestId);
        intent.putExtra("extra.returnManifestId", returnManifestId);
        intent.putExtra("extra.amount", amount);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || !"action.revoked".equals(intent.getAction())) {
            return;
        }
        intent.putExtra("extra.result", false);
        intent.putExtra("extra.resultDesc", "未连接新大陆支付终端,无法退款");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
