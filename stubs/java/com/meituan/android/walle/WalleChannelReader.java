// Stand-in for Walle's channel reader (not on a public registry). Walle reads the channel from the
// APK's signing block; there is no APK here, so there is no channel info and the caller's default
// channel applies.
package com.meituan.android.walle;

import android.content.Context;

public class WalleChannelReader {

    public static ChannelInfo getChannelInfo(Context context) {
        return null;
    }
}
