// Stand-in for the NetEase NIM UIKit (not on a public registry; no IM cloud here).
// Keeps what the app sets up for chat sessions; there is no chat screen to open.
package com.netease.nim.uikit;

import android.content.Context;
import android.util.Log;

import com.netease.nim.uikit.session.SessionCustomization;
import com.netease.nim.uikit.session.SessionEventListener;
import com.netease.nim.uikit.session.module.MsgForwardFilter;
import com.netease.nim.uikit.session.module.MsgRevokeFilter;

public class NimUIKit {

    private static Context context;
    private static SessionCustomization p2pCustomization;
    private static SessionEventListener sessionListener;
    private static MsgForwardFilter msgForwardFilter;
    private static MsgRevokeFilter msgRevokeFilter;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static void startP2PSession(Context ctx, String account) {
        Log.d("NimUIKit", "no chat screen for session " + account);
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
