// Stand-in for the NetEase NIM SDK (its Central release is far older than these calls; no IM cloud here).
// No chat history is kept in this process (the app's own ImClient carries its messages), so
// there is nothing to clear.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

public class MsgService {

    public void clearChattingHistory(String sessionId, SessionTypeEnum sessionType) {
    }
}
