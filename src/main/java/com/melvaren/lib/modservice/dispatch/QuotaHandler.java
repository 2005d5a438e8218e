package com.melvaren.lib.modservice.dispatch;

import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

import com.melvaren.lib.modcore.FinanceCalculateService;
import com.melvaren.lib.modcore.ProductService;
import com.melvaren.lib.modcore.ServiceManager;
import com.melvaren.lib.modcore.model.BeginningInventoryInfo;
import com.melvaren.lib.modcore.model.InventoryDetail;
import com.melvaren.lib.modcore.model.ProductCondition;
import com.melvaren.lib.modcore.model.ProductItem;
import com.melvaren.lib.modservice.parser.ChangeTracker;
import com.melvaren.lib.modservice.parser.ContentValuesConverter;
import com.melvaren.lib.modservice.parser.SqlSelectionUtils;
import com.melvaren.lib.modservice.provider.ProviderContract;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 库存数量: inventory details, beginning inventory, product groups and the sold-out flags.
 */
public class QuotaHandler extends BaseProvider {

    private static final int INVENTORY = 1, BEGINNING = 2, GROUP = 3, QUERY = 4, SOLD_OUT = 5;

    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

    public QuotaHandler(Context context, String authority) {
        super(context);
        matcher.addURI(authority, "inventory", INVENTORY);
        matcher.addURI(authority, "beginningInventory/*", BEGINNING);
        matcher.addURI(authority, "products/group", GROUP);
        matcher.addURI(authority, "products/query", QUERY);
        matcher.addURI(authority, "products/soldOut", SOLD_OUT);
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
        ProductService productService = manager.getProductService();
        MatrixCursor cursor;
        switch (matchUri(uri)) {
            case INVENTORY: {
                // selection: uuid = ? , unitUUID = ? , warehouseId = ? , checkUnitValid = ?
                JSONObject where = SqlSelectionUtils.whereArgsToJson(selection, selectionArgs);
                String uuid = where.optString("uuid");
                String unitUUID = where.optString("unitUUID");
                FinanceCalculateService calculateService = manager.getFinanceCalculateService();
                // the core counts the stock of one warehouse (-1 = all), as FinanceCalculateService's own callers pass it
                long warehouseId = where.optLong("warehouseId", -1);
                InventoryDetail[] details;
                if (TextUtils.isEmpty(uuid)) {
                    details = calculateService.getAllProductInventoryInfo(warehouseId);
                } else {
                    InventoryDetail detail = calculateService.getSingleProductInventoryInfo(uuid, unitUUID, warehouseId);
                    details = detail == null ? new InventoryDetail[0] : new InventoryDetail[]{detail};
                }
                cursor = JsonRows.each("inventoryDetail", details);
                break;
            }
            case BEGINNING: {
                List<BeginningInventoryInfo> infos = new ArrayList<>();
                productService.queryProductInitInventoryInfo2(uri.getLastPathSegment(), infos);
                cursor = JsonRows.single("beginningInventoryInfoList", infos);
                break;
            }
            case GROUP:
                cursor = JsonRows.single("product", productService.queryProducts(true, false));
                break;
            case QUERY:
                cursor = JsonRows.single("product", productService.queryCuisine3(true, false, new ProductCondition()));
                break;
            default:
                cursor = JsonRows.empty();
                break;
        }
        // stock changes with every saved manifest, which announces the manifests uri
        cursor.setNotificationUri(mContext.getContentResolver(),
                matchUri(uri) == INVENTORY ? ProviderContract.ManifestUris.getContentUri(packageName) : uri);
        return cursor;
    }

    @Override
    protected int update(ServiceManager manager, Uri uri, ContentValues values, String selection,
                         String[] selectionArgs) {
        if (manager == null || values == null || matchUri(uri) != SOLD_OUT) {
            return 0;
        }
        List<ProductItem> items = ContentValuesConverter.valuesToProductItemList(values);
        Boolean soldOut = values.getAsBoolean("hasSoldOut");
        int result = manager.getProductService().setProductItemSoldOutFlag2(
                items.toArray(new ProductItem[items.size()]), soldOut != null && soldOut);
        if (result != 0) {
            return 0;
        }
        ChangeTracker.markChanged(ChangeTracker.MANIFEST);
        mContext.getContentResolver().notifyChange(ProviderContract.ProductUriProvider.getCuisinesUri(packageName), null);
        // the sold-out screen lists products/query
        mContext.getContentResolver().notifyChange(ProviderContract.ProductUriProvider.getProductQueryUri(packageName), null);
        return items.size();
    }
}
