package com.melvaren.lib.modservice.dispatch;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

import com.melvaren.lib.modcore.ProductService;
import com.melvaren.lib.modcore.ServiceManager;
import com.melvaren.lib.modcore.model.BeginningInventoryInfo;
import com.melvaren.lib.modcore.model.Bom;
import com.melvaren.lib.modcore.model.Cuisine;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modcore.model.ProductCondition;
import com.melvaren.lib.modcore.model.ProductItem;
import com.melvaren.lib.modcore.model.ProductUnit;
import com.melvaren.lib.modservice.parser.ChangeTracker;
import com.melvaren.lib.modservice.parser.ContentValuesConverter;
import com.melvaren.lib.modservice.parser.SqlSelectionUtils;
import com.melvaren.lib.modservice.provider.ProviderContract;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品: products (原料), cuisines (菜品), their items, units and BOMs.
 */
public class VendorHandler extends BaseProvider {

    private static final int PRODUCTS = 1, PRODUCT_DETAIL = 2, CUISINES = 3, ALL_CUISINES = 4,
            CUISINE_DETAIL = 5, PRODUCT = 6, PRODUCT_UUID = 7, CUISINE = 8, CUISINE_UUID = 9,
            PRODUCT_ITEMS = 10, PRODUCT_UNITS = 11, BOMS = 12;

    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

