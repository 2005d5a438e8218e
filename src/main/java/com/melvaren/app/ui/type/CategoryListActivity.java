/*
 * Lists product categories from the app's content provider, using loader 1 for categories and
 * loader 10 for products, and lets the user add, rename, delete and drag-reorder them. Add, rename
 * and delete go first to categoryPresenter. Only its success callbacks write the same change into
 * the local provider, using the names stored by onEditResult and the item stored by getItemName
 * beforehand. Reordering writes new sort indices straight to the provider. When launched through
 * startForResult, tapping or adding a category returns its name and uuid to the caller, and the
 * preselected category cannot be deleted.
 */
package com.melvaren.app.ui.type;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.melvaren.app.callback.product.ProductView;
import com.melvaren.app.callback.takeout.TakeoutStateView;
import com.melvaren.app.presenter.IPresenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.presenter.product.IProductPresenter;
import com.melvaren.app.presenter.takeout.ITakeoutCategoryPresenter;
import com.melvaren.app.ui.sku.BaseTypeListActivity;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.lib.modcore.model.Category;
import com.melvaren.lib.modcore.model.Cuisine;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modcore.model.ProductUnit;
import com.melvaren.lib.modservice.parser.CursorParser;
import com.melvaren.lib.modservice.provider.ProviderContract;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品类型展示
 */
