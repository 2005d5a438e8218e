package com.melvaren.lib.modservice.parser;

import android.content.Context;

import com.netease.nim.uikit.NimUIKit;
import com.netease.nimlib.sdk.uinfo.UserInfoProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The instant-message channel the members of a book use to tell each other that data changed.
 * It holds the logged-in account and hands messages addressed to it to the message listener.
 * Messages to another member wait in that member's mailbox (in process, as the IM cloud would
 * keep them) until that member logs in here.
 */
public class ImClient {

    public interface MessageListener {
        /** 成员发来的数据变动通知 (JSON: bookId, type) */
        void onPushMessage(String message);

        /** 收到的聊天消息 */
        void onMessages(List<String> messages);
    }

    public interface LoginCallback {
        /** 服务器上没有本用户的即时通讯账号 */
        void onLocalNoAccount();
    }

    private static Context appContext;
    private static MessageListener messageListener;
    private static UserInfoProvider userInfoProvider;
    private static LoginCallback loginCallback;
    private static String account;
    private static String token;
    private static final Map<String, List<String>> mailboxes = new HashMap<>();

    static void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getContext() {
        return appContext;
    }

    public static synchronized void setMessageListener(MessageListener listener) {
        messageListener = listener;
    }

    public static synchronized void setUserInfoProvider(UserInfoProvider provider) {
        userInfoProvider = provider;
    }

    public static synchronized UserInfoProvider getUserInfoProvider() {
        return userInfoProvider;
    }

    public static synchronized void setLoginCallback(LoginCallback callback) {
        loginCallback = callback;
    }

    public static synchronized LoginCallback getLoginCallback() {
        return loginCallback;
    }

    public static void login(String imAccount, String imToken) {
        List<String> waiting;
        MessageListener listener;
        synchronized (ImClient.class) {
            account = imAccount;
            token = imToken;
            NimUIKit.setAccount(imAccount);
            waiting = mailboxes.remove(imAccount);
            listener = messageListener;
        }
        if (waiting != null && listener != null) {
            for (String message : waiting) {
                listener.onPushMessage(message);
            }
        }
    }

    public static synchronized boolean isLogin() {
        return account != null && token != null;
    }

    /** 发送消息；发给本机登录账号的消息直接交给监听者，其他成员的放进其信箱 */
    public static void sendMessage(String toAccount, String message) {
        MessageListener listener;
        synchronized (ImClient.class) {
            if (toAccount == null) {
                return;
            }
            if (!toAccount.equals(account)) {
                List<String> box = mailboxes.get(toAccount);
                if (box == null) {
                    box = new ArrayList<>();
                    mailboxes.put(toAccount, box);
                }
                box.add(message);
                return;
            }
            listener = messageListener;
        }
        if (listener != null) {
            listener.onPushMessage(message);
        }
    }

    public static synchronized void release() {
        messageListener = null;
        userInfoProvider = null;
        loginCallback = null;
        account = null;
        token = null;
        NimUIKit.setAccount(null);
    }
}
