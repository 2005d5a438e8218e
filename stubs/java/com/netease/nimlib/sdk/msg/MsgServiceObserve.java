// Stand-in for the NetEase NIM SDK (its Central release is far older than these calls; no IM cloud here).
// Observers of revoked messages; nothing revokes a message here.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.List;

public class MsgServiceObserve {

    private final List<Observer<IMMessage>> revokeObservers = new ArrayList<>();

    /** register true adds the observer, false removes it. */
    public synchronized void observeRevokeMessage(Observer<IMMessage> observer, boolean register) {
        if (register) {
            revokeObservers.add(observer);
        } else {
            revokeObservers.remove(observer);
        }
    }
}
