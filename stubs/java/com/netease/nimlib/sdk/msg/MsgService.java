// Stand-in for the NetEase NIM SDK (its Central release is far older than these calls; no IM cloud here).
// P2P messages are kept in this process, as the IM cloud would keep them: each account has its
// history (messages sent and received), read by the chat screens of the UI kit stand-in.
package com.netease.nimlib.sdk.msg;

import com.netease.nim.uikit.NimUIKit;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MsgService {

    private final Map<String, List<IMMessage>> histories = new HashMap<>();

    /** Sends from the account signed in here: the sender keeps it under the receiver, the receiver under the sender. */
    public synchronized void sendMessage(IMMessage message, boolean resend) {
        String from = NimUIKit.getAccount();
        if (from == null) {
            return;
        }
        history(from).add(new MessageBuilder.TextMessage(message.getSessionId(), message.getSessionType(), from,
                message.getContent(), message.getTime()));
        history(message.getSessionId()).add(new MessageBuilder.TextMessage(from, message.getSessionType(), from,
                message.getContent(), message.getTime()));
    }

    /** The messages of a session of the account signed in here, oldest first. */
    public synchronized List<IMMessage> queryMessageList(String sessionId, SessionTypeEnum sessionType) {
        List<IMMessage> found = new ArrayList<>();
        for (IMMessage message : history(NimUIKit.getAccount())) {
            if (message.getSessionId().equals(sessionId) && message.getSessionType() == sessionType) {
                found.add(message);
            }
        }
        return found;
    }

    public synchronized void clearChattingHistory(String sessionId, SessionTypeEnum sessionType) {
        history(NimUIKit.getAccount()).removeAll(queryMessageList(sessionId, sessionType));
    }

    private List<IMMessage> history(String account) {
        List<IMMessage> list = histories.get(account);
        if (list == null) {
            list = new ArrayList<>();
            histories.put(account, list);
        }
        return list;
    }
}
