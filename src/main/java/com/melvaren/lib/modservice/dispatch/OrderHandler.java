package com.melvaren.lib.modservice.dispatch;

import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.melvaren.lib.modcore.ServiceManager;
import com.melvaren.lib.modcore.TableUsageService;
import com.melvaren.lib.modservice.provider.ProviderContract;

/**
 * 堂食: the table usages (open tables and their orders) from TableUsageService, one row per usage
 * in the column tableUsage. "tableUsages/manifest/{id}" gives the tables that one order holds.
 * Usages are written by TableOperator (open, release, switch), not through this handler.
 */
public class OrderHandler extends BaseProvider {

    private static final int USAGES = 1, USAGE = 2;

    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

    public OrderHandler(Context context, String authority) {
        super(context);
        matcher.addURI(authority, "tableUsages", USAGES);
        matcher.addURI(authority, "tableUsages/manifest/*", USAGE);
    }

    @Override
    public int matchUri(Uri uri) {
        return matcher.match(uri);
    }

    @Override
    protected Cursor query(ServiceManager manager, Uri uri, String[] projection, String selection,
                           String[] selectionArgs, String sortOrder) {
        if (manager == null) {
            return null;
        }
        TableUsageService service = manager.getTableUsageService();
        MatrixCursor cursor;
        switch (matchUri(uri)) {
            case USAGES:
                cursor = JsonRows.each("tableUsage", service.getAllTableUsages());
                break;
            case USAGE:
                cursor = JsonRows.each("tableUsage", service.getTableUsages(uri.getLastPathSegment()));
                break;
            default:
                cursor = JsonRows.empty();
                break;
        }
        cursor.setNotificationUri(mContext.getContentResolver(), ProviderContract.TableUsageUris.getContentUri(packageName));
        return cursor;
    }
}
