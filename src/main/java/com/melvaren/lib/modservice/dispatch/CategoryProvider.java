/*
 * Maps category URIs onto the category service, using flat ContentValues keys for writes and a
 * MatrixCursor for reads. Update handles a batch of categories encoded with numbered key suffixes.
 * Delete works by UUID taken from the path, and insert comes in two forms that both answer with an
 * id-based URI. Successful writes mark data as changed through ChangeTracker; only the
 * "categories/item" insert also notifies observers.
 */
package com.melvaren.lib.modservice.dispatch;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.melvaren.lib.modcore.CategoryService;
import com.melvaren.lib.modcore.ServiceManager;
import com.melvaren.lib.modcore.model.Category;
import com.melvaren.lib.modservice.parser.ChangeTracker;
import com.melvaren.lib.modservice.parser.ContentValuesConverter;
import com.melvaren.lib.modservice.provider.ProviderContract;

/**
 * Description   : 商品种类
 */
public class CategoryProvider extends BaseProvider {

    /**
     * Codes 1 (list), 4 (item insert), 2 (numeric id) and 3 (uuid) are registered; code 2 has no
     * branch in any method below.
     */
    private UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * 构造方法
     *
     * @param context 上下文对象
     */
    public CategoryProvider(Context context, String packageName) {
        super(context);
        matcher
                .addURI(packageName, "categories", 1);
        matcher
                .addURI(packageName, "categories/item", 4);
        matcher
                .addURI(packageName, "categories/#", 2);
        matcher
                .addURI(packageName, "categories/uuid/*", 3);

    }

    @Override
    public int matchUri(Uri uri) {
        return matcher.match(uri);
    }

    /**
     * Handles only code 1 and returns how many categories updateCategory accepted with status 0;
     * other URIs return 0. No observers are notified here.
     */
    @Override
    public int update(ServiceManager serviceManager, Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int result = 0;
        if (serviceManager != null) {
            CategoryService categoryService = serviceManager.getCategoryService();
            switch (matcher.match(uri)) {
                case 1:

                    int count = 0;
                    // Reads record i from keys with suffix i, with no suffix for the first:
                    // "uuid", "name" for record 0, then "uuid1", "name1" and so on.
                    for (int i = 0; ; i++) {
                        Category category = new Category();
                        String index = i == 0 ? "" : String.valueOf(i);
                        // The loop stops at the first missing uuid key, so with "uuid" and "uuid2"
                        // present but no "uuid1", only the first record is processed.
                        if (!values.containsKey("uuid" + index)) {
                            break;
                        } else {
                            category.setUuid(values.getAsString("uuid" + index));
                        }
                        // Absent keys leave the new Category's field at its default instead of
                        // copying an existing value.
                        if (values.containsKey("name" + index)) {
                            category.setName(values.getAsString("name" + index));
                        }
                        if (values.containsKey("memo" + index)) {
                            category.setMemo(values.getAsString("memo" + index));
                        }
                        if (values.containsKey("property" + index)) {
                            category.setProperty(values.getAsString("property" + index));
                        }
                        if (values.containsKey("sortIndex" + index)) {
                            category.setSortIndex(values.getAsInteger("sortIndex" + index));
                        }
                        int updateCategory = categoryService.updateCategory(category);
                        if (updateCategory == 0) {
                            count++;
                        }
                    }
                    if (count > 0) {
                        ChangeTracker.markDataChanged(1);
                    }
                    result = count;
                    break;
            }
        }

        return result;

    }

    /**
     * Only code 3 is handled; the service status is returned as is, so 0 means deleted, and any
     * other URI returns -1.
     */
    @Override
    public int delete(ServiceManager serviceManager, Uri uri, String selection, String[] selectionArgs) {
        int result = 0;
        if (serviceManager != null) {
            CategoryService categoryService = serviceManager.getCategoryService();
            switch (matcher.match(uri)) {
                case 3:
                    // For "categories/uuid/abc" the last segment, "abc", is the uuid passed to the
                    // service.
                    String uuid = uri.getLastPathSegment();
                    result = categoryService.deleteCategory(uuid);
                    break;
                default:
                    result = -1;
                    break;
            }

            if (result == 0) {
                ChangeTracker.markDataChanged(1);
            }
        }
        return result;
    }

