/*
 * Lists dishes either to mark them sold out or to cancel their sold-out state, with the mode
 * chosen by an intent extra, and sends the selected product items to a presenter. At start the
 * presenter loads products. onProductsLoaded wraps them and starts a background task that attaches
 * each product's SKU data from a content provider. refreshList then keeps only the items that fit
 * the mode and installs a new adapter. Category, SKU and keyword filters each rebuild the
 * adapter's list from filteredItems, so each one replaces the others rather than combining with
 * them. The adapter reports selections through onSelectionChanged, the checkout button submits
 * them, and a successful update clears the selection and reloads.
 */
package com.melvaren.app.ui.product;

import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.bean.SkuBean;
import com.melvaren.app.callback.product.CuisineSoldOutView;
import com.melvaren.app.callback.sku.SkuView;
import com.melvaren.app.common.res.R;
import com.melvaren.app.presenter.product.ICuisineSoldOutPresenter;
import com.melvaren.app.presenter.sku.IProductSkuBeanPresenter;
import com.melvaren.app.ui.product.adapter.CuisineSoldOutAdapter;
import com.melvaren.app.util.PinyinUtil;
import com.melvaren.app.widget.ButtonTouchListener;
import com.melvaren.app.widget.ClassificationPopup;
import com.melvaren.app.widget.SearchView;
import com.melvaren.app.widget.SkuSortPopup;
import com.melvaren.app.widget.draggable.CanPullListView;
import com.melvaren.app.widget.textview.MoneyTextView;
import com.melvaren.lib.common.strings.KeyboardUtils;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modcore.model.ProductItem;
import com.melvaren.lib.modservice.parser.CursorParser;
import com.melvaren.lib.modservice.provider.ProviderContract;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

