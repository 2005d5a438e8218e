/*
 * Flattens products grouped by category into one list in which each category gives a title row
 * followed by its product rows, and draws the two row types with separate layouts. getCount,
 * getItem, getItemViewType and getCategoryRange all walk the groups map in iteration order, so map
 * order is screen order. In edit mode, moveItem reorders a product within its category and assigns
 * new sort indexes. A background task then writes the changed products through the content
 * resolver while a loading dialog shows. Only product rows can be swiped.
 */
package com.melvaren.app.ui.product.adapter;

import com.melvaren.app.R;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.ICanSwipeController;
import com.melvaren.app.ui.product.ProductListActivity;
import com.melvaren.app.util.DialogUtils;
import com.melvaren.app.util.MoneyUtils;
import com.melvaren.app.widget.LoadingDialogs;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.lib.modcore.model.Cuisine;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modcore.model.ProductItem;
import com.melvaren.lib.modservice.parser.ContentValuesConverter;
import com.melvaren.lib.modservice.provider.ProviderContract;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 用于商品列表的Adapter。
 */

public class ProductListAdapter extends BaseAdapter implements ICanSwipeController {

    private LayoutInflater inflater;
    /**
     * Source of all position math; setItems replaces it, and setCategoryTitles reorders it in
     * place.
     */
    private LinkedHashMap<String, List<ProductListActivity.ProductEntry>> groups;
    /**
     * Starts as the same map object as groups; moveItem repeats a move here only when this map's
     * list for the category differs in size from the one in groups.
     */
    private LinkedHashMap<String, List<ProductListActivity.ProductEntry>> displayGroups;
    /**
     * Category UUID to the text shown on its title row; the key order of this map also decides the
     * category order.
     */
    private LinkedHashMap<String, String> categoryTitles;
    private Context context;
    private boolean editMode;
    private boolean hidePrice = false;
    private boolean hideShelfOn = false;
    private ShelfOnListener itemListener;
    private CuisineActionListener cuisineListener;

    /**
     * Created and replaced by SortUpdateTask before each write and dismissed by it once the write
     * finishes.
     */
    private Dialog loadingDialog;

