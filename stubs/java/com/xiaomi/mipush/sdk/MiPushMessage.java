// Stand-in for the Xiaomi MiPush SDK (not on a public registry): a pushed message. i() gives its
// extras, under the short name the app calls.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MiPushMessage implements Serializable {

    private final HashMap<String, String> extra;

    public MiPushMessage(Map<String, String> extra) {
        this.extra = new HashMap<>(extra);
    }

    public Map<String, String> i() {
        return extra;
    }
}
