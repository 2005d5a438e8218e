// Stand-in for the NetEase NIM SDK (its Central release is far older than these calls; no IM cloud here).
// Builds the messages MsgService sends.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class MessageBuilder {

    public static IMMessage createTextMessage(String sessionId, SessionTypeEnum sessionType, String text) {
        return new TextMessage(sessionId, sessionType, null, text, System.currentTimeMillis());
    }

    static final class TextMessage implements IMMessage {
        private final String sessionId, fromAccount, content;
        private final SessionTypeEnum sessionType;
        private final long time;

        TextMessage(String sessionId, SessionTypeEnum sessionType, String fromAccount, String content, long time) {
            this.sessionId = sessionId;
            this.sessionType = sessionType;
            this.fromAccount = fromAccount;
            this.content = content;
            this.time = time;
        }

        public String getSessionId() {
            return sessionId;
        }

        public SessionTypeEnum getSessionType() {
            return sessionType;
        }

        public String getFromAccount() {
            return fromAccount;
        }

        public String getContent() {
            return content;
        }

        public long getTime() {
            return time;
        }
    }
}
