// Stand-in for the Xiaomi MiPush SDK (not on a public registry). There is no push service here:
// registering does nothing, and no message ever arrives.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.util.Log;

public class MiPushClient {

    public static void registerPush(Context context, String appId, String appKey) {
        Log.d("MiPushClient", "registerPush: no push service in this build");
    }

    public static void setAlias(Context context, String alias, String category) {
        Log.d("MiPushClient", "setAlias " + alias);
    }

    /**
     * Accounts set on this device (kept in memory only: there is no push service here).
     */
    private static final java.util.List<String> USER_ACCOUNTS = new java.util.ArrayList<>();

    public static synchronized void setUserAccount(Context context, String userAccount, String category) {
        if (!USER_ACCOUNTS.contains(userAccount)) {
            USER_ACCOUNTS.add(userAccount);
        }
    }

    public static synchronized void unsetUserAccount(Context context, String userAccount, String category) {
        USER_ACCOUNTS.remove(userAccount);
    }

    public static synchronized java.util.List<String> getAllUserAccount(Context context) {
        return new java.util.ArrayList<>(USER_ACCOUNTS);
    }
}
