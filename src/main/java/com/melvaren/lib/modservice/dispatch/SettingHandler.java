package com.melvaren.lib.modservice.dispatch;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.melvaren.lib.modcore.DiningTableService;
import com.melvaren.lib.modcore.ServiceManager;
import com.melvaren.lib.modcore.model.DiningTable;
import com.melvaren.lib.modcore.model.TableRegion;
import com.melvaren.lib.modcore.model.TableType;
import com.melvaren.lib.modservice.parser.ChangeTracker;
import com.melvaren.lib.modservice.parser.ContentValuesConverter;
import com.melvaren.lib.modservice.provider.ProviderContract.TableUris;

/**
 * 桌台设置: table types, table regions and dining tables from DiningTableService. A list is one
 * row holding the JSON array (columns tableType, tableRegion, diningTable); writes take the
 * object from the same key of the values and report 1 for a changed row, 0 otherwise. The
 * single-item uris end with the id, which delete takes.
 */
public class SettingHandler extends BaseProvider {

    private static final int TYPES = 1, TYPE = 2, REGIONS = 3, REGION = 4, TABLES = 5, TABLE = 6;

    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

    public SettingHandler(Context context, String authority) {
        super(context);
        matcher.addURI(authority, "tableTypes", TYPES);
        matcher.addURI(authority, "tableTypes/*", TYPE);
        matcher.addURI(authority, "tableRegions", REGIONS);
        matcher.addURI(authority, "tableRegions/*", REGION);
        matcher.addURI(authority, "diningTables", TABLES);
        matcher.addURI(authority, "diningTables/*", TABLE);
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
        DiningTableService service = manager.getDiningTableService();
        MatrixCursor cursor;
        switch (matchUri(uri)) {
            case TYPES:
            case TYPE:
                cursor = JsonRows.single("tableType", service.getAllTableTypes());
                break;
            case REGIONS:
            case REGION:
                cursor = JsonRows.single("tableRegion", service.getAllTableRegions());
                break;
            case TABLES:
            case TABLE:
                cursor = JsonRows.single("diningTable", service.getAllDiningTables());
                break;
            default:
                cursor = JsonRows.empty();
                break;
        }
        cursor.setNotificationUri(mContext.getContentResolver(), uri);
        return cursor;
    }

    @Override
    protected Uri insert(ServiceManager manager, Uri uri, ContentValues values) {
        if (manager == null) {
            return null;
        }
        DiningTableService service = manager.getDiningTableService();
        long id;
        int result;
        switch (matchUri(uri)) {
            case TYPES:
                TableType type = ContentValuesConverter.valuesToTableType(values);
                result = service.addTableType(type);
                id = type.typeID;
                break;
            case REGIONS:
                TableRegion region = ContentValuesConverter.valuesToTableRegion(values);
                result = service.addTableRegion(region);
                id = region.regionID;
                break;
            case TABLES:
                DiningTable table = ContentValuesConverter.valuesToDiningTable(values);
                result = service.addDiningTable(table);
                id = table.tableID;
                break;
            default:
                return null;
        }
        if (result != 0) {
            return null;
        }
        changed(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    protected int update(ServiceManager manager, Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (manager == null) {
            return 0;
        }
        DiningTableService service = manager.getDiningTableService();
        int result;
        switch (matchUri(uri)) {
            case TYPES:
            case TYPE:
                result = service.updateTableType(ContentValuesConverter.valuesToTableType(values));
                break;
            case REGIONS:
            case REGION:
                result = service.updateTableRegion(ContentValuesConverter.valuesToTableRegion(values));
                break;
            case TABLES:
            case TABLE:
                result = service.updateDiningTable(ContentValuesConverter.valuesToDiningTable(values));
                break;
            default:
                return 0;
        }
        if (result != 0) {
            return 0;
        }
        changed(uri);
        return 1;
    }

    @Override
    protected int delete(ServiceManager manager, Uri uri, String where, String[] selectionArgs) {
        if (manager == null) {
            return 0;
        }
        DiningTableService service = manager.getDiningTableService();
        int code = matchUri(uri);
        if (code != TYPE && code != REGION && code != TABLE) {
            return 0;
        }
        long id = Long.parseLong(uri.getLastPathSegment());
        int result = code == TYPE ? service.deleteTableType(id)
                : code == REGION ? service.deleteTableRegion(id) : service.deleteDiningTable(id);
        if (result != 0) {
            return 0;
        }
        changed(uri);
        return 1;
    }

    /** Types and regions show in the table lists, so every change tells all three lists. */
    private void changed(Uri uri) {
        for (Uri list : new Uri[]{TableUris.getTypesUri(packageName), TableUris.getRegionsUri(packageName),
                TableUris.getTablesUri(packageName)}) {
            mContext.getContentResolver().notifyChange(list, null);
        }
        ChangeTracker.markChanged(1);
    }
}
