package com.melvaren.lib.modservice.dispatch;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

import com.melvaren.lib.modcore.SKUService;
import com.melvaren.lib.modcore.ServiceManager;
import com.melvaren.lib.modcore.model.ProductSKU;
import com.melvaren.lib.modcore.model.SKUType;
import com.melvaren.lib.modcore.model.SKUValue;
import com.melvaren.lib.modcore.model.Unit;
import com.melvaren.lib.modservice.parser.ChangeTracker;
import com.melvaren.lib.modservice.parser.ContentValuesConverter;

/**
 * 商品模板: units, SKU types, SKU values and the values of one SKU.
 */
public class TemplateHandler extends BaseProvider {

    private static final int UNITS = 1, SKU_TYPES = 2, SKU_VALUES = 3, SKU = 4, UNIT = 5;

    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

    public TemplateHandler(Context context, String authority) {
        super(context);
        matcher.addURI(authority, "units", UNITS);
        matcher.addURI(authority, "units/*", UNIT);
        matcher.addURI(authority, "skuTypes", SKU_TYPES);
        matcher.addURI(authority, "skuValues/*", SKU_VALUES);
        matcher.addURI(authority, "sku/*", SKU);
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
        MatrixCursor cursor;
        switch (matchUri(uri)) {
            case UNITS: {
                cursor = new MatrixCursor(new String[]{"uuid", "decimalDigits", "name", "memo", "property", "sortIndex"});
                Unit[] units = manager.getUnitService().queryAllUnits();
                if (units != null) {
                    for (Unit unit : units) {
                        cursor.addRow(new Object[]{unit.getUuid(), unit.getDecimalDigits(), unit.getName(),
                                unit.getMemo(), unit.getProperty(), unit.getSortIndex()});
                    }
                }
                break;
            }
            case SKU_TYPES: {
                cursor = new MatrixCursor(new String[]{"skuTypeUUID", "skuTypeName", "skuSortIndex"});
                SKUType[] types = manager.getSkuService().querySkuTypes();
                if (types != null) {
                    for (SKUType type : types) {
                        cursor.addRow(new Object[]{type.getSkuTypeUUID(), type.getSkuTypeName(), type.getSkuSortIndex()});
                    }
                }
                break;
            }
            case SKU_VALUES: {
                String typeUUID = uri.getLastPathSegment();
                SKUValue[] all = manager.getSkuService().querySkuValues();
                cursor = valueRows(all, typeUUID);
                break;
            }
            case SKU: {
                ProductSKU sku = manager.getSkuService().getSkuDetail(uri.getLastPathSegment());
                cursor = valueRows(sku == null ? null : sku.getSkuValues(), null);
                break;
            }
            default:
                cursor = JsonRows.empty();
                break;
        }
        cursor.setNotificationUri(mContext.getContentResolver(), uri);
        return cursor;
    }

    private static MatrixCursor valueRows(SKUValue[] values, String typeUUID) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"typeUUID", "valueUUID", "type", "value"});
        if (values != null) {
            for (SKUValue value : values) {
                if (typeUUID == null || typeUUID.equals(value.getSkuTypeUUID())) {
                    cursor.addRow(new Object[]{value.getSkuTypeUUID(), value.getSkuValueUUID(),
                            value.getSkuType(), value.getSkuValue()});
                }
            }
        }
        return cursor;
    }

    @Override
    protected Uri insert(ServiceManager manager, Uri uri, ContentValues values) {
        if (manager == null || values == null) {
            return null;
        }
        int result = -1;
        switch (matchUri(uri)) {
            case UNITS:
                result = manager.getUnitService().insertUnits(new Unit[]{ContentValuesConverter.valuesToUnit(values)});
                break;
            case SKU_TYPES: {
                SKUType type = values.containsKey("skuTypeItem") ? ContentValuesConverter.valuesToSkuType(values) : new SKUType();
                if (values.containsKey("skuTypeName")) {
                    type.setSkuTypeName(values.getAsString("skuTypeName"));
                }
                if (values.containsKey("skuTypeUUID")) {
                    type.setSkuTypeUUID(values.getAsString("skuTypeUUID"));
                }
                if (!TextUtils.isEmpty(type.getSkuTypeName())) {
                    result = manager.getSkuService().insertSkuType(type);
                }
                break;
            }
            case SKU_VALUES: {
                SKUService skuService = manager.getSkuService();
                result = skuService.insertSkuValue(ContentValuesConverter.valuesToSkuValue(values));
                break;
            }
            default:
                break;
        }
        if (result != 0) {
            return null;
        }
        ChangeTracker.markChanged(ChangeTracker.MANIFEST);
        return ContentUris.withAppendedId(uri, 0);
    }

    /** 单位改名/排序: units with the unit under unitItem */
    @Override
    protected int update(ServiceManager manager, Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (manager == null || values == null || matchUri(uri) != UNITS) {
            return 0;
        }
        if (manager.getUnitService().modifyUnit(ContentValuesConverter.valuesToUnit(values)) != 0) {
            return 0;
        }
        ChangeTracker.markChanged(ChangeTracker.MANIFEST);
        return 1;
    }

    /** 删除单位: units/{uuid}; refused (0) while a product uses it */
    @Override
    protected int delete(ServiceManager manager, Uri uri, String where, String[] selectionArgs) {
        if (manager == null || matchUri(uri) != UNIT || manager.getUnitService().removeUnit(uri.getLastPathSegment()) != 0) {
            return 0;
        }
        ChangeTracker.markChanged(ChangeTracker.MANIFEST);
        return 1;
    }
}
