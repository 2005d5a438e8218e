/*
 * Shows the stored spec types from the content provider and lets the user reorder, delete and open
 * them for editing. A CursorLoader with id 1 reads the types. onCursorLoaded then rebuilds both
 * the SKUType list and the TypeItem rows handed to the base list in the same order, so drag
 * positions index both. Moves assign midpoint sort indices and write them in one batched provider
 * update; if the count does not match, the move is undone in memory. Adding and editing open
 * SkuEditActivity, and onEditResult inserts or renames through the provider.
 */
package com.melvaren.app.ui.sku;

import com.melvaren.app.R;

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
import android.view.Menu;
import android.view.View;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.melvaren.lib.modcore.model.SKUType;
import com.melvaren.lib.modservice.provider.ProviderContract;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述: 属性
 */
public class SkuTypeListActivity extends BaseTypeListActivity implements LoaderManager.LoaderCallbacks {

    /**
     * Mirror of the displayed rows in display order; canMove reads and reorders it by position.
     */
    private List<SKUType> skuTypes;

    public static void start(Context context) {
        Intent starter = new Intent(context, SkuTypeListActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected String getPageId() {
        return "SkuTypeListActivity";
    }

    @Override
    protected void createSwipeMenuCreator() {
        // The creator adds no items, so rows show no swipe actions.
        menuCreator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // 规格列表不提供滑动菜单项
            }
        };
    }

    @Override
    protected void initData() {
        mTitleTv.setText(R.string.sku);
        emptyView.setText("暂无规格");
        // Hidden but still taking its layout space, since INVISIBLE is used rather than GONE.
        addButton.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Id 1 is the only loader id that onCreateLoader and onCursorLoaded handle.
        getSupportLoaderManager().initLoader(1, null, this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything or calling the superclass.
        return true;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case 1: {
                return new CursorLoader(context, ProviderContract.SkuTypes.getContentUri(getPackageName()), null, null, null, null);
            }
        }
        // Any other id gets no loader.
        return null;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The raw LoaderCallbacks type passes Object, so the result is cast to Cursor here.
        onCursorLoaded(loader, (Cursor) data);
    }

