/*
 * Gives each provider a common entry point. The public final query, insert, update and delete
 * methods fetch the current user's ServiceAgent, bracket the work with beginRead/endRead or
 * beginWrite/endWrite, and pass the agent's ServiceManager to a protected overload that subclasses
 * replace. The protected overloads here return 0 or null, and matchUri returns -1, so a subclass
 * that overrides nothing handles no URI. context and mContext hold the same Context, and
 * subclasses use packageName to build notification URIs.
 */
package com.melvaren.lib.modservice.dispatch;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.melvaren.lib.modcore.ServiceManager;
import com.melvaren.useragent.ServiceAgent;
import com.melvaren.useragent.UserManager;

/**
 * ContentProvider 辅助类
 */
public class BaseProvider implements UriHandler {

    protected Context context;
    protected Context mContext;
    protected String packageName;

    public BaseProvider(Context context) {
        this.context = context;
        this.mContext = context;
        packageName = context.getPackageName();
    }

    @Override
    public int matchUri(Uri uri) {
        return -1;
    }

    @Override
    public final int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // The agent is fetched twice. The first fetch is the one released in finally, so endWrite
        // runs on the same agent whose beginWrite ran, even if an exception is thrown. The second
        // fetch picks the ServiceManager for the work.
        int result = 0;
        ServiceAgent agent = getUserAgent();
        if (agent != null) {
            agent.beginWrite();
        }
        try {
            ServiceAgent currentAgent = getUserAgent();
            if (currentAgent != null) {
                // With no current user the subclass overload is not called and 0 is returned.
                result = update(currentAgent.getServiceManager(), uri, values, selection, selectionArgs);
            }
        } finally {
            if (agent != null) {
                agent.endWrite();
            }
        }
        return result;
    }

    protected int update(ServiceManager manager, Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public final int delete(Uri uri, String where, String[] selectionArgs) {
        // Follows the same write bracket as update, with 0 as the result when there is no current
        // user.
        int result = 0;
        ServiceAgent agent = getUserAgent();
        if (agent != null) {
            agent.beginWrite();
        }
        try {
            ServiceAgent currentAgent = getUserAgent();
            if (currentAgent != null) {
                result = delete(currentAgent.getServiceManager(), uri, where, selectionArgs);
            }
        } finally {
            if (agent != null) {
                agent.endWrite();
            }
        }
        return result;
    }

    protected int delete(ServiceManager manager, Uri uri, String where, String[] selectionArgs) {
        return 0;
    }

    @Override
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                              String sortOrder) {
        // Reads use beginRead/endRead instead of the write pair. The result stays null when there
        // is no current user.
        Cursor cursor = null;
        ServiceAgent agent = getUserAgent();
        if (agent != null) {
            agent.beginRead();
        }
        try {
            ServiceAgent currentAgent = getUserAgent();
            if (currentAgent != null) {
                cursor = query(currentAgent.getServiceManager(), uri, projection, selection, selectionArgs, sortOrder);
            }
        } finally {
            if (agent != null) {
                agent.endRead();
            }
        }
        return cursor;
    }

    protected Cursor query(ServiceManager manager, Uri uri, String[] projection, String selection, String[]
            selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public final Uri insert(Uri uri, ContentValues values) {
        // Uses the write bracket. The result stays null when there is no current user.
        Uri result = null;
        ServiceAgent agent = getUserAgent();
        if (agent != null) {
            agent.beginWrite();
        }
        try {
            ServiceAgent currentAgent = getUserAgent();
            if (currentAgent != null) {
                result = insert(currentAgent.getServiceManager(), uri, values);
            }
        } finally {
            if (agent != null) {
                agent.endWrite();
            }
        }
        return result;
    }

    protected Uri insert(ServiceManager manager, Uri uri, ContentValues values) {
        return null;
    }

    /**
     * @return 用户服务代理userAgent
     */
    @Nullable
    protected ServiceAgent getUserAgent() {
        // Looks the user up again on every call and is marked @Nullable, so each caller above
        // checks for null.
        return UserManager.getInstance(context).getCurrentUser();
    }

    @Override
    public String getType(Uri uri) {
        // Reports no MIME type for any URI.
        return null;
    }
}
