/*
 * Serves accounts-receivable and accounts-payable reports for counterparties as a read-only query.
 * The manifest service fills a report object and receivable/payable lists passed in as output
 * arguments, and the result is returned as one cursor row with each part serialized to JSON. The
 * three URIs choose which parts are filled.
 */
package com.melvaren.lib.modservice.dispatch;

import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melvaren.lib.modcore.ManifestService;
import com.melvaren.lib.modcore.ServiceManager;
import com.melvaren.lib.modcore.model.CounterPartyARAP;
import com.melvaren.lib.modcore.model.CounterPartyARAPReport;

import java.util.ArrayList;

public class CounterPartyProvider extends BaseProvider {

    private UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

    public CounterPartyProvider(Context context, String authority) {
        super(context);
        // Code 0 fills the report and both lists, 1 the report and receivable list, 2 the report
        // and payable list.
        matcher.addURI(authority, "counterParties", 0);
        matcher.addURI(authority, "counterPartyAR", 1);
        matcher.addURI(authority, "counterPartyAP", 2);
    }

    @Override
    public int matchUri(Uri uri) {
        return matcher.match(uri);
    }

    /**
     * Returns an empty no-column cursor when the service manager is null or the chosen report call
     * returns a non-zero status.
     */
    @Override
    protected Cursor query(ServiceManager serviceManager, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = new MatrixCursor(new String[]{});

        if (serviceManager != null) {
            ManifestService manifestService = serviceManager.getManifestService();
            // These three objects are output arguments: the service writes into them, and all
            // three are serialized below whichever were filled.
            CounterPartyARAPReport arapReport = new CounterPartyARAPReport();
            ArrayList<CounterPartyARAP> arList = new ArrayList<>();
            ArrayList<CounterPartyARAP> apList = new ArrayList<>();
            switch (matchUri(uri)) {
                case 0:
                    int result = manifestService.counterPartyARAPReport(arapReport, arList, apList);
                    if (result != 0) {
                        return cursor;
                    }
                    break;
                case 1:
                    result = manifestService.counterPartyARReport(arapReport, arList);
                    if (result != 0) {
                        return cursor;
                    }
                    break;
                case 2:
                    result = manifestService.counterPartyAPReport(arapReport, apList);
                    if (result != 0) {
                        return cursor;
                    }
                    break;
                // An unmatched URI also reaches the row below, which is then built from the
                // unfilled report and empty lists.
                default:
                    break;
            }

            // Always one row: a receivable-only query still has an "apList" column, holding "[]".
            String[] columns = new String[]{"arapReport",
                    "arList",
                    "apList"};
            if (arapReport != null) {
                cursor = new MatrixCursor(columns);
                String arapReportJsonObject = JSONObject.toJSONString(arapReport);
                String arListJsonArray = JSONArray.toJSONString(arList);
                String apListJsonArray = JSONArray.toJSONString(apList);

                MatrixCursor.RowBuilder row = ((MatrixCursor) cursor).newRow();
                row.add(arapReportJsonObject);
                row.add(arListJsonArray);
                row.add(apListJsonArray);

                ((MatrixCursor) cursor).setNotificationUri(mContext.getContentResolver(), uri);
            }
        }
        return cursor;
    }
}
