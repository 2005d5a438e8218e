/*
 * Routes printer requests arriving through a content-provider interface to local printer storage
 * and to a cloud printer API, by matching each URI to code 1 (printer list), 2 (print templates)
 * or 3 (activation). Delete removes a printer by MAC address and first unbinds it remotely when a
 * bind id is given. Insert parses one JSON printer, binds it remotely when it is type 4 with a
 * status other than 3, then saves it. Query returns the JSON printer list, a cached template set
 * refreshed in the background, or activation info. Insert and query return null when the service
 * manager is null or the current user is a LegacyServiceAgent.
 */
package com.melvaren.lib.modservice.dispatch;

import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.melvaren.lib.common.strings.StringUtils;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.lib.modcore.PrinterInfoService;
import com.melvaren.lib.modcore.ServiceManager;
import com.melvaren.lib.modcore.model.PrinterInfo;
import com.melvaren.lib.modservice.parser.ServicePreferences;
import com.melvaren.lib.modservice.parser.SqlSelectionUtils;
import com.melvaren.lib.modservice.provider.ProviderContract;
import com.melvaren.useragent.LegacyServiceAgent;
import com.melvaren.useragent.ServiceAgent;
import com.melvaren.useragent.SyncUserAgent;
import com.melvaren.useragent.UserManager;
import com.melvaren.useragent.api.CloudPrinterApi;
import com.melvaren.useragent.bean.VersionPrintTemplate;
import com.melvaren.useragent.result.CloudPrinterActiveInfo;

import java.util.List;

import org.json.JSONObject;

public class PrinterProvider extends BaseProvider {

    /**
     * Built with -1 so URIs matching no pattern yield -1 and fall into each switch's default
     * branch.
     */
    private UriMatcher uriMatcher = new UriMatcher(-1);

    public PrinterProvider(Context context, String authority) {
        super(context);

        // Path segments are indexed from "printer", so for "printer/activeinfo/<maker>/<model>/<mac>"
        // query() reads the maker at 2, the model at 3 and the mac at 4.
        uriMatcher.addURI(authority, "printer/activeinfo/*/*/*", 3);
        // Code 2 must match exactly "printer/template"; deeper paths under it get -1.
        uriMatcher.addURI(authority, "printer/template", 2);
        uriMatcher.addURI(authority, "printer", 1);
    }

    @Override
    public int matchUri(Uri uri) {
        // Returns the same codes the switches below use, or -1 when nothing matches.
        return uriMatcher.match(uri);
    }

    @Override
    protected int delete(ServiceManager serviceManager, Uri uri, String selection, String[] selectionArgs) {
        // With no service manager nothing is removed and 0 is reported, before the URI is even
        // matched.
        if (serviceManager == null) {
            return 0;
        }
        PrinterInfoService printerInfoService = serviceManager.getPrinterInfoService();

        switch (uriMatcher.match(uri)) {
            case 1:
                // The SQL-style selection and its arguments are turned into a JSON object, from
                // which the printerMac and bindId keys are read.
                JSONObject whereCondition = SqlSelectionUtils.whereArgsToJson(selection, selectionArgs);
                String macAddress = whereCondition.optString("printerMac");

                // -1 marks a rejected request, distinct from 0 rows removed.
                if (TextUtils.isEmpty(macAddress)) {
                    return -1;
                }

                // A non-empty bindId requires a remote unbind first; a legacy user cannot do that,
                // so the whole delete fails.
                String bindId = whereCondition.optString("bindId");
                if (StringUtils.isNotEmpty(bindId)) {
                    ServiceAgent serviceAgent = UserManager.getInstance(context).getCurrentUser();
                    if (serviceAgent instanceof LegacyServiceAgent) {
                        return -1;
                    }
                    SyncUserAgent syncUserAgent = (SyncUserAgent) serviceAgent;
                    String token = syncUserAgent.getUserInfo().getToken();
                    String bookId = syncUserAgent.getCurrentBookId();
                    String msg = new CloudPrinterApi().unbindPrinter(token, bookId, bindId);
                    // A non-empty message from the API counts as an error, and the local record is
                    // kept.
                    if (StringUtils.isNotEmpty(msg)) {
                        return -1;
                    }
                }
                int result = printerInfoService.removePrinter(macAddress);
                // Observers are notified on the contract's notify URI built from the package name,
                // not on the request URI.
                context.getContentResolver().notifyChange(ProviderContract.Printer.buildNotifyUri(context.getPackageName()), null);
                return result;
            default:
                return super.delete(serviceManager, uri, selection, selectionArgs);
        }
    }

