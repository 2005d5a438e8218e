// Stand-in for the Xiaomi MiPush SDK (not on a public registry), under the short name the app
// imports: c() sets the alias and b() the user account of this device. There is no push service,
// so both are only logged.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.util.Log;

public class b {

    public static void c(Context context, String alias, String category) {
        Log.d("MiPushClient", "setAlias " + alias);
    }

    public static void b(Context context, String account, String category) {
        Log.d("MiPushClient", "setUserAccount " + account);
    }
}