    public VendorHandler(Context context, String authority) {
        super(context);
        matcher.addURI(authority, "products", PRODUCTS);
        matcher.addURI(authority, "products/detail/*", PRODUCT_DETAIL);
        matcher.addURI(authority, "cuisines", CUISINES);
        matcher.addURI(authority, "cuisines/all", ALL_CUISINES);
        matcher.addURI(authority, "cuisines/detail/*", CUISINE_DETAIL);
        matcher.addURI(authority, "product", PRODUCT);
        matcher.addURI(authority, "product/*", PRODUCT_UUID);
        matcher.addURI(authority, "cuisine", CUISINE);
        matcher.addURI(authority, "cuisine/*", CUISINE_UUID);
        matcher.addURI(authority, "productItems/*", PRODUCT_ITEMS);
        matcher.addURI(authority, "productUnits", PRODUCT_UNITS);
        matcher.addURI(authority, "boms", BOMS);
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
        ProductService service = manager.getProductService();
        MatrixCursor cursor;
        switch (matchUri(uri)) {
            case PRODUCTS:
                cursor = JsonRows.single("product", service.queryProducts(true, true));
                break;
            case PRODUCT_DETAIL:
            case PRODUCT_UUID:
                cursor = JsonRows.single("product", service.queryProductByUUID2(uri.getLastPathSegment()));
                break;
            case CUISINES:
            case ALL_CUISINES:
                cursor = JsonRows.single("cuisine", service.queryCuisine3(true, false, new ProductCondition()));
                break;
            case CUISINE_DETAIL:
            case CUISINE_UUID:
                cursor = JsonRows.single("cuisine", service.queryCuisine2(uri.getLastPathSegment()));
                break;
            case PRODUCT_ITEMS: {
                String goodsUUID = uri.getLastPathSegment();
                ProductItem[] items = service.querySkuProductItem2(goodsUUID);
                if (items == null || items.length == 0) {
                    items = service.queryUnitProductItem2(goodsUUID);
                }
                cursor = JsonRows.single("productItem", items);
                break;
            }
            case PRODUCT_UNITS:
                cursor = JsonRows.single("productUnit", service.queryAllProductUnit2());
                break;
            case BOMS: {
                JSONObject where = SqlSelectionUtils.whereArgsToJson(selection, selectionArgs);
                cursor = JsonRows.single("bom", service.queryBom2(parseIds(where.optString("queryItemIds"))));
                break;
            }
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
        ProductService service = manager.getProductService();
        int result = -1;
        switch (matchUri(uri)) {
            case PRODUCT: {
                Cuisine product = ContentValuesConverter.valuesToCuisine(values);
                // a new product from the editor comes with its beginning inventory
                List<BeginningInventoryInfo> infos = values.containsKey("beginningInventoryInfoList")
                        ? com.alibaba.fastjson.JSON.parseArray(values.getAsString("beginningInventoryInfoList"), BeginningInventoryInfo.class)
                        : new ArrayList<BeginningInventoryInfo>();
                result = service.addProductWithBeginningInfos2(product, infos);
                break;
            }
            case CUISINE:
                result = service.addCuisine2(ContentValuesConverter.valuesToCuisine(values));
                break;
            case PRODUCT_UNITS:
                result = service.addProductUnit2(ContentValuesConverter.valuesToProductUnit(values));
                break;
            case BOMS: {
                List<Bom> boms = ContentValuesConverter.valuesToBoms(values);
                result = service.addOrUpdateBom2(boms.toArray(new Bom[boms.size()]));
                break;
            }
            default:
                break;
        }
        if (result != 0) {
            return null;
        }
        changed();
        return ContentUris.withAppendedId(uri, 0);
    }

    @Override
    protected int update(ServiceManager manager, Uri uri, ContentValues values, String selection,
                         String[] selectionArgs) {
        if (manager == null) {
            return 0;
        }
        ProductService service = manager.getProductService();
        int count = 0;
        switch (matchUri(uri)) {
            case PRODUCTS:
                // 排序: uuid, sortIndex, uuid1, sortIndex1 ...
                for (int i = 0; ; i++) {
                    Product product = ContentValuesConverter.valuesToIndexedProduct(values, i == 0 ? "" : String.valueOf(i));
                    if (product == null) {
                        break;
                    }
                    if (service.updateProductSortIndex2(product.getUuid(), product.getSortIndex()) == 0) {
                        count++;
                    }
                }
                break;
            case PRODUCT:
                count = service.updateProduct2(ContentValuesConverter.valuesToCuisine(values)) == 0 ? 1 : 0;
                break;
            case CUISINES:
            case CUISINE:
                count = service.updateCuisine2(ContentValuesConverter.valuesToCuisine(values)) == 0 ? 1 : 0;
                break;
            case PRODUCT_UNITS:
                count = service.updateProductUnit2(ContentValuesConverter.valuesToProductUnit(values)) == 0 ? 1 : 0;
                break;
            case BOMS: {
                List<Bom> boms = ContentValuesConverter.valuesToBoms(values);
                count = service.addOrUpdateBom2(boms.toArray(new Bom[boms.size()])) == 0 ? boms.size() : 0;
                break;
            }
            default:
                break;
        }
        if (count > 0) {
            changed();
        }
        return count;
    }

    @Override
    protected int delete(ServiceManager manager, Uri uri, String where, String[] selectionArgs) {
        if (manager == null) {
            return 0;
        }
        ProductService service = manager.getProductService();
        int count = 0;
        switch (matchUri(uri)) {
            case PRODUCT_UUID: {
                String uuid = uri.getLastPathSegment();
                if (!service.isProductCanBeDeleted2(uuid)) {
                    // the product list offers to force the delete on this answer
                    return -1003;
                }
                if (service.deleteProduct2(uuid) == 0) {
                    count = 1;
                }
                break;
            }
            case CUISINE_UUID:
                count = service.deleteCuisine2(uri.getLastPathSegment()) == 0 ? 1 : 0;
                break;
            case PRODUCT_UNITS: {
                JSONObject args = SqlSelectionUtils.whereArgsToJson(where, selectionArgs);
                String goodsUUID = args.optString("uuid");
                String unitUUID = args.optString("unitUUID");
                if (!TextUtils.isEmpty(goodsUUID)) {
                    count = service.deleteGoodsUnitByUUID2(goodsUUID, unitUUID) == 0 ? 1 : 0;
                }
                break;
            }
            default:
                break;
        }
        if (count > 0) {
            changed();
        }
        return count;
    }

    private void changed() {
        ChangeTracker.markChanged(ChangeTracker.MANIFEST);
        mContext.getContentResolver().notifyChange(ProviderContract.ProductUriProvider.getProductsUri(packageName), null);
        mContext.getContentResolver().notifyChange(ProviderContract.ProductUriProvider.getCuisinesUri(packageName), null);
    }

    static long[] parseIds(String text) {
        List<Long> ids = new ArrayList<>();
        if (text != null) {
            for (String part : text.split("[^0-9-]+")) {
                if (!part.isEmpty()) {
                    try {
                        ids.add(Long.parseLong(part));
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
        }
        long[] result = new long[ids.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ids.get(i);
        }
        return result;
    }
}