public class CategoryListActivity extends BaseTypeListActivity implements LoaderManager.LoaderCallbacks,
        ProductView, TakeoutStateView {

    /** 是否为选择模式 true:是 */
    private static boolean selectMode;
    /** 菜品信息 */
    protected List<Product> products;
    /** 类型信息 */
    private List<Category> categories;
    private ITakeoutCategoryPresenter categoryPresenter;
    /**
     * oldName and newName are stored by onEditResult for the presenter callbacks that follow.
     */
    private String oldName;
    private String newName;
    private IProductPresenter productPresenter;
    /**
     * Filled by queryAllCuisine through onCuisinesLoaded; until then it is null and cuisines are
     * not checked on delete.
     */
    private List<Cuisine> cuisines;
    /**
     * Item picked for deletion in getItemName; onCategoryDeleted reads its code.
     */
    private TypeItem currentItem;

    /**
     * Select mode travels in the intent, so it applies to this launch only.
     * selectName marks the category already chosen by the caller, which cannot be deleted here.
     */
    public static void startForResult(Activity activity, int requestCode, String selectName) {
        selectMode = true;
        Intent intent = new Intent(activity, CategoryListActivity.class);
        intent.putExtra("extra_key_select_name", selectName);
        intent.putExtra("extra_key_select_mode", true);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void start(Context context) {
        selectMode = false;
        context.startActivity(new Intent(context, CategoryListActivity.class));
    }


    @Override
    protected String getItemTypeName() {
        return "类型";
    }

    @Override
    protected String getPageId() {
        return "CategoryListActivity";
    }

    /**
     * Starts deleting typeItem. If the category is unused, a delete request goes to the presenter
     * and "" is returned; otherwise the text says why it cannot be deleted. The item is kept for
     * onCategoryDeleted.
     */
    @Override
    protected String getItemName(TypeItem typeItem) {
        String prompt = "";
        this.currentItem = typeItem;
        // 检查类型是否被其他商品使用
        if (isCategoryDeletable(currentItem)) {
            // The presenter receives a list holding just this one name.
            List<String> categoryNames = new ArrayList<>();
            categoryNames.add(typeItem.getName());
            categoryPresenter.deleteCategory(categoryNames);
        } else {
            prompt = "\"" + typeItem.getName() + "\"被其他商品使用,无法删除.";
        }
        return prompt;
    }

    public void onCursorLoaded(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            case 1:
                // categories is kept for canMove, which indexes it with list positions.
                categories = CursorParser.getCategories(cursor);
                List<TypeItem> items = new ArrayList<>();
                for (Category category : categories) {
                    TypeItem item = new TypeItem(category.getName(), category.getUuid(), false, category
                            .getSortIndex());
                    items.add(item);
                    // set a flag to selected item
                    if (sortDisabled && category.getName().equals(selectedName)) {
                        selectedPosition = items.size() - 1;
                    }
                }
                setItems(items);
                break;
            case 10:
                // This clears the field, because the local products declared on the next line does
                // not exist yet. The list is refilled in place so a reload does not add
                // duplicates.
                products.clear();
                List<Product> products = CursorParser.getProducts(cursor);
                this.products.addAll(products);
                break;
            default:
                break;
        }
    }

    @Override
    protected void editItem(TypeItem item, int position) {
        // Select mode is read from the intent. The launching intent itself is reused as the
        // result, carrying the tapped item's name and its code as uuid.
        if (getIntent().getBooleanExtra("extra_key_select_mode", false)) {
            Intent intent = getIntent();
            intent.putExtra("extra_key_select_category_name", items.get(position)
                    .getName());
            intent.putExtra("extra_key_select_category_uuid", items.get(position)
                    .getCode());
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            super.editItem(item, position);
        }
    }

    @Override
    public void onCategoryInserted(boolean success) {
        if (success) {
            ContentResolver resolver = getContentResolver();
            ContentValues values = new ContentValues();
            // Only the name is inserted locally.
            values.put("name", newName);
            resolver.insert(ProviderContract.CategoryUriProvider.getContentUri(getPackageName()), values);
            if (getIntent().getBooleanExtra("extra_key_select_mode", false)) {
                Intent result = getIntent();
                result.putExtra("extra_key_select_category_name", newName);
                // The new uuid is found by scanning all categories for the first row whose name
                // equals newName; if none matches, the result carries only the name.
                Cursor cursor = resolver.query(ProviderContract
                        .CategoryUriProvider.getContentUri(getPackageName()), null, null, null, null);
                if(cursor!=null){
                    while (cursor.moveToNext()) {
                        if (newName.equals(cursor.getString(cursor.getColumnIndex("name")))) {
                            result.putExtra("extra_key_select_category_uuid",
                                    cursor.getString(cursor.getColumnIndex("uuid")));
                            break;
                        }
                    }
                    if(!cursor.isClosed()){
                        cursor.close();
                    }
                    // Result and finish happen only when the query returned a cursor; with a null
                    // cursor the screen stays open.
                    setResult(Activity.RESULT_OK, result);
                    finish();
                }
            }
        } else {
            ToastUtils.showToast(context, "添加失败");
        }
    }

    @Override
    public void onBooleanResult(Boolean result) {

    }

    @Override
    public void onCategoryUpdated(boolean success) {
        // 更新类型
        if (success) {
            ContentResolver resolver = getContentResolver();
            // The item is looked up by the old name to get its uuid for the values; if no item has
            // that name, nothing is written locally.
            TypeItem item = findItemByName(oldName);
            if (item != null) {
                ContentValues values = new ContentValues();
                values.put("name", newName);
                values.put("uuid", item.getCode());
                // property and memo are written as empty strings, and update gets no selection
                // arguments.
                values.put("property", "");
                values.put("memo", "");
                resolver.update(ProviderContract.CategoryUriProvider.getContentUri(getPackageName()), values,
                        null, null);
            }
        } else {
            ToastUtils.showToast(context, "更新失败");
        }
    }

    @Override
    public void onCategoryDeleted(boolean success) {
        // 删除类型
        if (success) {
            ContentResolver resolver = getContentResolver();
            // The row to delete is named by appending the uuid of the item stored by getItemName
            // to the delete URI.
            resolver.delete(Uri.withAppendedPath(ProviderContract
                    .CategoryUriProvider.getDeleteUri(getPackageName()), currentItem.getCode()), null, null);
        } else {
            ToastUtils.showToast(context, "删除失败");
        }
    }

    @Override
    protected void onEditResult(String oldTypeName, String newTypeName) {
        // Both names are kept because the presenter answers later through onCategoryInserted or
        // onCategoryUpdated.
        this.oldName = oldTypeName;
        this.newName = newTypeName;
        // 更新类型名称
        if (TextUtils.isEmpty(oldTypeName)) {
            categoryPresenter.insertCategory(newTypeName, "0");
        } else if (!oldTypeName.equals(newTypeName)) {
            // The old item's position is sent as a string in the update request.
            TypeItem item = findItemByName(oldTypeName);
            categoryPresenter.updateCategory(oldTypeName, newTypeName, String.valueOf
                    (item.getPosition()));
        }
    }

    @Override
    public void onCuisineLoaded(Cuisine cuisine) {

    }

    @Override
    public void onCuisinesLoaded(List<Cuisine> cuisineList) {
        this.cuisines = cuisineList;
    }

    @Override
    public void onLoadingChanged(boolean success) {

    }

    @Override
    public void onProductLoaded(Product product) {

    }

    @Override
    public void onProductUpdated(Product product) {

    }

    @Override
    public void onProductsLoaded(List<Product> productList) {

    }

    @Override
    public void onProductUnitsLoaded(List<ProductUnit> unitList) {

    }

    @Override
    protected boolean canMove(int fromPosition, int toPosition) {
        // Reorders categories in memory and gives the moved one a sortIndex with the same midpoint
        // scheme the table list uses. It then writes every changed category to the provider in one
        // update.
        boolean success = false;
        Category from = categories.get(fromPosition);
        categories.remove(fromPosition);
        categories.add(toPosition, from);
        List<Category> result = new ArrayList<>();
        int previousSortIndex;
        int nextSortIndex;
        if (toPosition == 0) {
            previousSortIndex = 0;
        } else {
            previousSortIndex = categories.get(toPosition - 1).getSortIndex();
        }
        if (toPosition == categories.size() - 1) {
            nextSortIndex = previousSortIndex;
        } else {
            nextSortIndex = categories.get(toPosition + 1).getSortIndex();
        }
        // Example: neighbours 1024 and 2048 give 1536 for the moved category only. Neighbours 1024
        // and 1025, or a move to the last place, renumber it and all later ones as 2048, 3072 and
        // so on.
        int newSortIndex = (previousSortIndex + nextSortIndex) / 2;
        if (newSortIndex == previousSortIndex || newSortIndex == nextSortIndex) { // 全部重新编号
            for (int i = toPosition; i < categories.size(); i++) {
                previousSortIndex = previousSortIndex + 1024;
                Category category = categories.get(i);
                category.setSortIndex(previousSortIndex);
                result.add(category);
            }
        } else {
            Category category = categories.get(toPosition);
            category.setSortIndex(newSortIndex);
            result.add(category);
        }
        ContentResolver resolver = getContentResolver();
        ContentValues content = new ContentValues();
        // 批量更新类型,从第二项起字段名带序号后缀
        for (int i = 0; i < result.size(); i++) {
            String suffix;
            if (i == 0) {
                suffix = "";
            } else {
                suffix = String.valueOf(i);
            }
            Category category = result.get(i);
            content.put("name" + suffix, category.getName());
            content.put("uuid" + suffix, category.getUuid());
            content.put("memo" + suffix, category.getMemo());
            content.put("property" + suffix, category.getProperty());
            content.put("sortIndex" + suffix, category.getSortIndex());
        }
        int updateRowCount = resolver.update(ProviderContract.CategoryUriProvider.getContentUri(getPackageName()),
                content, null, null);
        // The move counts only if the provider reports one row per changed category. Otherwise
        // loader 1 is restarted, and onCursorLoaded replaces categories and the items with what
        // the provider holds.
        if (updateRowCount == result.size()) {
            success = true;
        } else {
            getSupportLoaderManager().restartLoader(1, null, this);
        }
        return success;
    }

    /**
     * 检查类别是否被其他商品使用
     *
     * @param items 被检查类别信息
     * @return true 类别未被使用 false 类别已被使用
     */
    public boolean isCategoryDeletable(TypeItem... items) {
        // Returns false once any item is the caller's selected category, belongs to a product
        // (exact uuid match, both non-empty) or belongs to a cuisine (uuid match ignoring case);
        // an empty argument list returns true.
        for (TypeItem item : items) {
            String code = item.getCode();
            if (item.getName().equals(selectedName)) {
                return false;
            }
            for (Product product : products) {
                // 获取每一个产品的categoryId
                String categoryId = product.getCategoryUUID();
                if (!TextUtils.isEmpty(code)
                        && !TextUtils.isEmpty(categoryId) && code.equals(categoryId)) {
                    return false;
                }
            }
            if (cuisines != null) {
                for (Cuisine cuisine : cuisines) {
                    String categoryId = cuisine.categoryUUID;
                    if (code.equalsIgnoreCase(categoryId)) {
                        return false;
                    }
                }
            }
        }
        return true;

    }

    @Override
    public void addPresenter(IPresenter presenter) {
        super.addPresenter(presenter);
        if (presenter instanceof ITakeoutCategoryPresenter) {
            // Each presenter is kept by interface type for the requests and callbacks above.
            this.categoryPresenter = (ITakeoutCategoryPresenter) presenter;
        } else if (presenter instanceof IProductPresenter) {
            this.productPresenter = (IProductPresenter) presenter;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Presenters are created before super.onCreate; productPresenter must be set by the time
        // queryAllCuisine runs below.
        PresenterBinder.createPresenters(this, ITakeoutCategoryPresenter.class, IProductPresenter.class);
        super.onCreate(savedInstanceState);
        // products must exist before loader 10 delivers, since onCursorLoaded clears and refills
        // this list.
        this.products = new ArrayList<>();
        updateSelectCount();
        // 查询所有套餐信息
        productPresenter.queryAllCuisine();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case 1:
                // The ids 1 and 10 match the cases in onCursorLoaded.
                return new CursorLoader(context, ProviderContract.CategoryUriProvider.getContentUri(getPackageName()),
                        null, null, null, null);
            case 10:
                return new CursorLoader(context,
                        ProviderContract.ProductUriProvider.getContentUri(getPackageName()), null, null, null, null);
            default:
                return null;
        }
    }

    @Override
    protected void initSortState() {
        // Select mode disables sorting, and the caller's chosen name feeds both the selection
        // marker and the delete check.
        sortDisabled = getIntent().getBooleanExtra("extra_key_select_mode", false);
        selectedName = getIntent().getStringExtra("extra_key_select_name");
    }

    @Override
    protected void initData() {
        mTitleTv.setText("类型");
    }

    protected void updateSelectCount() {
        // initLoader reuses a running loader with the same id, while restartLoader in canMove
        // forces a fresh query.
        getSupportLoaderManager().initLoader(1, null, this);
        getSupportLoaderManager().initLoader(10, null, this);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // data is the Cursor from a loader made in onCreateLoader; the raw LoaderCallbacks types
        // require the cast.
        onCursorLoaded(loader, ((Cursor) data));
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }
}
