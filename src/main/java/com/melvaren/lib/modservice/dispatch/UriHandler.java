package com.melvaren.lib.modservice.dispatch;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * One family of provider uris. matchUri returns -1 (UriMatcher.NO_MATCH) for a uri the handler
 * does not serve.
 */
public interface UriHandler {

    int matchUri(Uri uri);

    Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder);

    Uri insert(Uri uri, ContentValues values);

    int update(Uri uri, ContentValues values, String selection, String[] selectionArgs);

    int delete(Uri uri, String selection, String[] selectionArgs);

    String getType(Uri uri);
}
