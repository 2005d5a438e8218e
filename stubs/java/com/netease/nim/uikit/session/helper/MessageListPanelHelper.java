// Stand-in for the NetEase NIM UIKit (not on a public registry; no IM cloud here).
// Tells the open chat screen that its session was cleared, so it reads its messages again.
package com.netease.nim.uikit.session.helper;

import com.netease.nim.uikit.session.activity.P2PMessageActivity;

public class MessageListPanelHelper {

    private static final MessageListPanelHelper instance = new MessageListPanelHelper();

    private P2PMessageActivity openSession;

    public static MessageListPanelHelper getInstance() {
        return instance;
    }

    public void setOpenSession(P2PMessageActivity session) {
        openSession = session;
    }

    public void notifyClearMessages(String sessionId) {
        if (openSession != null && sessionId.equals(openSession.getAccount())) {
            openSession.refresh();
        }
    }
}
