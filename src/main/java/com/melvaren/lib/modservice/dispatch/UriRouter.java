package com.melvaren.lib.modservice.dispatch;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the handler of a uri: the first registered handler that matches it, or null.
 */
public class UriRouter {

    private final List<UriHandler> handlers = new ArrayList<>();

    public void addHandler(UriHandler handler) {
        handlers.add(handler);
    }

    public UriHandler route(Uri uri) {
        for (UriHandler handler : handlers) {
            if (handler.matchUri(uri) != -1) {
                return handler;
            }
        }
        return null;
    }
}
