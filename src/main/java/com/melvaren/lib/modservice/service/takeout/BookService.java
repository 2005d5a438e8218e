/*
 * Sends book-level settings and queries to the server from the IntentService worker thread. Each
 * static start method packs a private action and its input into an Intent, onHandleIntent
 * dispatches it, and the handler calls BookApi or CloudPrinterApi with the current SyncUserAgent's
 * token and book id. Every handler then broadcasts the same Intent locally, normally with a
 * boolean under EXTRA_KEY_RETURN_RES; the auto-receive query puts its answer under
 * EXTRA_KEY_INTENT_AUTO_RECEIVE instead. Handlers report false when the network is unavailable or
 * the current user is not a SyncUserAgent. Because the action strings are private, requests can
 * only be built through the start methods.
 */
package com.melvaren.lib.modservice.service.takeout;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.melvaren.lib.common.strings.NetworkUtils;
import com.melvaren.lib.modcore.model.PrinterInfo;
import com.melvaren.useragent.ServiceAgent;
import com.melvaren.useragent.SyncUserAgent;
import com.melvaren.useragent.UserManager;
import com.melvaren.useragent.api.CloudPrinterApi;
import com.melvaren.useragent.order.BookApi;
import com.melvaren.useragent.bean.takeout.BookQueryBean;

/**
 * 用于设置账本的接口
 *
 */
public class BookService extends IntentService {

    /**
     * 设置营业时间
     */
    private static final String ACTION_SET_TIME = "action.setTime";

    /**
     * 查询账本信息
     */
    private static final String ACTION_QUERY_BOOK = "action.queryBook";

    /**
     * 设置账本的营业状态
     */
    private static final String ACTION_OPERATION = "action.operate";

    /**
     * 向服务器注册账本拓展信息，如地址等
     */
    private static final String ACTION_REGISTER = "action.register";
    private static final String ACTION_QUERY_AUTO_RECEIVE = "action.queryAuto";
    private static final String ACTION_SET_AUTO_RECEIVE = "action.serAutoReceive";
    private static final String EXTRA_KEY_OPEN_STATUS = "open_status";
    /**
     * The result key used by every handler except handleQueryAutoReceive, which reports through
     * EXTRA_KEY_INTENT_AUTO_RECEIVE.
     */
    private static final String EXTRA_KEY_RETURN_RES = "res";
    private static final String EXTRA_KEY_INTENT_SET_TIME = "set_time";
    private static final String EXTRA_KEY_INTENT_OPERATION = "operate";
    private static final String EXTRA_KEY_INTENT_AUTO_RECEIVE = "auto_receive";
    private static final String EXTRA_KEY_INTENT_ADDRESS = "address";
    private static final String EXTRA_KEY_INTENT_LNG = "latitude";
    private static final String EXTRA_KEY_INTENT_LAT = "longtitude";
    private static final String EXTRA_KEY_INTENT_BOOK_NAME = "bookname";

    /**
     * 营业时间
     */
    public static final String EXTRA_KEY_ENTRY_TIME = "openTime";

    /**
     * IntentService needs a no-argument constructor; the name labels the worker thread.
     */
    public BookService() {
        super("BookService");
    }

    /**
     * 向服务器查询是否自动接单的信息
     * @param context context
     */
    public static void startQueryAutoReceive(Context context) {
        Intent intent = new Intent(context, BookService.class);
        intent.setAction(ACTION_QUERY_AUTO_RECEIVE);
        context.startService(intent);
    }

    /**
     * 向服务器设置营业时间
     * @param context context
     * @param time time
     */
    public static void startSetTime(Context context, String time) {
        Intent intent = new Intent(context, BookService.class);
        intent.setAction(ACTION_SET_TIME);
        // The time string goes to setBusinessTime unchanged, so its format is whatever that API
        // accepts.
        intent.putExtra(EXTRA_KEY_INTENT_SET_TIME, time);
        context.startService(intent);
    }

    /**
     * 向服务器注册账本的地址等信息
     * @param context context
     * @param address 地址
     * @param lat 纬度
     * @param lng 经度
     * @param bookName 账本名字
     */
    public static void startRegister(Context context, String address, String lat, String lng, String bookName) {
        Intent intent = new Intent(context, BookService.class);
        intent.setAction(ACTION_REGISTER);
        intent.putExtra(EXTRA_KEY_INTENT_ADDRESS, address);// 地址
        // lat is stored under EXTRA_KEY_INTENT_LNG and lng under EXTRA_KEY_INTENT_LAT.
        // handleRegister reads them back through the same constants, so the pairing depends only
        // on both sides using the same constant, not on the key text.
        intent.putExtra(EXTRA_KEY_INTENT_LNG, lat);//lat
        intent.putExtra(EXTRA_KEY_INTENT_LAT, lng);//lng
        intent.putExtra(EXTRA_KEY_INTENT_BOOK_NAME, bookName);
        context.startService(intent);
    }