    public ProductListAdapter(Context context, LinkedHashMap<String, List<ProductListActivity.ProductEntry>> groups) {
        this.groups = groups;
        // Both fields point at the same map until setDisplayGroups assigns another one.
        this.displayGroups = groups;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * Only swaps the field and does not redraw.
     */
    public void setDisplayGroups(LinkedHashMap<String, List<ProductListActivity.ProductEntry>> displayGroups) {
        if (displayGroups == null) {
            this.displayGroups = null;
        } else {
            this.displayGroups = displayGroups;
        }
    }

    public Context getContext() {
        return context;
    }

    public void setShelfOnListener(ShelfOnListener listener) {
        this.itemListener = listener;
    }

    /**
     * 设置新的数据。
     *
     * @param items 新的数据。
     */
    public void setItems(List<ProductListActivity.ProductEntry> items) {

        // A null list empties the grouping and signals the list as invalidated; a non-null list
        // regroups and signals a plain data change.
        if (items == null) {
            groups = new LinkedHashMap<>();
            notifyDataSetInvalidated();
        } else {
            // 分类键值对，key为类别UUID，value为分类下的商品。
            LinkedHashMap<String, List<ProductListActivity.ProductEntry>> map = new LinkedHashMap<>();
            // Keeps categories in first-seen order and products in input order within each
            // category; e.g. products in categories X, Y, X give X:[p1, p3] then Y:[p2].
            for (ProductListActivity.ProductEntry entity : items) {
                String categoryUUID = entity.product.getCategoryUUID();
                boolean isExist = true;
                if (!map.containsKey(categoryUUID)) {
                    isExist = false;
                    // 对着对应的分类创建新的数据列表存储此类下的商品数据。
                    map.put(categoryUUID, new ArrayList<ProductListActivity.ProductEntry>());
                }

                if (isExist) {
                    map.get(categoryUUID).add(entity);
                } else {
                    map.get(categoryUUID).add(entity);
                }

            }

            // Applied before the assignment, so the new grouping already follows the title order
            // when the list redraws.
            reorderCategories(map);

            groups = map;
            notifyDataSetChanged();
        }

    }

    /**
     * 设置编辑模式。
     *
     * @param editMode 当editMode为true时则显示Checkbox。
     */
    public void setEditMode(boolean editMode) {
        // Only stores the flag; rows change on the next getView.
        this.editMode = editMode;
    }

    /**
     * 获取指定位置的商品所在组的范围。
     *
     * @param position 商品列表的Position。
     * @return 包含范围的开始位置与结束位置，开始位置与结束位置均为标题的位置，标题的位置由 {@link #getItem(int)} 获取。
     * int数组长度是2，第一个值是开始位置，第二个值是结束位置。
     */
    public int[] getCategoryRange(int position) {
        // Both values stay -1 when position is a title row or lies past the last product.
        int[] capacity = new int[]{-1, -1};
        int start = 0;
        for (String key : groups.keySet()) {
            int count = groups.get(key).size();
            // end is where the next category's title row sits: one title plus count products.
            // Example: the first category with 3 products gives start 0 and end 4, so positions 1
            // to 3 fall inside it.
            int end = start + count + 1;
            if (position > start && position < end) {
                capacity[0] = start;
                capacity[1] = end;
                // 防止越界
                if (capacity[1] == getCount()) {
                    // For the last category, end equals getCount, where no row exists, so -1 marks
                    // a range that runs to the end of the list.
                    capacity[1] = -1;
                }
                break;
            }
            start = end;
        }
        return capacity;
    }

    /**
     * 获取当前的编辑模式。
     */
    public boolean isEditMode() {
        return editMode;
    }

    /**
     * 设置商品的类别标题。
     *
     * @param titles 商品的类别标题。
     */
    public void setCategoryTitles(LinkedHashMap<String, String> titles) {
        categoryTitles = titles;
        // Reorders the current groups in place because the new title map's key order decides
        // category order.
        reorderCategories(groups);
        notifyDataSetChanged();
    }


    /**
     * Moves each UUID found in both maps to the end of the LinkedHashMap by removing and
     * reinserting it. Walking the titles in order leaves those categories in title order, after
     * any category that has no title. Example: groups A, B, C with titles C, A become B, C, A.
     */
    private void reorderCategories(LinkedHashMap<String, List<ProductListActivity.ProductEntry>> map) {
        if (categoryTitles != null) {
            for (String uuid : categoryTitles.keySet()) {
                if (map.containsKey(uuid)) {
                    List<ProductListActivity.ProductEntry> list = map.get(uuid);
                    map.remove(uuid);
                    map.put(uuid, list);
                }
            }
        }
    }

    /**
     * 是否隐藏商品的价格。
     *
     * @param hidePrice hidePrice=true则隐藏商品的价格。
     */
    public void setHidePrice(boolean hidePrice) {
        // Only stores the flag; rows change on the next getView.
        this.hidePrice = hidePrice;
    }


    /**
     * 返回指定Position所在视图所在组的所有商品。
     *
     * @param position 当前的Position。
     * @return View所在组的所有商品，如果Position所在的View不属于商品列表，则返回Null。
     */
    public List<ProductListActivity.ProductEntry> getCategoryItems(int position) {

        // Title rows give a String or null here, so only product rows reach the lookup.
        Object item = getItem(position);

        if (item instanceof ProductListActivity.ProductEntry) {
            String categoryUUID = ((ProductListActivity.ProductEntry) item).product.getCategoryUUID();
            // Returns the list object held in groups, so moveItem's remove and add on it change
            // the rows the adapter serves.
            return groups.get(categoryUUID);
        }

        return null;
    }

    /**
     * 获取显示的所有的数据。
     *
     * @return 当前列表中显示的所有的数据，不包含标题。
     */
    public List<ProductListActivity.ProductEntry> getAllItems() {
        // Collects from groups in category order, whatever displayGroups holds.
        List<ProductListActivity.ProductEntry> allItems = new ArrayList<>();
        for (List<ProductListActivity.ProductEntry> items : groups.values()) {
            allItems.addAll(items);
        }
        return allItems;
    }

    @Override
    public boolean canSwipe(int position) {
        // Type 0 covers title rows and positions past the end, so only product rows can be swiped.
        return getItemViewType(position) != 0;
    }

    @Override
    public int getCount() {
        int count = 0;
        // Each category adds one title row plus its products; e.g. categories with 2 and 3
        // products give 7 rows.
        for (String key : groups.keySet()) {
            count++;
            count += groups.get(key).size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        int start = 0;
        for (String key : groups.keySet()) {
            // A title row gives its text only when categoryTitles is set; without it the loop
            // stops and null is returned.
            if (position == start) {
                if (categoryTitles != null) {
                    return categoryTitles.get(key);
                }
                break;
            }
            // count is the position right after this category; a product's index is position -
            // start - 1, e.g. start 4 and position 6 give index 1.
            int count = start + groups.get(key).size() + 1;
            if (position < count) {
                return groups.get(key).get(position - start - 1);
            }
            start = count;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The flat position doubles as the id, so ids shift whenever rows move.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Matches the two values getItemViewType returns: 0 for titles, 1 for products.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Walks the same layout as getItem: 0 for a title row, 1 for a product row, and 0 for any
        // position past the end.
        int start = 0;
        for (String key : groups.keySet()) {
            if (position == start) {
                return 0;
            }
            int count = start + groups.get(key).size() + 1;
            if (position < count) {
                return 1;
            }
            start = count;
        }
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        int type = getItemViewType(position);

        if (type == 0) {
            TitleViewHolder titleHolder;
            if (view == null) {
                titleHolder = new TitleViewHolder();
                view = inflater.inflate(R.layout.item_title, parent, false);
                titleHolder.titleView = (TextView) view.findViewById(R.id.item_title_tv);
                view.setTag(titleHolder);
            } else {
                // With two view types the list recycles views only within a type, so this tag is
                // always a title holder.
                titleHolder = (TitleViewHolder) view.getTag();
            }
            Object obj = getItem(position);
            if (obj instanceof String) {
                titleHolder.titleView.setText((String) obj);
            } else {
                // Reached when categoryTitles is null or has no entry for the category.
                titleHolder.titleView.setText("");
            }
        } else if (type == 1) {
            final ProductViewHolder productHolder;

            if (view == null) {
                productHolder = new ProductViewHolder();
                view = inflater.inflate(R.layout.item_product_list, parent, false);
                productHolder.checkBox = (CheckBox) view.findViewById(R.id.product_select_cb);
                productHolder.nameView = (TextView) view.findViewById(R.id.product_name_tv);
                productHolder.priceView = (TextView) view.findViewById(R.id.product_price_tv);
                productHolder.priceLayout = (LinearLayout) view.findViewById(R.id.product_price_ly);
                productHolder.arrowView = (ImageView) view.findViewById(R.id.type_arrow_iv);
                productHolder.dragView = (ImageView) view.findViewById(R.id.type_handle_drag_iv);
                productHolder.topView = (ImageView) view.findViewById(R.id.type_handle_top_iv);
                productHolder.skuView = (ImageView) view.findViewById(R.id.item_product_sku_iv);
                productHolder.takeOnView = (TextView) view.findViewById(R.id.take_on_tv);
                productHolder.takeOffView = (TextView) view.findViewById(R.id.take_off_tv);
                productHolder.shelfOnView = (TextView) view.findViewById(R.id.shelf_on_tv);
                view.setTag(productHolder);
            } else {
                // Recycled product rows are restyled in full below, since the previous row's
                // visibility and listeners remain on the view.
                productHolder = (ProductViewHolder) view.getTag();
            }

            // Hides the whole price area, including any range text set below.
            if (hidePrice) {
                productHolder.priceLayout.setVisibility(View.GONE);
            } else {
                productHolder.priceLayout.setVisibility(View.VISIBLE);
            }

            if (editMode) {
                productHolder.checkBox.setVisibility(View.VISIBLE);
                productHolder.arrowView.setVisibility(View.GONE);
                productHolder.dragView.setVisibility(View.VISIBLE);
                productHolder.topView.setVisibility(View.VISIBLE);
                productHolder.shelfOnView.setVisibility(View.GONE);
                // Rebound on every getView so a recycled view pins the row it now shows; the
                // target index 0 is ignored because pinToTop is true.
                productHolder.topView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        moveItem(position, 0, true);
                    }
                });
            } else {
                productHolder.checkBox.setVisibility(View.GONE);
                productHolder.arrowView.setVisibility(View.VISIBLE);
                productHolder.dragView.setVisibility(View.GONE);
                productHolder.topView.setVisibility(View.GONE);
                productHolder.shelfOnView.setVisibility(View.VISIBLE);
            }

            Object obj = getItem(position);
            if (obj instanceof ProductListActivity.ProductEntry) {
                final ProductListActivity.ProductEntry entry = (ProductListActivity.ProductEntry) obj;
                // Take-on and take-off buttons appear only for Cuisine products outside edit mode;
                // without a listener set, taps on them do nothing.
                if (entry.product instanceof Cuisine && !editMode) {
                    productHolder.takeOnView.setVisibility(View.VISIBLE);
                    productHolder.takeOffView.setVisibility(View.VISIBLE);
                    productHolder.takeOnView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (cuisineListener != null) {
                                cuisineListener.onTakeOn((Cuisine) entry.product);
                            }
                        }
                    });
                    productHolder.takeOffView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (cuisineListener != null) {
                                cuisineListener.onTakeOff((Cuisine) entry.product);
                            }
                        }
                    });
                } else {
                    productHolder.takeOnView.setVisibility(View.GONE);
                    productHolder.takeOffView.setVisibility(View.GONE);
                }
                productHolder.nameView.setText(entry.product.getName());
                // The plain sell price is shown first; when SKUs are visible and the product has
                // items, the text below replaces it.
                productHolder.priceView.setText(String.valueOf(entry.product.getSellPrice()));
                // Keeps the checkbox in step with the entry's selection flag on every bind.
                productHolder.checkBox.setChecked(entry.selected);
                if (entry.product.isSKUHidden) {
                    productHolder.skuView.setVisibility(View.GONE);
                } else {
                    productHolder.skuView.setVisibility(View.VISIBLE);
                    ProductItem[] items = entry.product.productItems;
                    double sellPrice = entry.product.sellPrice;
                    // Item prices of 0 take the product's sell price when that is non-zero, before
                    // min and max are found; this writes into the item objects. Example: sell
                    // price 10 and items 0, 8, 12 give min 8 and max 12, shown as ￥8 ~ ￥12.
                    if (items.length > 0) {
                        double min = Double.MAX_VALUE, max = -1;
                        for (ProductItem item : items) {
                            if (item.itemPrice == 0 && sellPrice != 0) {
                                item.itemPrice = sellPrice;
                            }
                            if (item.itemPrice < min) {
                                min = item.itemPrice;
                            }
                            if (item.itemPrice > max) {
                                max = item.itemPrice;
                            }
                        }
                        String minStr = MoneyUtils.format(min);
                        String maxStr = MoneyUtils.format(max);
                        if (min != max) {
                            productHolder.priceView.setText(new StringBuilder()
                                    .append("￥")
                                    .append(minStr)
                                    .append(" ~ ")
                                    .append("￥")
                                    .append(maxStr));
                        } else if (min == 0) {//多规格都是0
                            // Reached only when every item price is 0 after the fill-in above,
                            // which needs a sell price of 0.
                            String price = "￥" + MoneyUtils.format(entry.product.sellPrice);
                            productHolder.priceView.setText(price);
                        } else {
                            productHolder.priceView.setText(new StringBuilder().append("￥").append(minStr));
                        }
                    }
                }
                // This overrides the shelf-on visibility set earlier from editMode alone: the
                // button also stays hidden for Cuisine products and when hideShelfOn is set.
                if (entry.product instanceof Cuisine || hideShelfOn || editMode) {
                    productHolder.shelfOnView.setVisibility(View.GONE);
                } else {
                    productHolder.shelfOnView.setVisibility(View.VISIBLE);
                    productHolder.shelfOnView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (itemListener != null) {
                                itemListener.onShelfOn(entry.product.uuid);
                            }
                        }
                    });
                }
            }
        }

        return view;
    }

    /**
     * 移动位置。
     *
     * @param originalPosition 移动前的位置。
     * @param relatedPosition 目标位置。
     * @param pinToTop true = 置顶，忽略relatedPosition，false = 移动到relatedPosition。
     */
    public void moveItem(int originalPosition, int relatedPosition, boolean pinToTop) {
        // Both positions are flat list positions that include title rows; the target is taken to
        // lie in the same category as the original.
        if (originalPosition == relatedPosition) {
            return;
        }

        int[] range = getCategoryRange(originalPosition);
        // range[0] is the category's title row, so the index within the category is position -
        // title - 1. Example: title at 3 and position 5 give index 1. With pinToTop set, the target is
        // index 0, the top of this category.
        int originalIndex = originalPosition - range[0] - 1;
        int relatedIndex = pinToTop ? 0 : relatedPosition - range[0] - 1;

        if (originalIndex != relatedIndex) {
            // items is the list held in groups, so the remove and add reorder the category in
            // place; relatedItem is read before the move so it can be found again in
            // displayGroups.
            List<ProductListActivity.ProductEntry> items = getCategoryItems(originalPosition);
            ProductListActivity.ProductEntry originalItem = items.get(originalIndex);
            ProductListActivity.ProductEntry relatedItem = items.get(relatedIndex);
            items.remove(originalIndex);
            items.add(relatedIndex, originalItem);

            //处理displayGroups
            List<ProductListActivity.ProductEntry> itemsDisplay = displayGroups.get(originalItem.product.getCategoryUUID());
            // When the displayed list for the category has a different size, both products are
            // found by UUID and the same move is repeated there. The sort-index math then works on
            // that displayed list.
            if (itemsDisplay.size() != items.size()) {
                int temp = 0;
                for (ProductListActivity.ProductEntry productEntry : itemsDisplay) {
                    if (productEntry.product.getUuid().equals(relatedItem.product.getUuid())) {
                        relatedIndex = temp;
                    } else if (productEntry.product.getUuid().equals(originalItem.product.getUuid())) {
                        originalIndex = temp;
                    }
                    temp++;
                }
                itemsDisplay.remove(originalIndex);
                itemsDisplay.add(relatedIndex, originalItem);
                items = itemsDisplay;
            }

            List<Product> products = new ArrayList<>();
            // Sort index of the product just above the new slot, or 0 when the moved product is
            // now first.
            int firstSortIndex = relatedIndex == 0 ? 0 : items.get(relatedIndex - 1).product.sortIndex;
            // Sort index of the product just below; for the last slot it repeats the one above,
            // making the midpoint equal to it, so a move to the bottom always renumbers.
            int formerSortIndex = relatedIndex == items.size() - 1 ? firstSortIndex : items.get(relatedIndex + 1).product.sortIndex;
            // Integer midpoint, e.g. 1024 and 2048 give 1536; neighbours 5 and 6 give 5, which
            // forces renumbering.
            int newIndex = (firstSortIndex + formerSortIndex) / 2;
            // 如果新位的位置与前或后的位置相同，则进行位置刷新。
            if (newIndex != firstSortIndex && newIndex != formerSortIndex) {
                ProductListActivity.ProductEntry entry = items.get(relatedIndex);
                entry.product.setSortIndex(newIndex);
                products.add(entry.product);
            } else {
                // Renumbers the moved product and every product after it in steps of 1024 above
                // the previous neighbour, e.g. a neighbour at 2048 gives 3072, 4096 and so on;
                // each renumbered product goes to the write task.
                for (int i = relatedIndex; i < items.size(); i++) {
                    firstSortIndex += 1024;
                    ProductListActivity.ProductEntry entry = items.get(i);
                    entry.product.setSortIndex(firstSortIndex);
                    products.add(entry.product);
                }
            }

            // The task holds the adapter only weakly; the redraw below uses the in-memory order at
            // once, without waiting for the write.
            SortUpdateTask task = new SortUpdateTask(this, products, pinToTop);
            task.execute();

            notifyDataSetChanged();
        }

    }

    public static class TitleViewHolder {
        private TextView titleView;
    }

    public static class ProductViewHolder {
        private CheckBox checkBox;
        private TextView nameView;
        private TextView priceView;
        private LinearLayout priceLayout;
        private ImageView arrowView;
        private ImageView dragView;
        private ImageView topView;
        private ImageView skuView;
        private TextView takeOnView;
        private TextView takeOffView;
        private TextView shelfOnView;
    }

    /**
     * 商品排序改变后的异步任务，将改变的商品列表的最终位置写入数据库。
     */
    private static class SortUpdateTask extends AsyncTask<Void, Integer, Boolean> {

        private List<Product> products;
        private WeakReference<ProductListAdapter> adapterRef;
        /**
         * Decides whether the finished task shows the pinned confirmation.
         */
        private boolean pinToTop; // 是否是置顶操作

        public SortUpdateTask(ProductListAdapter adapter, List<Product> products, boolean pinToTop) {
            this.products = products;
            this.adapterRef = new WeakReference<>(adapter);
            this.pinToTop = pinToTop;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // The adapter is needed only for its Context; if it has been collected, nothing is
            // written and false is returned.
            ProductListAdapter adapter = adapterRef.get();

            if (adapter == null) {
                return false;
            }

            ContentResolver resolver = adapter.getContext().getContentResolver();

            // All changed products are sent in one ContentValues through a single update on the
            // products URI.
            ContentValues values = ContentValuesConverter.productListToValues(products);

            Uri uri = ProviderContract.ProductUriProvider.getProductsUri(adapter.getContext().getPackageName());

            int count = resolver.update(uri, values, null, null);

            // Success means the provider reported one updated row per product sent.
            return count == products.size();
        }

        @Override
        protected void onPreExecute() {
            ProductListAdapter adapter = adapterRef.get();

            if (adapter == null) {
                return;
            }

            // 释放Dialog
            DialogUtils.dismissDialog(adapter.loadingDialog);

            // The old dialog is dismissed before the field is replaced, so a quick second move
            // leaves no earlier dialog showing untracked.
            adapter.loadingDialog = LoadingDialogs.createDialog(adapter.getContext(), "正在保存");
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            ProductListAdapter adapter = adapterRef.get();
            if (adapter == null) {
                return;
            }

            // 释放Dialog
            if (adapter.loadingDialog != null && adapter.loadingDialog.isShowing()) {
                adapter.loadingDialog.dismiss();
            }

            // The confirmation toast appears only after a pin-to-top move whose update count
            // matched.
            if (pinToTop && isSuccess) {
                ToastUtils.show(adapter.getContext(), "已置顶");
            }
        }
    }

    /**
     * Receives the UUID of the product whose shelf-on button was tapped.
     */
    public interface ShelfOnListener {
        void onShelfOn(String uuid);
    }

    /**
     * Callbacks for the take-on and take-off buttons shown on Cuisine rows.
     */
    public interface CuisineActionListener {
        void onTakeOn(Cuisine cuisine);

        void onTakeOff(Cuisine cuisine);
    }
}
