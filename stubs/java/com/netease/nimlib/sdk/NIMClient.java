// Stand-in for the NetEase NIM SDK (its Central release is far older than these calls; no IM cloud here).
// getService gives the one instance of each service class.
package com.netease.nimlib.sdk;

import java.util.HashMap;
import java.util.Map;

public class NIMClient {

    private static final Map<Class<?>, Object> services = new HashMap<>();

    public static synchronized <T> T getService(Class<T> serviceClass) {
        Object service = services.get(serviceClass);
        if (service == null) {
            try {
                service = serviceClass.newInstance();
            } catch (Exception e) {
                throw new IllegalArgumentException("no service " + serviceClass.getName(), e);
            }
            services.put(serviceClass, service);
        }
        return serviceClass.cast(service);
    }

    /** Whether new messages show a notification: messages are read in the chat screen here, none is posted. */
    public static void toggleNotification(boolean on) {
    }
}