    @Override
    protected Uri insert(ServiceManager serviceManager, Uri uri, ContentValues values) {
        if (serviceManager == null) {
            return null;
        }
        // The user check runs before matching, so a legacy user gets null even for URIs the base
        // class would handle.
        ServiceAgent serviceAgent = UserManager.getInstance(context).getCurrentUser();
        if (serviceAgent instanceof LegacyServiceAgent) {
            return null;
        }
        SyncUserAgent syncUserAgent = (SyncUserAgent) serviceAgent;
        String token = syncUserAgent.getUserInfo().getToken();
        String bookId = syncUserAgent.getCurrentBookId();

        PrinterInfoService printerInfoService = serviceManager.getPrinterInfoService();
        switch (uriMatcher.match(uri)) {
            case 1:
                // Without a "printer" value the call falls through to the base implementation.
                if (values.containsKey("printer")) {
                    PrinterInfo printerInfo = JSON.parseObject(values.getAsString("printer"), PrinterInfo.class);
                    if (printerInfo == null) {
                        return null;
                    }

                    // Only type 4 printers whose status is not 3 are bound remotely; for example
                    // type 4 with status 3, or type 2 with any status, goes straight to saving. On
                    // a bind error the message is shown as a toast and nothing is saved.
                    if (printerInfo.printerType == 4 && printerInfo.status != 3) {
                        String msg = new CloudPrinterApi().bindPrinter(token, bookId, printerInfo.bindID);
                        if (StringUtils.isNotEmpty(msg)) {
                            ToastUtils.show(context, msg);
                            return null;
                        }
                    }

                    // A non-zero result from savePrinter is treated as failure; only 0 continues
                    // to notification.
                    if (printerInfoService.savePrinter(printerInfo) != 0) {
                        return null;
                    }

                    // The request URI itself is returned as the result URI, and observers of it
                    // are notified.
                    context.getContentResolver().notifyChange(uri, null);
                    return uri;
                }
                break;
            default:
                break;
        }
        return super.insert(serviceManager, uri, values);
    }

    @Override
    protected Cursor query(ServiceManager serviceManager, Uri uri, String[] projection,
                           String selection, String[] selectionArgs, String sortOrder) {
        if (serviceManager == null) {
            return null;
        }
        ServiceAgent serviceAgent = UserManager.getInstance(context).getCurrentUser();
        if (serviceAgent instanceof LegacyServiceAgent) {
            return null;
        }
        SyncUserAgent syncUserAgent = (SyncUserAgent) serviceAgent;
        final String token = syncUserAgent.getUserInfo().getToken();
        final String bookId = syncUserAgent.getCurrentBookId();

        switch (uriMatcher.match(uri)) {
            case 1:
                // The whole printer list is serialized into one JSON array and placed in a single
                // row of the "printer" column.
                String jsonArray = JSON.toJSONString(serviceManager.getPrinterInfoService().getPrinters());
                MatrixCursor cursor = new MatrixCursor(new String[]{"printer"});

                MatrixCursor.RowBuilder builder = cursor.newRow();
                builder.add(jsonArray);

                cursor.setNotificationUri(context.getContentResolver(), uri);
                return cursor;
            case 2:
                JSONObject whereCondition = SqlSelectionUtils.whereArgsToJson(
                        selection, selectionArgs);
                // optInt gives 0 when templateVersion is absent; this version is what the
                // background request sends.
                final int version = whereCondition.optInt("templateVersion");

                // Cache and version are read before the refresh starts, so this call returns the
                // previously saved copy.
                String template = ServicePreferences.getPrintTemplate(context, bookId);
                final int currentVersion = ServicePreferences.getPrintTemplateVersion(context, bookId);
                // refresh the cached templates in the background; the cached copy is returned right away
                Thread thread = new Thread("print_template_" + bookId) {
                    @Override
                    public void run() {
                        super.run();
                        CloudPrinterApi cloudPrinterApi = new CloudPrinterApi();
                        VersionPrintTemplate versionPrintTemplate = cloudPrinterApi.getPrintTemplates(
                                version, token, bookId);
                        // A null response leaves the cache untouched; otherwise the templates and
                        // their version are saved as two separate preferences.
                        if (versionPrintTemplate != null) {
                            String template = JSON.toJSONString(versionPrintTemplate.printTemplates);
                            ServicePreferences.savePrintTemplate(context, bookId, template);
                            ServicePreferences.savePrintTemplateVersion(context, bookId, versionPrintTemplate.version);
                        }
                    }
                };
                thread.start();
                // With an empty cache the switch breaks and null is returned, so a caller sees
                // templates only on a later query after the refresh has saved them.
                if (StringUtils.isNotEmpty(template)) {
                    MatrixCursor matrix = new MatrixCursor(new String[]{ "templateVersion", "template"});
                    MatrixCursor.RowBuilder irow = matrix.newRow();
                    irow.add(currentVersion);
                    irow.add(template);
                    matrix.setNotificationUri(context.getContentResolver(), uri);
                    return matrix;
                }
                break;
            case 3:
                List<String> paths = uri.getPathSegments();
                String printType = paths.get(2);
                String printerWidth = paths.get(3);
                String macAddress = paths.get(4);
                CloudPrinterApi printerApi = new CloudPrinterApi();
                // Unlike the template refresh, this API call runs on the calling thread, and its
                // result is returned as one JSON string in the "activeInfo" column.
                CloudPrinterActiveInfo activeInfo = printerApi.activatePrinter(
                        token, macAddress, printType, printerWidth);
                MatrixCursor matrix = new MatrixCursor(new String[]{ "activeInfo"});
                matrix.addRow(new Object[] {JSON.toJSONString(activeInfo)});
                return matrix;
            default:
                break;
        }
        // Unmatched URIs, and template queries with an empty cache, end here with null.
        return null;
    }
}
