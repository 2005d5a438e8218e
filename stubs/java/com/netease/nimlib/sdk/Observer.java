// Stand-in for the NetEase NIM SDK (its Central release is far older than these calls; no IM cloud here).
package com.netease.nimlib.sdk;

import java.io.Serializable;

public interface Observer<T> extends Serializable {
    void onEvent(T event);
}
