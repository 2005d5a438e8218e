// Stand-in for Walle's channel reader (not on a public registry): the channel info written into an
// APK, its channel and its extra key/values.
package com.meituan.android.walle;

import java.util.Map;

public class ChannelInfo {

    private String channel;
    private Map<String, String> extraInfo;

    public String getChannel() {
        return channel;
    }

    public Map<String, String> getExtraInfo() {
        return extraInfo;
    }
}
