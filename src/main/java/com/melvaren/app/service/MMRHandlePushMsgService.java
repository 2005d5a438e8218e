/*
 * Moves MiPush callbacks onto an IntentService. Each static start method packs the message, or a
 * book id, into an Intent with its own action and starts the service. onHandleIntent then
 * dispatches by action on the single worker thread, one intent at a time. Register results store
 * the registration id, set-account binds the book id, and arrived notifications turn into local
 * broadcasts, order sounds, and stock or order-pull service starts.
 */
package com.melvaren.app.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.melvaren.app.helper.BuildFlavorConfig;
import com.melvaren.app.helper.sound.SoundPlayer;
import com.melvaren.app.jinchuhuo.takeout.R;
import com.melvaren.app.util.DateUtils;
import com.melvaren.lib.modservice.service.SmallShopService;
import com.melvaren.lib.modservice.service.takeout.OrderService;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 处理小米推送消息.
 * startRegisterResult : 注册小米结果回调.
 * startCommandResult : 小米SDK回调.
 * startNotificationArrived : 推送消息(到达)回调.
 * startNotificationClicked : 推送消息(点击)回调.
 * startPassThroughMessage : 推送消息(透传)回调.
 */

public class MMRHandlePushMsgService extends IntentService {

    public static final String TAG = "MMRHandlePushMsgService";

    public static final String ACTION_REGISTER_RESULT = "action.onReceiveRegisterResult";
    public static final String ACTION_COMMAND_RESULT = "action.onCommandResult";
    public static final String ACTION_NOTIFICATION_ARRIVED = "action.onNotificationMessageArrived";
    public static final String ACTION_NOTIFICATION_CLICKED = "action.onNotificationMessageClicked";
    public static final String ACTION_PASSTHROUGH_MESSAGE = "action.onReceivePassThroughMessage";
    public static final String ACTION_SET_ACCOUNT = "action.setAccount";
    public static final String KEY_MI_PUSH_COMMAND_MESSAGE = "key.MiPushCommandMessage";
    public static final String KEY_MI_PUSH_MESSAGE = "key.MiPushMessage";
    public static final String KEY_BOOK_ID = "key.bookId";

    /**
     * These are the actions of the LocalBroadcastManager broadcasts sent by
     * handleNotificationArrivedIntent, so only receivers registered with this process's local
     * manager get them. KEY_BOOK_STATUS, KEY_ORDER_ID, KEY_RESOURCE and KEY_NEED_PRINT name their
     * extras.
     */
    public static final String KEY_BOOK_STATUS_BROADCAST_ACTION = "action.takeoutBookStatus";
    public static final String KEY_TAKEOUT_BIND_BROADCAST_ACTION = "action.takeoutBind";
    public static final String KEY_TAKEOUT_ORDER_UPDATE_BROADCAST_ACTION = "action.takeoutOrderUpdate";
    public static final String KEY_BOOK_STATUS = "key.bookStatus";
    public static final String KEY_ORDER_ID = "key.orderId";
    public static final String KEY_RESOURCE = "key.resource";
    public static final String KEY_NEED_PRINT = "key.needPrint";

    /**
     * Created on the first message for an order waiting to be accepted; closed and cleared at the
     * start of every arrived notification.
     */
    private SoundPlayer soundPlayer;

    public MMRHandlePushMsgService() {
        // The name passed to IntentService labels its worker thread.
        super("MMRHandlePushMsgService");
    }