    /**
     * 向服务器设置是自动接单还是手动接单
     * @param context context
     * @param ifAuto 是否自动接单，true为自动接单
     */
    public static void startSetAutoReceive(Context context, boolean ifAuto) {
        Intent intent = new Intent(context, BookService.class);
        intent.setAction(ACTION_SET_AUTO_RECEIVE);
        // handleSetAutoReceive reads this with default false, so a missing extra is treated as
        // switching auto-receive off.
        intent.putExtra(EXTRA_KEY_INTENT_AUTO_RECEIVE, ifAuto);
        context.startService(intent);
    }

    /**
     * 向服务器查询账本信息
     * @param context context
     */
    public static void startQueryBook(Context context) {
        Intent intent = new Intent(context, BookService.class);
        intent.setAction(ACTION_QUERY_BOOK);
        context.startService(intent);
    }

    /**
     * 向服务器设置账本的营业状态
     * @param context 上下文
     * @param operate 营业状态
     */
    public static void startOperate(Context context, boolean operate) {
        Intent intent = new Intent(context, BookService.class);
        intent.setAction(ACTION_OPERATION);
        // handleOperate reads this with default false, so a missing extra asks the server for the
        // not-open state.
        intent.putExtra(EXTRA_KEY_INTENT_OPERATION, operate);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Every action is compared case-insensitively except ACTION_REGISTER, which uses equals.
        // The start methods set the exact constants, so both comparisons behave the same for them.
        // Unknown actions send no broadcast.
        final String action = intent.getAction();
        if (ACTION_OPERATION.equalsIgnoreCase(action)) {
            handleOperate(intent);
        } else if (ACTION_SET_TIME.equalsIgnoreCase(action)) {
            handleSetTime(intent);
        } else if (ACTION_QUERY_BOOK.equalsIgnoreCase(action)) {
            handleQueryBook(intent);
        } else if (ACTION_QUERY_AUTO_RECEIVE.equalsIgnoreCase(action)) {
            handleQueryAutoReceive(intent);
        } else if (ACTION_SET_AUTO_RECEIVE.equalsIgnoreCase(action)) {
            handleSetAutoReceive(intent);
        } else if (ACTION_REGISTER.equals(action)) {
            handleRegister(intent);
        }
    }

