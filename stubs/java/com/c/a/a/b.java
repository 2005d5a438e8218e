// Stand-in for Walle's channel reader (not on a public registry), under the short names the app
// imports: the channel info written into an APK: a() the channel, b() the extra key/values.
package com.c.a.a;

import java.util.Map;

public class b {

    private String channel;
    private Map<String, String> extraInfo;

    public String a() {
        return channel;
    }

    public Map<String, String> b() {
        return extraInfo;
    }
}
