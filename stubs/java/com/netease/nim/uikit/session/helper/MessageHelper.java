// Stand-in for the NetEase NIM UIKit (not on a public registry; no IM cloud here).
// Handles a revoked message; with no chat screen there is nothing to update.
package com.netease.nim.uikit.session.helper;

import android.util.Log;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public class MessageHelper {

    private static final MessageHelper instance = new MessageHelper();

    public static MessageHelper getInstance() {
        return instance;
    }

    public void onRevokeMessage(IMMessage message) {
        Log.d("MessageHelper", "revoked in session " + message.getSessionId());
    }
}
