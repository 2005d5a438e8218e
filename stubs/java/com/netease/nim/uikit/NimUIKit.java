// Stand-in for the NetEase NIM UIKit (not on a public registry; no IM cloud here).
// Keeps what the app sets up for chat sessions and the account signed in to IM here; a P2P
// session opens the stand-in chat screen (P2PMessageActivity).
package com.netease.nim.uikit;

import android.content.Context;

import com.netease.nim.uikit.session.SessionCustomization;
import com.netease.nim.uikit.session.SessionEventListener;
import com.netease.nim.uikit.session.activity.P2PMessageActivity;
import com.netease.nim.uikit.session.module.MsgForwardFilter;
import com.netease.nim.uikit.session.module.MsgRevokeFilter;

public class NimUIKit {

    private static Context context;
    private static SessionCustomization p2pCustomization;
    private static SessionEventListener sessionListener;
    private static MsgForwardFilter msgForwardFilter;
    private static MsgRevokeFilter msgRevokeFilter;
    private static String account;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static void startP2PSession(Context ctx, String account) {
        P2PMessageActivity.start(ctx, account);
    }

    /** The IM account signed in on this device (null when none). */
    public static synchronized void setAccount(String imAccount) {
        account = imAccount;
    }

    public static synchronized String getAccount() {
        return account;
    }

    public static void setCommonP2PSessionCustomization(SessionCustomization customization) {
        p2pCustomization = customization;
    }

    /** What a P2P chat screen shows in its title bar (read by whoever stands in for that screen). */
    public static SessionCustomization getCommonP2PSessionCustomization() {
        return p2pCustomization;
    }

    public static void setSessionListener(SessionEventListener listener) {
        sessionListener = listener;
    }

    public static void setMsgForwardFilter(MsgForwardFilter filter) {
        msgForwardFilter = filter;
    }

    public static void setMsgRevokeFilter(MsgRevokeFilter filter) {
        msgRevokeFilter = filter;
    }
}
