// Shim for com.yanzhenjie:recyclerview-swipe 1.1.4, which lacks this older (1.0.x) API that the app uses.
// The open swipe menu, which the click listener may close.
package com.yanzhenjie.recyclerview.swipe;

public interface Closeable {
    void smoothCloseMenu();
}
