// Stand-in for the NetEase NIM SDK (its Central release is far older than these calls; no IM cloud here).
package com.netease.nimlib.sdk.msg.constant;

public enum SessionTypeEnum {
    None, P2P, Team
}
