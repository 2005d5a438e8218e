package com.melvaren.lib.modservice.parser;

import android.content.Context;

/**
 * 注册 Parser 解析仓库: run first in Application.onCreate, in every process, so the parsers and
 * the message client have the application context before any provider or service uses them.
 */
public class ParserRegistry {

    private static Context appContext;

    public static void register(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        ImClient.init(appContext);
    }

    public static Context getContext() {
        return appContext;
    }
}
