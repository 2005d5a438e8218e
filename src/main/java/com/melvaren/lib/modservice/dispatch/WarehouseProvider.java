/*
 * Serves warehouse data through a content-provider style interface backed by WarehouseService.
 * Each call matches its URI to code 1 (the warehouse collection) or code 2 (one warehouse by id).
 * Writes turn ContentValues into a Warehouse, treat a service result of 0 as success, and then
 * notify observers of the shared content URI and call ChangeTracker.markChanged(1). Queries return
 * the matching warehouses as one JSON array in a single-column cursor watching that same URI, so a
 * successful write refreshes open cursors. Every operation returns a failure value when no
 * ServiceManager is supplied.
 */
package com.melvaren.lib.modservice.dispatch;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.alibaba.fastjson.JSONArray;
import com.melvaren.lib.modcore.ServiceManager;
import com.melvaren.lib.modcore.WarehouseService;
import com.melvaren.lib.modcore.model.Warehouse;
import com.melvaren.lib.modservice.parser.ChangeTracker;
import com.melvaren.lib.modservice.parser.ContentValuesConverter;
import com.melvaren.lib.modservice.provider.ProviderContract;

public class WarehouseProvider extends BaseProvider {

    /**
     * Built once in the constructor and never changed; it turns each incoming URI into the
     * operation code that the switch statements below act on.
     */
    private UriMatcher uriMatcher;

    public WarehouseProvider(Context context, String authority) {
        super(context);

        // 1: all warehouses, 2: a single warehouse by id
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(authority, "warehouses", 1);
        // The * wildcard accepts any text in the last segment; delete and query parse it with
        // Long.parseLong, which throws NumberFormatException for non-numeric text.
        uriMatcher.addURI(authority, "warehouse/id/*", 2);
    }

    @Override
    public int matchUri(Uri uri) {
        return uriMatcher.match(uri);
    }

    @Override
    protected int update(ServiceManager serviceManager, Uri uri, ContentValues values,
                         String selection, String[] selectionArgs) {
        // -1 separates a missing ServiceManager from 0, which means the URI was not handled or the
        // service reported failure.
        if (serviceManager == null) {
            return -1;
        }

        final WarehouseService service = serviceManager.getWarehouseService();

        int result = 0;
        int uriCode = uriMatcher.match(uri);
        // Only the collection URI supports updates, so the warehouse to change is identified from
        // the values, not from the URI; any other code returns 0.
        switch (uriCode) {
            case 1:
                Warehouse warehouse = ContentValuesConverter.valuesToWarehouse(values);
                int updateResult = service.updateWarehouse(warehouse);
                if (updateResult == 0) {
                    // The service's 0 for success is mapped to 1, the affected-row count callers
                    // of update expect.
                    result = 1;
                    Uri uri1 = ProviderContract.ProviderUris.getContentUri(packageName);
                    context.getContentResolver().notifyChange(uri1, null);
                }
                break;
            default:
                break;
        }

        // The change is recorded only after a successful update, so failed or unhandled calls
        // leave ChangeTracker untouched.
        if (result > 0) {
            ChangeTracker.markChanged(1);
        }
        return result;
    }

    @Override
    protected int delete(ServiceManager serviceManager, Uri uri, String selection, String[] selectionArgs) {
        if (serviceManager == null) {
            return -1;
        }

        final WarehouseService service = serviceManager.getWarehouseService();

        int result = 0;
        int uriCode = uriMatcher.match(uri);
        switch (uriCode) {
            // Only a by-id URI is deleted; with no default branch any other code leaves result at
            // 0.
            case 2:
                final long id = Long.parseLong(uri.getLastPathSegment());
                // Starting at -1 means that when canDeleteWarehouse refuses, no delete is
                // attempted and the method reports 0 rows.
                int deleteResult = -1;
                if (service.canDeleteWarehouse(id)) {
                    deleteResult = service.deleteWarehouse(id);
                }
                if (deleteResult == 0) {
                    result = 1;
                    Uri uri1 = ProviderContract.ProviderUris.getContentUri(packageName);
                    context.getContentResolver().notifyChange(uri1, null);
                }
                break;

        }

        if (result > 0) {
            ChangeTracker.markChanged(1);
        }
        return result;
    }

    @Override
    protected Cursor query(ServiceManager serviceManager, Uri uri, String[] projection, String selection,
                           String[] selectionArgs, String sortOrder) {
        // This column-less cursor is the answer for a missing ServiceManager, an empty warehouse
        // list and an unmatched URI; only the unmatched case also gets the notification URI below.
        MatrixCursor cursor = new MatrixCursor(new String[]{});

        if (serviceManager == null) {
            return cursor;
        }

        final WarehouseService service = serviceManager.getWarehouseService();

        final String[] cols = new String[]{"warehouse"};

        Warehouse[] data;
        int uriCode = uriMatcher.match(uri);
        switch (uriCode) {
            // Two warehouses, for example, give one row whose "warehouse" column holds a JSON
            // array of two objects, not one row per warehouse.
            case 1: {
                data = service.getAllWarehouses();
                if (data.length != 0) {
                    cursor = new MatrixCursor(cols);
                    MatrixCursor.RowBuilder rowBuilder = cursor.newRow();
                    String dataJson = JSONArray.toJSONString(data);
                    rowBuilder.add(dataJson);
                } else {
                    return cursor;
                }
                break;
            }
            case 2: {
                long id = Long.parseLong(uri.getLastPathSegment());
                Warehouse warehouse = service.getWarehouse(id);
                // The single result is wrapped in a one-element array so callers parse both URI
                // forms the same way.
                data = new Warehouse[1];
                data[0] = warehouse;
                cursor = new MatrixCursor(cols);
                MatrixCursor.RowBuilder rowBuilder = cursor.newRow();
                String dataJson = JSONArray.toJSONString(data);
                rowBuilder.add(dataJson);
                break;
            }
        }
        // Watching the URI that update, delete and insert notify lets open cursors learn of any
        // later change.
        cursor.setNotificationUri(context.getContentResolver(), ProviderContract.ProviderUris.getContentUri(packageName));
        return cursor;
    }

    @Override
    protected Uri insert(ServiceManager serviceManager, Uri uri, ContentValues values) {
        Uri result = null;
        if (serviceManager == null) {
            return result;
        }

        final WarehouseService service = serviceManager.getWarehouseService();

        int uriCode = uriMatcher.match(uri);
        long warehouseID;
        switch (uriCode) {
            // Inserts go through the collection URI; other codes return null, as does a failed
            // addWarehouse.
            case 1:
                Warehouse warehouse = ContentValuesConverter.valuesToWarehouse(values);
                int insertResult = service.addWarehouse(warehouse);
                if (insertResult == 0) {
                    ChangeTracker.markChanged(1);
                    // The id is read from the object after addWarehouse, so the returned URI
                    // carries whatever id the object holds at that point; an id of 42 gives the
                    // item base URI with "/42" appended.
                    warehouseID = warehouse.warehouseID;
                    Uri uri1 = ProviderContract.ProviderUris.getContentUri(packageName);
                    context.getContentResolver().notifyChange(uri1, null);
                    Uri uri2 = ProviderContract.ProviderUris.getItemBaseUri(packageName);
                    result = ContentUris.withAppendedId(uri2, warehouseID);
                }
                break;
        }
        return result;
    }
}
