/*
 * Runs device authorization and shop member login against the current SyncUserAgent on the
 * IntentService worker thread, and reports each outcome by local broadcast. Static starters build
 * intents with an action and either a QR code or a phone and password. onHandleIntent records the
 * worker thread in the static serviceThread and then dispatches on the action. The two wait
 * starters call stop first, and the wait handlers broadcast only while their thread is still
 * serviceThread, so a superseded wait stays silent. Results go out through sendResult on the
 * incoming intent.
 */
package com.melvaren.lib.modservice.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.melvaren.lib.common.strings.EncryptUtils;
import com.melvaren.lib.common.strings.NetworkUtils;
import com.melvaren.lib.modcore.ServiceManager;
import com.melvaren.lib.modcore.model.BookMember;
import com.melvaren.lib.modservice.provider.ProviderContract;
import com.melvaren.useragent.ServiceAgent;
import com.melvaren.useragent.SyncUserAgent;
import com.melvaren.useragent.UserManager;
import com.melvaren.useragent.callback.SyncCallback;

/**
 * Description:设备授权， 登陆服务
 */
public class AuthorizeService extends IntentService {

    /**
     * Worker thread of the latest handled intent, or null after stop. Handlers compare the current
     * thread with it to decide whether their result is still wanted.
     */
    private static Thread serviceThread;

    public AuthorizeService() {
        super("AuthorizeService");
    }

    /**
     * Maps agent status codes to user messages and returns null for any other code, which callers
     * replace with their own fallback. Code -5 also sends a separate action.tokenInvalid broadcast
     * with success false, but only from the current service thread.
     */
    private String getErrorMessage(int code) {
        switch (code){
            case -1:
                return "初始化店铺失败";
            case -3:
                return "网络错误，请重试";
            case -4:
                return "获取店铺数据失败";
            case -5:
                if (Thread.currentThread() == serviceThread) {
                    Intent intent = new Intent("action.tokenInvalid");
                    sendResult(intent, false, "设备验证失败");
                }
                return "设备验证失败";
            case -6:
                return "您不是此店铺成员";
        }
        return null;
    }

