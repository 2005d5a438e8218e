// Stand-in for the NetEase NIM UIKit (not on a public registry; no IM cloud here).
// Tells open message lists that a session was cleared; with no chat screen none is open.
package com.netease.nim.uikit.session.helper;

import android.util.Log;

public class MessageListPanelHelper {

    private static final MessageListPanelHelper instance = new MessageListPanelHelper();

    public static MessageListPanelHelper getInstance() {
        return instance;
    }

    public void notifyClearMessages(String sessionId) {
        Log.d("MessageListPanelHelper", "cleared session " + sessionId);
    }
}
