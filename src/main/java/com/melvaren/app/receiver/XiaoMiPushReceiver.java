/*
 * Receives MiPush callbacks and passes each of the five, unchanged, to a static start method of
 * MMRHandlePushMsgService. That service wraps the message in an Intent and handles it on its own
 * worker thread, so this receiver does no processing itself.
 */
package com.melvaren.app.receiver;

import android.content.Context;

import com.melvaren.app.service.MMRHandlePushMsgService;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

/**
 * 小米推送消息接收的广播
 *
 */
public class XiaoMiPushReceiver extends PushMessageReceiver
{
    private static final String TAG = "XiaoMiPushReceiver";

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message)
    {
        MMRHandlePushMsgService.startPassThroughMessage(context, message);
    }

    /**
     * Command results and register results both carry a MiPushCommandMessage but are sent under
     * different actions, so only the register path reaches saveRegId.
     */
    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message)
    {
        MMRHandlePushMsgService.startCommandResult(context, message);

    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message)
    {
        MMRHandlePushMsgService.startNotificationArrived(context, message);
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message)
    {
        MMRHandlePushMsgService.startNotificationClicked(context, message);

    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message)
    {
        MMRHandlePushMsgService.startRegisterResult(context, message);
    }
}