    public static void stop(Context context) {
        // The field is read before it is cleared, so a handler still running on that thread finds
        // a mismatch and broadcasts nothing. The service is then stopped and the thread
        // interrupted.
        Thread thread = serviceThread;
        serviceThread = null;
        Intent intent = new Intent(context, AuthorizeService.class);
        context.stopService(intent);
        if (thread != null) {
            thread.interrupt();
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Set on every intent, so the newest handled intent owns the field until stop clears it.
        serviceThread = Thread.currentThread();
        String action = intent.getAction();
        if ("action.authorize".equals(action)) {
            handleAuthorize(intent);
        } else if ("action.waitForAuthorize".equals(action)) {
            handleWaitForAuthorize(intent);
        } else if ("action.memberLogin".equals(action)) {
            handleMemberLogin(intent);
        } else if ("action.waitForMemberLogin".equals(action)) {
            handleWaitForMemberLogin(intent);
        }
    }

    /**
     * 授权设备
     *
     * @param context
     * @param code    二维码内容
     */
    public static void authorize(Context context, String code) {
        Intent intent = new Intent(context, AuthorizeService.class);
        intent.setAction("action.authorize");
        intent.putExtra("extra.qrParam", code);
        context.startService(intent);
    }

    /**
     * 登陆设备
     *
     * @param context
     * @param phoneNumber 手机号
     * @param password    密码
     */
    public static void loginWithPassword(Context context, String phoneNumber, String password) {
        Intent intent = new Intent(context, AuthorizeService.class);
        // Shares the memberLogin action. handleMemberLogin tells the two requests apart by which
        // extras are present.
        intent.setAction("action.memberLogin");
        intent.putExtra("extra.phone", phoneNumber);
        intent.putExtra("extra.password", password);
        context.startService(intent);
    }

    /**
     * Maps scanAuthorize codes itself instead of using getErrorMessage: 1 is success, -5, -3007
     * and -3 have their own messages, and any other code gets the generic retry message. The
     * result is broadcast without the serviceThread check.
     */
    private void handleAuthorize(Intent intent) {
        String code = intent.getStringExtra("extra.qrParam");
        boolean success = false;
        String desc;
        if (TextUtils.isEmpty(code)) {
            desc = "无效二维码";
        } else {
            ServiceAgent serviceAgent = UserManager.getInstance(this).getCurrentUser();
            if (serviceAgent instanceof SyncUserAgent) {
                int returnStatusCode = ((SyncUserAgent) serviceAgent).scanAuthorize(code);
                if (returnStatusCode == 1) {
                    desc = "";
                    success = true;
                } else if (returnStatusCode == -5) {
                    desc = "设备验证失败";
                } else if (returnStatusCode == -3007) {
                    desc = "设备授权个数已超过限制";
                } else if (returnStatusCode == -3) {
                    desc = "网络错误，请重试";
                } else {
                    desc = "授权失败, 请重试";
                }
            } else {
                desc = "请先登录买卖人账号";
            }
        }
        sendResult(intent, success, desc);
    }

    /**
     * Writes the flag and description into the given intent and broadcasts it, so the intent's
     * action identifies which request the reply answers.
     */
    private void sendResult(Intent intent, boolean success, String desc) {
        intent.putExtra("extra.result", success);
        intent.putExtra("extra.resultDescription", desc);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * 开始等待扫描授权二维码的设备授权
     * 发送广播 成功 extra.result, 消息 extra.resultDescription
     * action.waitForAuthorize_connect 网络连接, action.waitForAuthorize_push 扫码
     *
     * @param context
     * @param code    二维码内容
     */
    public static void waitForAuthorize(Context context, String code) {
        // Stopping first makes any earlier wait drop its result, so only this request answers.
        stop(context);
        Intent intent = new Intent(context, AuthorizeService.class);
        intent.setAction("action.waitForAuthorize");
        intent.putExtra("extra.qrParam", code);
        context.startService(intent);
    }

    private void handleWaitForAuthorize(Intent intent) {
        String code = intent.getStringExtra("extra.qrParam");
        String desc = "";
        boolean success = false;
        if (TextUtils.isEmpty(code)) {
            desc = "无效二维码";
        } else {
            ServiceAgent serviceAgent = UserManager.getInstance(this).getCurrentUser();
            if (serviceAgent instanceof SyncUserAgent) {
                // The callback sends two extra broadcasts with their own actions, connect on start
                // and push on finish. Both carry success true and neither is checked against
                // serviceThread.
                SyncCallback callback = new SyncCallback() {
                    @Override
                    public void onStart() {
                        Intent intent = new Intent("action.waitForAuthorize_connect");
                        sendResult(intent, true, "");
                    }

                    @Override
                    public void onFinish() {
                        Intent intent = new Intent("action.waitForAuthorize_push");
                        sendResult(intent, true, "");
                    }
                };
                int returnStatusCode = ((SyncUserAgent) serviceAgent).waitForAuthorize(this, code, callback);
                // Status -3005 is accepted as success along with 1.
                if ( returnStatusCode == 1 || returnStatusCode == -3005) {
                    success = true;
                } else {
                    desc = getErrorMessage(returnStatusCode);
                    if (TextUtils.isEmpty(desc)) {
                        desc = "授权失败, 请重试";
                    }
                }
            } else {
                desc = "设备初始化失败";
            }
        }
        // A wait superseded by stop or by a newer request skips both the database clear and the
        // broadcast. On success the local database is cleared before the result goes out.
        if (Thread.currentThread() == serviceThread) {
            if (success) {
                ProviderContract.clearDatabase(this);
            }
            sendResult(intent, success, desc);
        }
    }

    /**
     * 开始登录店员账号,失败的错误信息通过广播extra.resultDescription发送
     *
     * @param context
     * @param code    二维码内容
     */
    public static void memberLogin(Context context, String code) {
        Intent intent = new Intent(context, AuthorizeService.class);
        intent.setAction("action.memberLogin");
        intent.putExtra("extra.qrParam", code);
        context.startService(intent);
    }

    /**
     * Picks a path by the extras present. A QR code wins and is confirmed with confirmScan.
     * Otherwise both phone and password are needed, checked first against local members and then
     * online. With neither, a prompt message is returned. The result is broadcast without the
     * serviceThread check.
     */
    private void handleMemberLogin(Intent intent) {
        String desc = "";
        boolean success = true;
        String qrCode = intent.getStringExtra("extra.qrParam");
        String phoneNumber = intent.getStringExtra("extra.phone");
        String password = intent.getStringExtra("extra.password");
        if (!TextUtils.isEmpty(qrCode)) {
            ServiceAgent serviceAgent = UserManager.getInstance(this).getCurrentUser();
            if (serviceAgent instanceof SyncUserAgent) {
                int retCode = ((SyncUserAgent) serviceAgent).confirmScan(qrCode);
                if (retCode == 1) {
                    success = true;
                    desc = "";
                } else {
                    success = false;
                    desc = getErrorMessage(retCode);
                    if (TextUtils.isEmpty(desc)) {
                        desc = "登录设备失败";
                    }
                }
            } else {
                desc = "请先登录买卖人账号";
                success = false;
            }
        } else if (!TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(password)) {
            // 经过第一次验证只能，密码应该是userId
            ServiceAgent serviceAgent = UserManager.getInstance(this).getCurrentUser();
            if (serviceAgent instanceof SyncUserAgent) {
                SyncUserAgent agent = (SyncUserAgent) serviceAgent;
                boolean findMember = false;
                ServiceManager serviceManager = agent.getServiceManager();
                if (serviceManager != null) {
                    for (BookMember localMember : serviceManager.getBookMemberService().getMembers()) {
                        // Only members of type 0 whose phone equals the given number are matched.
                        // The loop stops at the first such member whether or not the password
                        // check passes.
                        if (localMember.getType() == 0 && localMember.phone.equals(phoneNumber)) {
                            if (TextUtils.isEmpty("")) {
                                // A match needs the member's userId to equal the given password,
                                // and makes that member the service manager's current book member.
                                if (localMember.userId.equals(password)) {
                                    findMember = true;
                                    serviceManager.setBookMember(localMember);
                                }
                            } else {
                                if ("".equals(EncryptUtils.encrypt(password))) {
                                    findMember = true;
                                    serviceManager.setBookMember(localMember);
                                }
                            }
                            break;
                        }
                    }
                }
                if (findMember) {
                    success = true;
                    desc = "";
                } else {
                    // With no local match, an online login by user ID is tried only when a network
                    // is available; a non-null result from loginForUserId counts as success.
                    if (NetworkUtils.isNetworkAvailable(this)) {
                        success = UserManager.getInstance(this).loginForUserId(phoneNumber, password) != null;
                        if (success) {
                            desc = "";
                        } else {
                            desc = "登录设备失败";
                        }
                    } else {
                        success = false;
                        desc = "请检查网络设置";
                    }
                }
            } else {
                desc = "设备状态有误，请联系客服";
                success = false;
            }
        } else {
            desc = "请扫描登录二维码或输入登录密码进行登录";
            success = false;
        }
        sendResult(intent, success, desc);
    }

    /**
     * 等待扫描的二维码，成功且desc为空
     * 失败desc为失败描述
     *
     * @param context
     * @param waitCode
     */
    public static void waitForMemberLogin(Context context, String waitCode) {
        // Same stop-then-start order as waitForAuthorize, so a newer wait silences an older one.
        stop(context);
        Intent intent = new Intent(context, AuthorizeService.class);
        intent.setAction("action.waitForMemberLogin");
        intent.putExtra("extra.qrParam", waitCode);
        context.startService(intent);
    }

    private void handleWaitForMemberLogin(Intent intent) {
        String code = intent.getStringExtra("extra.qrParam");
        String desc = "";
        boolean success = false;
        if (TextUtils.isEmpty(code)) {
            desc = "无效二维码";
        } else {
            ServiceAgent serviceAgent = UserManager.getInstance(this).getCurrentUser();
            if (serviceAgent instanceof SyncUserAgent) {
                // Only status 1 is success. Other codes go through getErrorMessage, falling back
                // to the member-login retry message for unknown codes.
                int returnStatusCode = ((SyncUserAgent) serviceAgent).authorizeWithCode(code);
                if (returnStatusCode == 1) {
                    success = true;
                    desc = "";
                } else {
                    desc = getErrorMessage(returnStatusCode);
                    if (TextUtils.isEmpty(desc)) {
                        desc = "店员登录失败.请重试";
                    }
                }
            } else {
                desc = "设备初始化失败";
            }
        }
        // As in handleWaitForAuthorize, a superseded wait sends nothing.
        if (Thread.currentThread() == serviceThread) {
            sendResult(intent, success, desc);
        }
    }
}