public class CuisineSoldOutActivity extends BaseActivity implements View.OnClickListener, CuisineSoldOutView,
        SkuView, CuisineSoldOutAdapter.SoldOutSelectListener, ClassificationPopup.OnClassificationSelectedListener {
    /**
     * Loads products and categories and applies updates; initWidget and onUpdateResult only call
     * it when it is non-null.
     */
    protected ICuisineSoldOutPresenter cuisineSoldOutPresenter;
    /**
     * The activity implements SkuView, whose showSku fills the SKU popup with the data this
     * presenter queries.
     */
    protected IProductSkuBeanPresenter skuPresenter;
    protected TextView emptyTv;
    private CanPullListView listView;
    private TextView checkoutBtn;
    private TextView countTv;
    private View shoppingCart;
    private View remarkBtn;
    private MoneyTextView costTv;
    // 点击 排序，筛选 leave it for the skuPopup and the categoryPopup to deal
    private SkuSortPopup skuPopup;
    private ClassificationPopup categoryPopup;
    private View categoryLayout;
    private View skuLayout;
    private View searchIcon;
    private View rootView;
    private SearchView searchView;
    private CuisineSoldOutAdapter adapter;
    /**
     * 沽清，反沽清
     */
    private int soldOutType = -1;
    /**
     * Mode-filtered base list built by refreshList; the category, SKU and keyword filters all
     * start again from it, so applying one discards the effect of the previous one.
     */
    private List<CuisineItem> filteredItems;
    private View sortOutLayout;
    /**
     * 搜索栏监听：清除时恢复全部列表，搜索时按关键字过滤
     */
    private SearchView.OnSearchListener searchListener = new SearchView.OnSearchListener() {
        @Override
        public void onClear() {
            // Clearing swaps the search bar back for the sort bar, shows the whole mode-filtered
            // list through the empty keyword, and hides the soft keyboard.
            sortOutLayout.setVisibility(View.VISIBLE);
            searchView.setVisibility(View.GONE);
            filterByKeyword("");
            KeyboardUtils.hideSoftInput(mContext, rootView);
        }

        @Override
        public void onSearch(String keyword) {
            filterByKeyword(keyword);
        }
    };
    /**
     * Latest selection reported by the adapter; it is null until the first selection and again
     * after a successful update, and the checkout click treats null as nothing chosen.
     */
    private List<ProductItem> checkedItems;
    /**
     * At most one load runs at a time: onProductsLoaded ignores new results while this task is
     * RUNNING, and onDestroy cancels it.
     */
    private SoldOutLoadTask loadTask;

    //显示分类Popup界面
    private void showCategoryPopup() {
        categoryPopup.show(categoryLayout);
    }

    /**
     * Filter the cuisine for further operation
     *
     * @param selectedCuisineCategory string representing the category
     */
    private void filterByCategory(String selectedCuisineCategory) {
        List<CuisineItem> list = new ArrayList<>();
        // The literal all-categories label skips filtering; otherwise an item whose type is empty
        // never matches and is dropped.
        if ("全部".equalsIgnoreCase(selectedCuisineCategory)) {
            list.addAll(filteredItems);
        } else {
            for (CuisineItem item : filteredItems) {
                String category = item.product.type;
                if (TextUtils.isEmpty(category)) {
                    continue;
                }
                if (category.equals(selectedCuisineCategory)) {
                    list.add(item);
                }
            }
        }
        adapter.setCuisines(list);
    }

    private void showSkuPopup() {
        skuPopup.show(skuLayout);
    }

    /**
     * Filter the cuisine for further operation
     *
     * @param skuBean the SkuBean containing the combination to filter by
     */
    private void filterBySku(SkuBean skuBean) {
        List<CuisineItem> list = new ArrayList<>();
        // An empty selection shows everything. Otherwise items without SKU data (hidden SKU, or no
        // cursor from the load task) are left out, and the rest are kept if they share at least
        // one combination with the chosen one.
        if (SkuBean.isEmpty(skuBean)) {
            list.addAll(filteredItems);
        } else {
            for (CuisineItem cuisine : filteredItems) {
                SkuBean filterSkuBean = cuisine.sku;
                if (filterSkuBean == null) {
                    continue;
                }
                if (filterSkuBean.containAtLeastOneCombo(skuBean)) {
                    list.add(cuisine);
                }
            }
        }
        adapter.setCuisines(list);
    }

    /**
     * A dish matches if the keyword appears in its name, its full pinyin or its pinyin initials.
     * String.contains is case-sensitive, so the keyword must use the same letter case that
     * PinyinUtil returns. An empty keyword restores the whole mode-filtered list.
     */
    private void filterByKeyword(String keyword) {
        List<CuisineItem> list = new ArrayList<>();
        if (TextUtils.isEmpty(keyword)) {
            list.addAll(filteredItems);
        } else {
            for (CuisineItem item : filteredItems) {
                String productName = item.product.name;
                String pinyinName = PinyinUtil.getPinyin(productName);
                String pinyinAbbr = PinyinUtil.getPinyinAbbr(productName);
                if (productName.contains(keyword) || pinyinName.contains(keyword) || pinyinAbbr.contains(keyword)) {
                    list.add(item);
                }
            }
        }
        adapter.setCuisines(list);
    }

    /**
     * 初始化
     */
    private void initPopups() {
        initSkuPopup();
        initCategoryPopup();
    }

    private void initCategoryPopup() {
        categoryPopup = new ClassificationPopup(this);
        categoryPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                categoryLayout.setSelected(false);
            }
        });
        categoryPopup.setListener(this);
    }

    private void initSkuPopup() {
        skuPopup = new SkuSortPopup(this);
        // The popup is created before the query so that SKU data delivered through showSku has a
        // popup to fill.
        skuPresenter.querySkuTypeAndSkuValue();
        skuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                skuLayout.setSelected(false);
            }
        });
        skuPopup.setListener(new SkuSortPopup.OnSkuConfirmListener() {
            @Override
            public void onSkuConfirmed(SkuBean skuBean) {
                // Confirming an SKU filter clears the category popup's selection, because the SKU
                // filter replaces any category filter rather than narrowing it.
                dismissCategoryPopup();
                filterBySku(skuBean);
            }
        });
    }

    private void refreshList(List<CuisineItem> allCuisines) {
        // A fresh list is built on every load, so the adapter created below does not share it with
        // an earlier adapter.
        filteredItems = new ArrayList<>();
        filteredItems.clear();
        // Mode 0 keeps what can still be marked sold out and mode 1 what can be restored. Any
        // other value, such as the -1 default when the intent has no extra, leaves the list empty
        // and shows the empty text.
        if (soldOutType == 0) {
            collectInStock(allCuisines);
        } else if (soldOutType == 1) {
            collectSoldOut(allCuisines);
        }
        if (filteredItems.size() == 0) {
            emptyTv.setVisibility(View.VISIBLE);
        } else {
            emptyTv.setVisibility(View.GONE);
        }
        // The adapter is rebuilt on each load rather than updated, and it receives the mode so it
        // can act according to it.
        adapter = new CuisineSoldOutAdapter(this, filteredItems, soldOutType);
        adapter.setListener(this);
        listView.setAdapter(adapter);
    }

    /**
     * 取消沽清：收集已沽清的菜品和单品
     */
    private void collectSoldOut(List<CuisineItem> allCuisines) {
        // Products are split three ways. Single-unit products with a hidden SKU go by their own
        // hasSoldOut flag. Multi-unit products are kept if any item or the product itself is sold
        // out. All others are kept only if at least one item is sold out. In both item cases the
        // product's productItems array is overwritten with just the sold-out items, which changes
        // the shared Product object.
        for (CuisineItem item : allCuisines) {
            if ((!item.product.isMultiUnitEnable) && item.product.isSKUHidden) {
                if (item.product.hasSoldOut) {
                    filteredItems.add(item);
                }
            } else if (item.product.isMultiUnitEnable) {
                List<ProductItem> origItems = Arrays.asList(item.product.productItems);
                List<ProductItem> finalItems = new ArrayList<>();
                finalItems.clear();
                if (origItems.size() != 0) {
                    for (ProductItem pI : origItems) {
                        if (pI.hasSoldOut) {
                            finalItems.add(pI);
                        }
                    }
                }
                // Example: a multi-unit product that is not itself sold out, with items A (sold
                // out) and B (in stock), is kept with productItems [A]. If neither item is sold
                // out, it is kept only when the product flag is set, and then with an empty array.
                if (finalItems.size() > 0 || item.product.hasSoldOut) {
                    filteredItems.add(item);
                }
                item.product.productItems = finalItems.toArray(new ProductItem[finalItems.size()]);
            } else {
                List<ProductItem> origItems = Arrays.asList(item.product.productItems);
                List<ProductItem> finalItems = new ArrayList<>();
                finalItems.clear();
                if (origItems.size() != 0) {
                    for (ProductItem pI : origItems) {
                        if (pI.hasSoldOut) {
                            finalItems.add(pI);
                        }
                    }
                }
                // Here the product-level hasSoldOut flag is ignored: a product with no sold-out
                // item is dropped even if the flag is set.
                if (finalItems.size() > 0) {
                    filteredItems.add(item);
                }
                item.product.productItems = finalItems.toArray(new ProductItem[finalItems.size()]);
            }
        }
    }

    /**
     * 沽清：收集未沽清的菜品和单品
     */
    private void collectInStock(List<CuisineItem> allCuisines) {
        // Mirror of collectSoldOut with each test negated. It keeps products and items that are
        // not yet sold out, and it likewise replaces productItems with the kept items.
        for (CuisineItem item : allCuisines) {
            if ((!item.product.isMultiUnitEnable) && item.product.isSKUHidden) {
                if (!item.product.hasSoldOut) {
                    filteredItems.add(item);
                }
            } else if (item.product.isMultiUnitEnable) {
                List<ProductItem> origItems = Arrays.asList(item.product.productItems);
                List<ProductItem> finalItems = new ArrayList<>();
                finalItems.clear();
                if (origItems.size() != 0) {
                    for (ProductItem pI : origItems) {
                        if (!pI.hasSoldOut) {
                            finalItems.add(pI);
                        }
                    }
                }
                // Example: a product flagged sold out, with items A (sold out) and B (in stock),
                // is kept with productItems [B]. If every item were sold out too, it would be
                // dropped.
                if (!item.product.hasSoldOut || finalItems.size() > 0) {
                    filteredItems.add(item);
                }
                item.product.productItems = finalItems.toArray(new ProductItem[finalItems.size()]);
            } else {
                List<ProductItem> origItems = Arrays.asList(item.product.productItems);
                List<ProductItem> finalItems = new ArrayList<>();
                finalItems.clear();
                if (origItems.size() != 0) {
                    for (ProductItem pI : origItems) {
                        if (!pI.hasSoldOut) {
                            finalItems.add(pI);
                        }
                    }
                }
                if (finalItems.size() > 0) {
                    filteredItems.add(item);
                }
                item.product.productItems = finalItems.toArray(new ProductItem[finalItems.size()]);
            }
        }
    }

    private void dismissCategoryPopup() {
        if (categoryPopup != null) {
            categoryPopup.clearSelection();
        }
    }

    private void dismissSkuPopup() {
        if (skuPopup != null) {
            skuPopup.clearSelection();
        }
    }

    @Override
    public void onClassificationSelected(int position, String classification) {
        // Choosing a category clears the SKU popup's selection, because the category filter
        // replaces any SKU filter rather than combining with it.
        dismissSkuPopup();
        filterByCategory(classification);
    }

    @Override
    public void showSku(SkuBean skuBean) {
        skuPopup.populateSkuList(skuBean);
    }

    @Override
    public void onCategoriesLoaded(LinkedHashMap<String, String> categories) {
        // Only the map values are shown, in the map's insertion order; the keys are not used here.
        ArrayList<String> toDisplay = new ArrayList<>(categories.values());
        categoryPopup.setItems(toDisplay);
    }

    @Override
    public void onProductsLoaded(List<Product> products) {
        if (products != null) {
            List<CuisineItem> list = new ArrayList<>();
            for (Product p : products) {
                list.add(new CuisineItem(p));
            }
            // A result that arrives while a load is still running is dropped, not queued, so the
            // list reflects the earlier result.
            if (loadTask == null || loadTask.getStatus() != AsyncTask.Status.RUNNING) {
                loadTask = new SoldOutLoadTask(list);
                loadTask.execute();
            }
        }
    }

    @Override
    public void onUpdateResult(boolean isSucceed, int soldOutState) {
        if (soldOutState == 0) {//如果是沽清，提示沽清成功或者失败
            if (isSucceed) {
                ToastUtils.showMessage(mContext, "菜品沽清成功");
            } else {
                ToastUtils.showMessage(mContext, "菜品沽清失败");
            }
        } else if (soldOutState == 1) {
            if (isSucceed) {
                ToastUtils.showMessage(mContext, "取消沽清成功");
            } else {
                ToastUtils.showMessage(mContext, "取消沽清失败");
            }
        }

        // The shown total goes back to zero. After a successful update the selection is dropped
        // and the list is loaded again.
        countTv.setText("合计: " + "0" + "件");//重置合计数量
        if (isSucceed) {
            // Dropping the selection makes a repeated checkout show the warning until the new
            // adapter reports a fresh selection.
            checkedItems = null;
            if (cuisineSoldOutPresenter != null) {
                cuisineSoldOutPresenter.loadAllCuisineList();
            }
        }
    }

    @Override
    public void onSelectionChanged(List<ProductItem> chooseList) {//选中项变化时更新合计并记录选中的单品
        // Counts product items in the current selection, not dishes.
        countTv.setText("合计: " + chooseList.size() + "件");
        checkedItems = chooseList;
    }

    @Override
    protected void findWidget() {
        super.findWidget();
        sortOutLayout = findViewById(R.id.cuisine_sort_out_ll);
        categoryLayout = findViewById(R.id.cuisine_sort_category_ll);
        skuLayout = findViewById(R.id.cuisine_sku_ll);
        searchIcon = findViewById(R.id.cuisine_search_iv);
        searchView = ((SearchView) findViewById(R.id.cuisine_search_container));
        searchView.setHint("请输入菜品名称/拼音首字母");
        listView = ((CanPullListView) findViewById(R.id.cuisine_sold_out_lv));
        emptyTv = ((TextView) findViewById(R.id.default_content_tv));
        checkoutBtn = (TextView) findViewById(R.id.choose_product_checkout_btn);
        countTv = ((TextView) findViewById(R.id.choose_product_count_tv));
        remarkBtn = findViewById(R.id.choose_product_remark_btn);
        shoppingCart = findViewById(R.id.choose_product_shopping_cart);
        costTv = ((MoneyTextView) findViewById(R.id.choose_product_cost_value_tv));
    }

    @Override
    protected String getPageId() {
        return "菜品沽清";
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        // Hides the shopping cart, cost and remark parts of the bottom bar and reuses the checkout
        // button as a confirm button.
        shoppingCart.setVisibility(View.GONE);
        costTv.setVisibility(View.GONE);
        remarkBtn.setVisibility(View.GONE);
        countTv.setVisibility(View.VISIBLE);
        checkoutBtn.setText("确定");
        countTv.setText("合计: " + "0" + "件");
        // 0 selects the sold-out mode and 1 the cancel mode; the default -1 matches neither title
        // and later yields an empty list.
        soldOutType = getIntent().getIntExtra("extra_key_sold_out_type", -1);
        if (soldOutType == 0) {
            mTitleTv.setText("菜品沽清");
            emptyTv.setText("暂无需要沽清的菜品");
        } else if (soldOutType == 1) {
            mTitleTv.setText("取消沽清");
            emptyTv.setText("暂无需要取消沽清的菜品");
        }
        // Popups are created before loading starts so that the category and SKU results have
        // popups to fill.
        initPopups();
        if (cuisineSoldOutPresenter != null) {
            cuisineSoldOutPresenter.loadAllCuisineList();
            cuisineSoldOutPresenter.queryAllCuisineCategory();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Selecting a header layout highlights it, and the popup's dismiss listener removes the
        // highlight.
        if (id == R.id.cuisine_sort_category_ll) {
            categoryLayout.setSelected(true);
            showCategoryPopup();
        } else if (id == R.id.cuisine_sku_ll) {
            skuLayout.setSelected(true);
            showSkuPopup();
        } else if (id == R.id.cuisine_search_iv) {
            // Opening search clears both popup selections and hides the sort bar; the keyword
            // filter then starts again from the whole mode-filtered list.
            dismissSkuPopup();
            dismissCategoryPopup();
            sortOutLayout.setVisibility(View.GONE);
            searchView.setVisibility(View.VISIBLE);
            searchView.setText("");
            searchView.requestFocus();

        } else if (id == R.id.choose_product_checkout_btn) {
            // The presenter receives the selected items together with the mode, so the same button
            // either marks or cancels sold-out state; the outcome comes back in onUpdateResult.
            if (checkedItems != null && checkedItems.size() > 0) {
                cuisineSoldOutPresenter.updateAllSoldOutList(checkedItems, soldOutType);
            } else {
                ToastUtils.showWarning(mContext, "你还没有选择单品");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext is set before initWidget because the toasts, the provider queries in the load
        // task and the keyboard helper all use it.
        mContext = this;
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_list_cuisine_sold_out, null);
        setContentView(rootView);
        // findWidget must run first because initWidget and setListener use the views it looks up.
        findWidget();
        initWidget();
        setListener();
    }

    @Override
    public void onDestroy() {
        // cancel(true) may interrupt the provider query. A cancelled AsyncTask does not run
        // onPostExecute, so refreshList is not reached after destruction.
        searchView.release();
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        super.onDestroy();
    }

    @Override
    protected void setListener() {
        super.setListener();
        ButtonTouchListener touchListener = new ButtonTouchListener();
        checkoutBtn.setOnClickListener(this);
        checkoutBtn.setOnTouchListener(touchListener);
        categoryLayout.setOnClickListener(this);
        skuLayout.setOnClickListener(this);
        searchIcon.setOnClickListener(this);
        searchView.setOnSearchViewClickListener(searchListener);
    }

    /**
     * Pairs a product with its SKU data. sku stays null when the product's SKU is hidden or the
     * provider returned no cursor, and such items never pass an SKU filter.
     */
    public static class CuisineItem {
        public SkuBean sku;
        public Product product;

        CuisineItem(Product p) {
            product = p;
        }
    }

    /**
     * 在后台为每个菜品查询规格，完成后刷新列表
     */
    private class SoldOutLoadTask extends AsyncTask<Void, Void, Void> {

        private List<CuisineItem> products;

        SoldOutLoadTask(List<CuisineItem> products) {
            this.products = products;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the main thread and queries the provider once for each product whose SKU is
            // not hidden. The cancel checks before and after each query stop the loop early once
            // onDestroy cancels the task.
            for (CuisineItem item : products) {
                if (isCancelled()) {
                    break;
                }
                if (item.product.isSKUHidden) {
                    continue;
                }
                // The URI is the package-specific SKU prefix followed by the product's SKU UUID.
                Uri uri = Uri.parse(ProviderContract.Sku.getUriPrefix(mContext.getPackageName()) + item.product.getSkuUUID());
                Cursor cursor = mContext.getContentResolver().query(uri, null, null, null, null);
                if (cursor != null) {
                    item.sku = SkuBean.newSkuBean(CursorParser.getSkuValues(cursor));
                    // The cursor is closed after parsing; a null cursor leaves sku null.
                    cursor.close();
                }
                if (isCancelled()) {
                    break;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Back on the main thread, refreshList applies the mode filter to the same CuisineItem
            // objects whose sku fields were filled above.
            refreshList(products);
        }
    }

}
