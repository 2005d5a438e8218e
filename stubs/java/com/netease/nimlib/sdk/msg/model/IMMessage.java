// Stand-in for the NetEase NIM SDK (its Central release is far older than these calls; no IM cloud here).
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.io.Serializable;

public interface IMMessage extends Serializable {

    /** The account (P2P) or team id the message belongs to: for a message received, its sender. */
    String getSessionId();

    SessionTypeEnum getSessionType();

    String getFromAccount();

    /** The text of a text message. */
    String getContent();

    long getTime();
}
