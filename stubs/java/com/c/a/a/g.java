// Stand-in for Walle's channel reader (not on a public registry), under the short name the app
// imports. Walle reads the channel from the APK's signing block; there is no APK here, so there is
// no channel info and the caller's default channel applies.
package com.c.a.a;

import android.content.Context;

public class g {

    public static b a(Context context) {
        return null;
    }
}