    /**
     * 处理注册关于地址等信息的请求
     * @param intent 意图
     */
    private void handleRegister(Intent intent) {
        boolean res = false;
        if (NetworkUtils.isNetworkAvailable(this)) {
            ServiceAgent agent = UserManager.getInstance(this).getCurrentUser();
            if (agent instanceof SyncUserAgent) {
                SyncUserAgent syncUserAgent = (SyncUserAgent) agent;
                String token = syncUserAgent.getUserInfo().getToken();
                String bookId = syncUserAgent.getCurrentBookId();

                // The phone number comes from the logged-in user's info, not from the Intent, and
                // is sent with the registration.
                String phone = ((SyncUserAgent) agent).getUserInfo().getPhone();
                BookApi api = new BookApi();
                String address = intent.getStringExtra(EXTRA_KEY_INTENT_ADDRESS);
                // Reads the values through the same constants startRegister wrote them under, so
                // lat and lng reach registerBook in the order the caller passed them.
                String lat = intent.getStringExtra(EXTRA_KEY_INTENT_LNG);
                String lng = intent.getStringExtra(EXTRA_KEY_INTENT_LAT);
                String bookName = intent.getStringExtra(EXTRA_KEY_INTENT_BOOK_NAME);
                res = api.registerBook(token, bookId, bookName, address, lat, lng, phone);
            }
        }
        intent.putExtra(EXTRA_KEY_RETURN_RES, res);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * 处理查询服务器自动接单的信息请求
     * @param intent 意图
     */
    private void handleQueryAutoReceive(Intent intent) {
        boolean res = false;
        if (NetworkUtils.isNetworkAvailable(this)) {
            ServiceAgent agent = UserManager.getInstance(this).getCurrentUser();
            if (agent instanceof SyncUserAgent) {
                SyncUserAgent syncUserAgent = (SyncUserAgent) agent;
                String token = syncUserAgent.getUserInfo().getToken();
                String bookId = syncUserAgent.getCurrentBookId();

                BookApi api = new BookApi();
                // The answer of isAutoReceive is the only result, so a failed request and
                // auto-receive being off both arrive as false.
                res = api.isAutoReceive(token, bookId);
            }
        }
        // Uses EXTRA_KEY_INTENT_AUTO_RECEIVE rather than EXTRA_KEY_RETURN_RES, so receivers of
        // this action read that key.
        intent.putExtra(EXTRA_KEY_INTENT_AUTO_RECEIVE, res);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * 这里处理账本查询业务，向服务器请求账本信息
     *
     * @param intent 意图
     */
    private void handleQueryBook(Intent intent) {
        boolean res = false;
        if (NetworkUtils.isNetworkAvailable(this)) {
            ServiceAgent agent = UserManager.getInstance(this).getCurrentUser();
            if (agent instanceof SyncUserAgent) {
                SyncUserAgent syncUserAgent = (SyncUserAgent) agent;
                String token = syncUserAgent.getUserInfo().getToken();
                String bookId = syncUserAgent.getCurrentBookId();

                BookApi api = new BookApi();
                BookQueryBean bean = api.getBookInfo(token, bookId);
                if (bean != null) {
                    int operation = bean.openStatus;
                    // An openStatus of 1 is reported as true; every other value, including 0, is
                    // reported as false.
                    intent.putExtra(EXTRA_KEY_OPEN_STATUS, operation == 1);
                    // The status and time extras are attached only when the query succeeded. On
                    // failure the broadcast carries res false and neither extra.
                    intent.putExtra(EXTRA_KEY_ENTRY_TIME, bean.openTime);
                    res = true;
                }
            }
        }
        intent.putExtra(EXTRA_KEY_RETURN_RES, res);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * 这里处理设置时间请求
     * @param intent 意图
     */
    private void handleSetTime(Intent intent) {
        boolean res = false;
        if (NetworkUtils.isNetworkAvailable(this)) {
            ServiceAgent agent = UserManager.getInstance(this).getCurrentUser();
            if (agent instanceof SyncUserAgent) {
                SyncUserAgent syncUserAgent = (SyncUserAgent) agent;
                String token = syncUserAgent.getUserInfo().getToken();
                String bookId = syncUserAgent.getCurrentBookId();

                String entryTime = intent.getStringExtra(EXTRA_KEY_INTENT_SET_TIME);

                BookApi api = new BookApi();
                // The result comes straight from setBusinessTime. A missing time extra is passed
                // to it as null.
                res = api.setBusinessTime(token, bookId, entryTime);
            }
        }
        intent.putExtra(EXTRA_KEY_RETURN_RES, res);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }


    /**
     * 这里处理设置账本的营业状态请求
     *
     * @param intent 意图
     */
    private void handleOperate(Intent intent) {
        boolean res = false;
        if (NetworkUtils.isNetworkAvailable(this)) {
            ServiceAgent agent = UserManager.getInstance(this).getCurrentUser();
            if (agent instanceof SyncUserAgent) {
                SyncUserAgent syncUserAgent = (SyncUserAgent) agent;
                String token = syncUserAgent.getUserInfo().getToken();
                String bookId = syncUserAgent.getCurrentBookId();

                boolean isOpen = intent.getBooleanExtra(EXTRA_KEY_INTENT_OPERATION, false);

                BookApi api = new BookApi();
                res = api.setOperate(token, bookId, isOpen);
            }
        }
        intent.putExtra(EXTRA_KEY_RETURN_RES, res);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * 这里处理是否自动接单的情况
     *
     * @param intent 意图
     */
    public void handleSetAutoReceive(Intent intent) {
        // Unlike the other handlers, this one is public. It also needs the user id besides the
        // token and book id, for the cloud printer path.
        boolean res = false;
        if (NetworkUtils.isNetworkAvailable(this)) {
            ServiceAgent agent = UserManager.getInstance(this).getCurrentUser();
            if (agent instanceof SyncUserAgent) {
                SyncUserAgent syncUserAgent = (SyncUserAgent) agent;
                String token = syncUserAgent.getUserInfo().getToken();
                String userId = syncUserAgent.getUserInfo().getUserId();
                String bookId = syncUserAgent.getCurrentBookId();

                boolean isAuto = intent.getBooleanExtra(EXTRA_KEY_INTENT_AUTO_RECEIVE, false);
                // Turning auto-receive on goes through CloudPrinterApi when any locally stored
                // printer has printerType 4, and through BookApi otherwise. Turning it off always
                // uses BookApi.
                if (isAuto) {//是否有云打印机，如果有，用云打印机的自动接单
                    boolean hasCloudPrinter = false;
                    PrinterInfo[] printerInfoArr = syncUserAgent.getServiceManager().getPrinterInfoService().queryPrinterInfos();
                    // A null printer array counts as having no matching printer.
                    if (printerInfoArr != null) {
                        for (PrinterInfo printerInfo : printerInfoArr) {
                            if (printerInfo.printerType == 4) {
                                hasCloudPrinter = true;
                                break;
                            }
                        }
                    }
                    if (hasCloudPrinter) {//打开自动接单
                        CloudPrinterApi api = new CloudPrinterApi();
                        String result = api.setAutoGetOrder(token, userId, bookId);
                        // setAutoGetOrder signals success with a null or empty string; any
                        // non-empty text leaves res false.
                        if (TextUtils.isEmpty(result)) {//空表示操作成功
                            res = true;
                        }
                    } else {//如果没有云打印机，用外卖平台的自动接单
                        BookApi api = new BookApi();
                        // isAuto is always true in this branch, so this call only switches BookApi
                        // auto-receive on.
                        res = api.setAutoReceive(token, bookId, isAuto);
                    }
                } else {
                    BookApi api = new BookApi();
                    res = api.setAutoReceive(token, bookId, isAuto);
                }
            }
        }
        // The broadcast goes out on every path, including the offline case and non-sync users,
        // where res stays false.
        intent.putExtra(EXTRA_KEY_RETURN_RES, res);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