    public void onCursorLoaded(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case 1: {
                // The existing list is cleared and refilled on each reload rather than appended
                // to.
                if (skuTypes != null) {
                    skuTypes.clear();
                } else {
                    skuTypes = new ArrayList<SKUType>();
                }

                List<TypeItem> skuList = new ArrayList<>();
                // Column positions are looked up once by name and then read for each row.
                int idIndex = data.getColumnIndex("skuTypeUUID");
                int nameIndex = data.getColumnIndex("skuTypeName");
                int position = data.getColumnIndex("skuSortIndex");
                while (data.moveToNext()) {
                    String name = data.getString(nameIndex);
                    String code = data.getString(idIndex);
                    int sort = data.getInt(position);

                    SKUType skuType = new SKUType();
                    skuType.setSkuTypeUUID(code);
                    skuType.setSkuTypeName(name);
                    skuType.setSkuSortIndex(sort);
                    skuTypes.add(skuType);

                    // The UUID becomes the row code that delete and edit use.
                    skuList.add(new TypeItem(name, code, false,sort));
                }
                setItems(skuList);
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    @Override
    protected String getItemName(TypeItem item) {
        ContentResolver resolver = getContentResolver();
        // Deletes the row through the provider by appending its code to the delete URI; the
        // returned count doubles as a status code.
        int result = resolver.delete(Uri.withAppendedPath(ProviderContract.SkuTypes.getDeleteUri(getPackageName()), item.getCode()), null, null);
        String message = "";
        // -1003: 规格仍被商品使用
        if (result == -1003) {
            // A result of -1003 gives a message such as "\"颜色\"被其他商品使用,无法删除"; any other result
            // returns an empty string.
            message = "\"" + item.getName() + "\"被其他商品使用,无法删除";
        }

        return message;
    }

    @Override
    protected boolean canMove(int from, int to) {

        // The move happens in the mirror list first, so index to now holds the moved type.
        SKUType fromItem = skuTypes.get(from);
        skuTypes.remove(from);
        skuTypes.add(to,fromItem);
        List<SKUType> needSkuList = new ArrayList<>();// 实际需要更新的规格集合
        List<Integer> oldSortList = new ArrayList<>();

        // 检查前后下标位置是否越界
        int fHead = to == 0 ? 0 : skuTypes.get(to - 1).getSkuSortIndex();
        // At position 0 the lower bound is 0; at the last position the upper bound equals the
        // lower bound, which forces the renumber branch. For example, neighbours 1024 and 3072
        // give a center of 2048.
        int fEnd = to == skuTypes.size() - 1 ? fHead : skuTypes.get(to + 1).getSkuSortIndex();

        // 新下标取前后下标的中间值
        int fCenter = (fHead + fEnd) / 2;
        // A gap too small for a midpoint (1024 and 1025 give 1024) renumbers the moved item and
        // all after it in steps of 1024. From fHead 1024 they become 2048, 3072 and so on; moving
        // to the last slot after 5120 yields 6144.
        if (fCenter == fHead || fCenter == fEnd) {// 如果新下标与前后下标相等，更新其后所有下标
            for (int i = to; i < skuTypes.size(); i++) {
                int fIndex = fHead + 1024;
                SKUType fastCategory = skuTypes.get(i);

                oldSortList.add(fastCategory.getSkuSortIndex());
                fastCategory.setSkuSortIndex(fIndex);
                needSkuList.add(fastCategory);

                fHead = fIndex;
            }
        } else {// 如果新下标大于前段下标，小于后段下标，更新当前下标
            // Only the moved type changes; the others keep their indices.
            SKUType fastCategory = skuTypes.get(to);
            oldSortList.add(fastCategory.getSkuSortIndex());
            fastCategory.setSkuSortIndex(fCenter);
            needSkuList.add(fastCategory);
        }

        ContentResolver resolver = getContentResolver();
        ContentValues cv = new ContentValues();
        for (int i = 0; i < needSkuList.size(); i++) {
            // One ContentValues carries every changed row: the first under plain column keys,
            // later rows under keys suffixed 1, 2 and so on.
            String suffix = i == 0 ? "" : String.valueOf(i);
            SKUType type = needSkuList.get(i);

            cv.put("skuTypeUUID"+suffix, type.getSkuTypeUUID());
            cv.put("skuTypeName"+suffix, type.getSkuTypeName());
            cv.put("skuSortIndex"+suffix, type.getSkuSortIndex());
        }
        int result = resolver.update(ProviderContract.SkuTypes.getContentUri(getPackageName()), cv, null, null);
        // Counts as success only if the provider reports exactly one updated row per entry sent.
        boolean moved = result == needSkuList.size();
        if (!moved) {
            // On a mismatch the old sort indices are restored and the list move undone, so the
            // mirror matches the rows again.
            for (int i = 0; i < needSkuList.size(); i++) {
                needSkuList.get(i).setSkuSortIndex(oldSortList.get(i));
            }
            skuTypes.remove(to);
            skuTypes.add(from, fromItem);
        }
        return moved;
    }

    @Override
    protected void addItem() {
        // Opens an empty editor.
        SkuEditActivity.start(context);
    }

    @Override
    protected void editItem(TypeItem item, int position) {
        // Only the name and UUID are passed; the editor loads the values itself.
        SKUType type = new SKUType(item.getName());
        type.setSkuTypeUUID(item.getCode());
        SkuEditActivity.startWithType(this, type);
    }

    @Override
    protected String getItemTypeName() {
        return "规格";
    }

    @Override
    protected void onEditResult(String oldName, String newName) {
        ContentValues cv = new ContentValues();
        cv.put("skuTypeName", newName);
        ContentResolver resolver = getContentResolver();
        // An empty old name inserts a new type holding only the name. Otherwise a changed name is
        // matched to a row by its old name and updated by that row's UUID; unchanged or unmatched
        // names write nothing.
        if (TextUtils.isEmpty(oldName)) {
            resolver.insert(ProviderContract.SkuTypes.getContentUri(getPackageName()), cv);
        } else {
            if (!oldName.equals(newName)) {
                TypeItem item = findItemByName(oldName);
                if (item != null) {
                    cv.put("skuTypeUUID", item.getCode());
                    cv.put("skuTypeName", newName);
                    resolver.update(ProviderContract.SkuTypes.getContentUri(getPackageName()), cv, null, null);
                }
            }
        }
    }
}
