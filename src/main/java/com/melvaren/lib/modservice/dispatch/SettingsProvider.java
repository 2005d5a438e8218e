/*
 * Handles two settings URIs: bookInfo, read and written through BookInfoService, and
 * settings/autoHandleOrder, which calls CloudPrinterApi with the current user's token and book id
 * instead of using the ServiceManager. update returns 1 on success. It returns -1 when the manager
 * is missing or, for auto order, when the device is offline, the value is absent, the user is a
 * LegacyServiceAgent, or the remote call returns an error message. A failed bookInfo save returns
 * 0. query returns a one-column JSON cursor, an empty cursor when the manager is missing or the
 * URI is unmatched, and null for auto order when offline or for a LegacyServiceAgent.
 */
package com.melvaren.lib.modservice.dispatch;

import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.melvaren.lib.common.strings.NetworkUtils;
import com.melvaren.lib.modcore.BookInfoService;
import com.melvaren.lib.modcore.ServiceManager;
import com.melvaren.lib.modcore.model.BookInfo;
import com.melvaren.lib.modservice.parser.ContentValuesConverter;
import com.melvaren.lib.modservice.provider.ProviderContract;
import com.melvaren.useragent.LegacyServiceAgent;
import com.melvaren.useragent.ServiceAgent;
import com.melvaren.useragent.SyncUserAgent;
import com.melvaren.useragent.UserManager;
import com.melvaren.useragent.api.CloudPrinterApi;

/**
 * 设置
 */
public class SettingsProvider extends BaseProvider {

    private static final String TAG = SettingsProvider.class.getSimpleName();

    private UriMatcher uriMatcher;

    public SettingsProvider(Context context, String auth) {
        super(context);
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(auth, "bookInfo", 1);
        uriMatcher.addURI(auth, "settings/autoHandleOrder", 2);
    }

    @Override
    public int matchUri(Uri uri) {
        return uriMatcher.match(uri);
    }

    @Override
    public int update(ServiceManager manager, Uri uri, ContentValues value, String selection, String[] selectionArgs) {
        if (manager == null) {
            return -1;
        }

        int result = 0;
        BookInfoService service = manager.getBookInfoService();
        switch (uriMatcher.match(uri)) {
            case 1:
                BookInfo info = ContentValuesConverter.valuesToBookInfo(value);
                // Inserts when no BookInfo exists yet and modifies otherwise, so one update URI
                // covers both the first save and later edits.
                if ((service.getBookInfo() == null ? service.insertBookInfo(info) : service.modifyBookInfo(info)) == 0) {
                    result = 1;
                }
                // This notification runs whether or not the save returned 0.
                context.getContentResolver().notifyChange(ProviderContract.UserUris.AccountBookUris
                        .buildAccountBookUri(packageName), null);
                break;
            case 2:
                // The network check comes before reading the values, so an offline call returns -1
                // without reaching the remote API.
                if (!NetworkUtils.isNetworkConnected(context)) {
                    return -1;
                }

                // A missing key gives null, which returns -1 before any remote call.
                Boolean grantState = value.getAsBoolean("settings_auto_handle_order");
                if (grantState == null) {
                    return -1;
                }

                // The token, user id and current book id the remote API needs are read from the
                // current user agent rather than from the manager.
                ServiceAgent userAgent = UserManager.getInstance(context).getCurrentUser();
                if (userAgent instanceof LegacyServiceAgent) {
                    return -1;
                }

                SyncUserAgent syncUserAgent = (SyncUserAgent) userAgent;
                String token = syncUserAgent.getUserInfo().getToken();
                String uid = syncUserAgent.getUserInfo().getUserId();
                String bookId = syncUserAgent.getCurrentBookId();

                CloudPrinterApi cloudPrinterApi = new CloudPrinterApi();
                // True enables auto order and false cancels it. An empty or null message counts as
                // success (1), and any text counts as failure (-1).
                String errMsg = grantState
                        ? cloudPrinterApi.setAutoGetOrder(token, uid, bookId)
                        : cloudPrinterApi.cancelAutoGetOrder(token, uid, bookId);
                if (TextUtils.isEmpty(errMsg)) {
                    result = 1;
                } else {
                    result = -1;
                }
                break;
            default:
                break;
        }

        return result;
    }

    @Override
    public Cursor query(ServiceManager manager, Uri uri, String[] proj, String selection, String[] selectionArgs,
                        String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[0]);
        if (manager == null) {
            cursor.setNotificationUri(context.getContentResolver(), uri);
            return cursor;
        }

        BookInfoService service = manager.getBookInfoService();
        switch (uriMatcher.match(uri)) {
            case 1:
                BookInfo info = service.getBookInfo();
                // A missing BookInfo is replaced by a new one, so this case always yields one JSON
                // row.
                info = info != null ? info : new BookInfo();
                cursor = new MatrixCursor(new String[]{"bookInfo"});
                cursor.newRow().add(JSONObject.toJSONString(info));
                break;
            case 2:
                if (!NetworkUtils.isNetworkConnected(context)) {
                    return null;
                }

                ServiceAgent userAgent = UserManager.getInstance(context).getCurrentUser();
                if (userAgent instanceof LegacyServiceAgent) {
                    return null;
                }

                SyncUserAgent syncUserAgent = (SyncUserAgent) userAgent;
                String token = syncUserAgent.getUserInfo().getToken();
                String bookId = syncUserAgent.getCurrentBookId();

                CloudPrinterApi cloudPrinterApi = new CloudPrinterApi();
                // The state query sends only the token and book id, unlike the update, which also
                // sends the user id.
                boolean state = cloudPrinterApi.queryAutoGetOrderState(token, bookId);

                cursor = new MatrixCursor(new String[]{"settings_auto_handle_order"});
                // The boolean is written as fastjson text, so callers read the string true or
                // false from this column.
                cursor.newRow().add(JSONObject.toJSONString(state));

                break;
            default:
                break;
        }

        // Registers the URI so observers of this cursor reload when it is notified.
        cursor.setNotificationUri(context.getContentResolver(), uri);

        return cursor;
    }
}