    /**
     * Each start method builds an explicit Intent for this class, so startService queues it for
     * onHandleIntent behind any intent still being handled.
     */
    public static void startCommandResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        Intent intent = new Intent(context, MMRHandlePushMsgService.class);
        intent.putExtra(KEY_MI_PUSH_COMMAND_MESSAGE, miPushCommandMessage);
        intent.setAction(ACTION_COMMAND_RESULT);
        context.startService(intent);
    }

    public static void startPassThroughMessage(Context context, MiPushMessage miPushMessage) {
        Intent intent = new Intent(context, MMRHandlePushMsgService.class);
        intent.putExtra(KEY_MI_PUSH_MESSAGE, miPushMessage);
        intent.setAction(ACTION_PASSTHROUGH_MESSAGE);
        context.startService(intent);
    }

    /**
     * XiaoMiPushReceiver does not call this start method. It carries only the book id string,
     * which handleSetAccountIntent registers with MiPushClient.
     */
    public static void startSetAccount(Context context, String bookId) {
        Intent intent = new Intent(context, MMRHandlePushMsgService.class);
        intent.setAction(ACTION_SET_ACCOUNT);
        intent.putExtra(KEY_BOOK_ID, bookId);
        context.startService(intent);
    }

    /**
     * Written by saveRegId on result code zero. As an instance field it is lost once the
     * IntentService stops after emptying its queue and a later intent creates a new instance.
     */
    private String regId;

    private void handleRegisterResultIntent(Intent intent) {
        MiPushCommandMessage miPushCommandMessage = (MiPushCommandMessage) intent.getSerializableExtra(KEY_MI_PUSH_COMMAND_MESSAGE);
        // Only a command message whose a() equals "register" is saved; any other is dropped. The
        // literal comes first, so a null a() simply fails the test.
        if ("register".equals(miPushCommandMessage.a()))
            saveRegId(miPushCommandMessage);
    }

    private void saveRegId(MiPushCommandMessage miPushCommandMessage) {
        List<String> args = miPushCommandMessage.b();
        // Takes the first element of b(), or null when the list is missing or empty. For example,
        // an empty list with result code 0 stores a null regId.
        String cmdArg = ((args != null && args.size() > 0) ? args.get(0) : null);

        // 结果码为0表示注册成功
        if (miPushCommandMessage.c() == 0L) {
            regId = cmdArg;
            Log.d(TAG, "regId : " + regId); // 注册小米结果回调.
        }
    }

    public static void startRegisterResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        Intent intent = new Intent(context, MMRHandlePushMsgService.class);
        intent.putExtra(KEY_MI_PUSH_COMMAND_MESSAGE, miPushCommandMessage);
        intent.setAction(ACTION_REGISTER_RESULT);
        context.startService(intent);
    }

    private void handlePassThroughIntent(Intent intent) {
    }

    private void handleCommandResultIntent(Intent intent) {
    }

    public static void startNotificationArrived(Context context, MiPushMessage miPushMessage) {
        Intent intent = new Intent(context, MMRHandlePushMsgService.class);
        intent.putExtra(KEY_MI_PUSH_MESSAGE, miPushMessage);
        intent.setAction(ACTION_NOTIFICATION_ARRIVED);
        context.startService(intent);
    }

    public static void startNotificationClicked(Context context, MiPushMessage miPushMessage) {
        Intent intent = new Intent(context, MMRHandlePushMsgService.class);
        intent.putExtra(KEY_MI_PUSH_MESSAGE, miPushMessage);
        intent.setAction(ACTION_NOTIFICATION_CLICKED);
        context.startService(intent);
    }

    private void handleNotificationArrivedIntent(Intent intent) {
        MiPushMessage miPushMessage = (MiPushMessage) intent.getSerializableExtra(KEY_MI_PUSH_MESSAGE);


        // Each field is read as a string from the map returned by i(). Missing keys give null, and
        // the branches below check for null before parsing.
        Map<String, String> map = miPushMessage.i();
        String method = map.get("method");
        String status = map.get("status");
        String resource = map.get("resource");
        String oldClientStatus = map.get("oldClientStatus");
        String clientStatus = map.get("clientStatus");
        String operateStatus = map.get("operateStatus");
        String orderId = map.get("orderId");
        String refundStatus = map.get("refundStatus");

        // The time is divided by 1000, so formatDate receives seconds rather than milliseconds.
        Log.d(TAG, DateUtils.formatDate(System.currentTimeMillis() / 1000)
                + " , oldClientStatus = " + oldClientStatus + "clientStatus = " + clientStatus
                + " , refundStatus = " + refundStatus);

        // Any player left by an earlier notification is closed and cleared here. As a result,
        // soundPlayer is always null when the pending-order check below runs.
        if(soundPlayer != null){
            soundPlayer.close();
            soundPlayer = null;
        }

        int mOperateStatus = 0; // 0:未操作, 1:上单出库, 2:返回库存
        // A missing or empty operateStatus keeps 0, so neither stock service is started.
        if(!TextUtils.isEmpty(operateStatus)) {
            mOperateStatus = Integer.parseInt(operateStatus);
        }
        // Method names are matched ignoring case, so "OrderStatus" and "ORDERSTATUS" select the
        // same branch.
        final String ORDER_STATUS = "orderstatus";
        final String ORDER_SHIPPING = "ordershipping";
        final String BOOK_STATUS = "bookstatus";
        final String BOOK_BIND = "bind";
        final String savedOrder = "ssorder";

        // Any exception inside this try, such as a NumberFormatException from a non-numeric
        // status, is caught below and ends handling of this message without a broadcast.
        try {
            // 处理订单状态更新
            if(ORDER_STATUS.equalsIgnoreCase(method) || ORDER_SHIPPING.equalsIgnoreCase(method)){
                // clientStatus, oldClientStatus and resource must all be present. If any is null,
                // the order message sends no broadcast and starts no stock service.
                if(clientStatus != null && oldClientStatus != null && resource != null) {
                    // 是否从待接单转为下一个状态
                    int oStatus = Integer.parseInt(oldClientStatus);
                    int cStatus = Integer.parseInt(clientStatus);
                    int oResource = Integer.parseInt(resource);

                    // needPrint is true only on a move out of status 0. Old "0" to new "2" gives
                    // true, while "0" to "0" or "1" to "2" gives false.
                    boolean needPrint = (oStatus == 0 && cStatus > 0); // 是否是新订单

                    Intent i = new Intent();

                    // 如果是待接单，需要提示
                    if(cStatus == 0){
                        // This is always true after the reset above, so every pending message
                        // builds a new player with two raw sounds. The worker thread then pauses
                        // one second before the first play.
                        if(soundPlayer == null){
                            soundPlayer = new SoundPlayer(
                                    this,
                                    R.raw.music_meituan,
                                    R.raw.music_elem
                            );
                            SystemClock.sleep(1000);
                        }

                        // 按订单来源播放对应的提示音
                        if(oResource == 1){
                            // Index 0 is the first raw sound passed above and index 1 the second.
                            // A resource value other than 1 or 2 plays nothing but is still
                            // broadcast.
                            soundPlayer.play(0, 0);
                        }else if(oResource == 2){
                            soundPlayer.play(1, 0);
                        }
                    }

                    // Collects the page indices 0 to 4 touched by this change. Old 0 to new 1
                    // gives [1, 0], new 1 with old 1 gives [1], and new 7 with old 2 gives [2].
                    ArrayList<Integer> updatePages = new ArrayList<>();
                    final int PENDING_ORDER_PAGE = 0; // 待确认订单
                    final int PENDING_DELIVERY_PAGE = 1; // 待配送订单
                    final int IN_DERIVERY_PAGE = 2; // 配送中订单
                    final int COMPLETED_PAGE = 3; // 已完成订单
                    final int CANCELED_PAGE = 4; // 已取消订单

                    // 当前订单状态
                    if(cStatus >= PENDING_ORDER_PAGE && cStatus <= CANCELED_PAGE){
                        updatePages.add(cStatus);
                    }

                    // 旧订单状态
                    if(cStatus != oStatus && oStatus >= PENDING_ORDER_PAGE && oStatus <= CANCELED_PAGE){
                        updatePages.add(oStatus);
                    }

                    // When neither status falls within 0 to 4, the extra is left out rather than
                    // sent as an empty list.
                    if(updatePages.size() > 0) {
                        i.putIntegerArrayListExtra("extra.updatePages", updatePages);
                    }

                    // The order id, resource and needPrint are always attached, even when orderId
                    // is null.
                    i.setAction(KEY_TAKEOUT_ORDER_UPDATE_BROADCAST_ACTION); // 消息广播
                    i.putExtra(KEY_ORDER_ID, orderId);
                    i.putExtra(KEY_RESOURCE, oResource);
                    i.putExtra(KEY_NEED_PRINT, needPrint);

                    // 库存记录
                    if(mOperateStatus == 1){
                        // Stock work is requested before the broadcast is sent: 1 starts
                        // startInsertManifest, 2 starts startBackManifest, and any other value
                        // starts neither.
                        OrderService.startInsertManifest(this);
                    }else if(mOperateStatus == 2){
                        OrderService.startBackManifest(this);
                    }

                    // Sent through the local manager only, so the broadcast stays inside this app
                    // process.
                    LocalBroadcastManager.getInstance(this).sendBroadcast(i);
                }
            }else if(BOOK_STATUS.equalsIgnoreCase(method)){ // 处理绑定状态更新
                // 是否是绑定或者解绑
                if (status != null) {
                    int bStatus = Integer.parseInt(status); // 绑定状态
                    Intent i = new Intent();
                    i.setAction(KEY_BOOK_STATUS_BROADCAST_ACTION);
                    i.putExtra(KEY_BOOK_STATUS, bStatus);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(i);
                }
            }else if(BOOK_BIND.equalsIgnoreCase(method)){ // 处理外卖绑定操作
                // The bind broadcast carries no extras, only its action.
                Intent i = new Intent();
                i.setAction(KEY_TAKEOUT_BIND_BROADCAST_ACTION);
                LocalBroadcastManager.getInstance(this).sendBroadcast(i);
            }else if (savedOrder.equalsIgnoreCase(method)) { // 有新订单
                Log.d(TAG, "onNotificationMessageArrived: ssOrder");
                // 如果是收银机，启动服务
                if (BuildFlavorConfig.isCashRegisterFlavor()) {
                    SmallShopService.startPullAndSaveOrders(this);
                }
            }

        }catch(Exception ignore){

        }
    }

    private void handleNotificationClickedIntent(Intent intent) {
    }

    private void handleSetAccountIntent(Intent intent) {
        // The same book id is set as both the MiPush alias and the user account.
        String bookId = intent.getStringExtra(KEY_BOOK_ID);
        MiPushClient.setAlias(this, bookId, null);
        MiPushClient.setUserAccount(this, bookId, null);
        Log.d(TAG, "setAccount: 注册别名 : " + bookId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents are handled one at a time on the worker thread, so the handlers never overlap on
        // soundPlayer. Actions are compared ignoring case, and an action that matches none of them
        // is dropped.
        String action = intent.getAction();
        if (action.equalsIgnoreCase(ACTION_REGISTER_RESULT)) {
            handleRegisterResultIntent(intent);
        } else if (action.equalsIgnoreCase(ACTION_COMMAND_RESULT)) {
            handleCommandResultIntent(intent);
        } else if (action.equalsIgnoreCase(ACTION_NOTIFICATION_ARRIVED)) {
            handleNotificationArrivedIntent(intent);
        } else if (action.equalsIgnoreCase(ACTION_NOTIFICATION_CLICKED)) {
            handleNotificationClickedIntent(intent);
        } else if (action.equalsIgnoreCase(ACTION_PASSTHROUGH_MESSAGE)) {
            handlePassThroughIntent(intent);
        } else if (ACTION_SET_ACCOUNT.equalsIgnoreCase(action)) {
            handleSetAccountIntent(intent);
        }
    }
}