    /**
     * Never returns null: the no-column cursor created first is returned when the service manager
     * is null, for unmatched URIs, and when the service returns no array.
     */
    @Override
    public Cursor query(ServiceManager serviceManager, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = new MatrixCursor(new String[]{});
        if (serviceManager == null) {
            ((MatrixCursor) cursor).setNotificationUri(mContext.getContentResolver(), uri);
        } else {
            CategoryService categoryService = serviceManager.getCategoryService();
            switch (matcher.match(uri)) {
                case 1:
                    Category[] categoryArray = categoryService.findAllCategories();
                    // This early return skips setting the notification URI on the empty cursor.
                    if (categoryArray == null) return cursor;
                    // The column order must match the order of the row.add calls below, since
                    // MatrixCursor fills columns by position.
                    String[] categoryColumes = new String[]{"_id",
                            "name",
                            "memo",
                            "property",
                            "uuid",
                            "sortIndex"};

                    cursor = new MatrixCursor(categoryColumes);
                    for (Category category : categoryArray) {
                        MatrixCursor.RowBuilder row = ((MatrixCursor) cursor).newRow();
                        row.add(category.getId());
                        row.add(category.getName());
                        row.add(category.getMemo());
                        row.add(category.getProperty());
                        row.add(category.getUuid());
                        row.add(category.getSortIndex());

                    }
                    break;
                default:
                    break;

            }
            ((MatrixCursor) cursor).setNotificationUri(mContext.getContentResolver(), uri);
        }
        return cursor;
    }

    /**
     * Returns null for unmatched URIs and failed adds; it does not delegate to BaseProvider.
     */
    @Override
    public Uri insert(ServiceManager serviceManager, Uri uri, ContentValues values) {
        Uri result = null;
        if (serviceManager != null) {
            CategoryService categoryService = serviceManager.getCategoryService();
            switch (matcher.match(uri)) {
                case 1:
                    // Only name, memo and property are copied; other fields keep the defaults of a
                    // new Category.
                    Category category = new Category();
                    if (values.containsKey("name")) {
                        category.setName(values.getAsString("name"));
                    }

                    if (values.containsKey("memo")) {
                        category.setMemo(values.getAsString("memo"));
                    }

                    if (values.containsKey("property")) {
                        category.setProperty(values.getAsString("property"));
                    }

                    int addCategoryResult = categoryService.addCategory(category);
                    if (addCategoryResult == 0) {
                        ChangeTracker.markDataChanged(1);
                        // The id is read back from the same object passed to addCategory, after a
                        // 0 status.
                        int id = category.getId();
                        // The result is the package's category id URI with that id appended, e.g.
                        // id 7 gives ".../7".
                        result = ContentUris.withAppendedId(ProviderContract.CategoryUris.categoryIdUri(packageName), id);

                    }
                    break;

                // Builds the category with ContentValuesConverter instead of the three fixed keys,
                // and unlike code 1 also notifies the categories URI.
                case 4:
                    Category categorys = ContentValuesConverter.valuesToCategory(values);
                    int addCategoryIndex = categoryService.addCategory(categorys);
                    if (addCategoryIndex == 0) {
                        ChangeTracker.markDataChanged(1);
                        int id = categorys.getId();
                        mContext.getContentResolver().notifyChange(ProviderContract.CategoryUris.categoriesUri(packageName), null);
                        result = ContentUris.withAppendedId(ProviderContract.CategoryUris.categoryIdUri(packageName), id);
                    }
                    break;


            }
        }
        return result;
    }
}
