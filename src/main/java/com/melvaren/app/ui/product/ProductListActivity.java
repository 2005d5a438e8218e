/*
 * Shows the products of one type as a list that can be filtered by category, unit, SKU combination
 * or name, and edited by multi-select delete or by dragging rows within their category. onCreate
 * binds the presenters, and initWidget reads the type and asks the list presenter to load. The
 * presenter answers through onCategoriesLoaded, onUnitsLoaded, onSkuTypesLoaded and
 * onProductsLoaded, which fill the shared entry lists and maps and start background tasks for SKU
 * values and product details. The pendingSkuPopup and pendingSkuFilter flags, together with a
 * shared loading dialog, hold a user action until the matching task finishes. Deletes go through
 * the content provider in DeleteProductTask, and a blocked single delete can be forced through the
 * clear-data presenter.
 */
package com.melvaren.app.ui.product;

import com.melvaren.app.R;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.bean.SkuBean;
import com.melvaren.app.callback.accountbook.ClearDataView;
import com.melvaren.app.callback.ResultNotifyView;
import com.melvaren.app.callback.product.ProductListPresenterView;
import com.melvaren.app.presenter.IPresenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.presenter.accountbook.IClearDataPresenter;
import com.melvaren.app.presenter.product.IProductListPresenter;
import com.melvaren.app.ui.product.adapter.ProductListAdapter;
import com.melvaren.app.util.DensityUtils;
import com.melvaren.app.util.DialogUtils;
import com.melvaren.app.util.PhoneValidator;
import com.melvaren.app.util.PinyinUtil;
import com.melvaren.app.widget.ClassificationPopup;
import com.melvaren.app.widget.LoadingDialogs;
import com.melvaren.app.widget.SearchView;
import com.melvaren.app.widget.SkuSortPopup;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modcore.model.ProductItem;
import com.melvaren.lib.modcore.model.SKUValue;
import com.melvaren.lib.modservice.parser.CursorParser;
import com.melvaren.lib.modservice.provider.ProviderContract;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 产品列表
 */
public class ProductListActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, ClearDataView, ResultNotifyView, ProductListPresenterView {

    /**
     * Assigned in addPresenter and used only for the forced delete, whose outcome comes back in
     * onForceDeleteProductResult.
     */
    private IClearDataPresenter clearDataPresenter;
    /**
     * One dialog reference shared by deletes, the forced delete and the waits for SKU data;
     * callers either reuse it with show() or replace it with a new one.
     */
    private Dialog loadingDialog;

    /**
     * Assigned in addPresenter; initWidget calls it during onCreate, so it must be set before that
     * point.
     */
    private IProductListPresenter productListPresenter;

    /**
     * Intent key for the product type; when it is missing the type defaults to 1.
     */
    private static final String EXTRA_TYPE = "extra.productType";

    /**
     * 普通产品列表
     */
    private SwipeMenuListView productListView;

    //编辑模式下显示的拖拽列表
    private DragSortListView sortListView;

    /**
     * 下方编辑模式下的面板
     */
    private RelativeLayout bottomEditLayout;
    /**
     * Shows the number computed by updateSelectedCount from the adapter's current items.
     */
    private TextView selectedCountView;
    //全选/取消
    private TextView selectAllView;
    private TextView deleteView;

    //下方普通模式下的面板
    private RelativeLayout bottomAddLayout;

    /**
     * Null until the first onProductsLoaded. The same instance then backs both the swipe list and
     * the drag list, so selection and order match in both.
     */
    private ProductListAdapter adapter;

    //右滑展示的删除菜单
    private SwipeMenuCreator menuCreator;

    //编辑模式下是否可以点击全选
    private boolean selectAllNext = true;

    //用于显示当前类别下商品的种数
    private TextView countView;
    //排序栏的容器
    private View sortContainer;
    //分类排序
    private View categorySortView;
    //单位排序
    private View unitSortView;
    //规格组合排序
    private View skuSortView;
    //分类排序的弹出框
    private ClassificationPopup categoryPopup;
    //单位排序的弹出框
    private ClassificationPopup unitPopup;

    /**
     * Created on the first SKU tap and filled once from allSkuValues at that moment.
     */
    private SkuSortPopup skuPopup;

    //搜索栏
    private SearchView searchView;
    //搜索入口
    private View queryView;

    /**
     * Visible only when the last product load returned no products.
     */
    private TextView emptyView;

    //产品种类 2-菜品，其他为原料
    private int productType;
    //产品种类 名称
    private String productTypeName;

    /**
     * One entry per loaded product. It is cleared and refilled in place and never reassigned after
     * initWidget, so filteredEntries aliasing it sees each reload.
     */
    private List<ProductEntry> allEntries;

    /**
     * Product uuids marked in edit mode. They are kept across reloads so that onProductsLoaded can
     * re-mark matching entries.
     */
    private List<String> selectedUuids;

    //所有分类 uuid map title
    private LinkedHashMap<String, String> categoryTitles;

    /**
     * Category uuid mapped to its entries in load order. The LinkedHashMap keeps categories in the
     * order their first product arrived; on reload the lists are emptied but the keys stay.
     */
    private LinkedHashMap<String, List<ProductEntry>> groupedEntries;

    //当前分类下的所有单位
    private List<String> unitNames;

    //展示在列表里的所有sku values的集合
    private SkuBean allSkuValues;

    //当前选择的sku
    private SkuBean selectedSku;


    //当前分类下的商品
    private List<ProductEntry> filteredEntries;

    //记录当前分类
    private String selectedCategory = "全部";
    //记录当前单位
    private String selectedUnit = "全部";

    //搜索监听
    private SearchView.OnSearchListener searchListener = new SearchView.OnSearchListener() {

        @Override
        public void onClose() {
            // Closing the search brings back the sort bar and the last category, unit or SKU
            // result instead of the search hits.
            searchView.setVisibility(View.GONE);
            sortContainer.setVisibility(View.VISIBLE);

            // Falls back to every entry when no filter result exists yet.
            if (filteredEntries == null) {
                filteredEntries = allEntries;
            }
            adapter.setItems(filteredEntries);
        }

        @Override
        public void onSearch(String query) {
            // Search always runs over allEntries, ignoring any active category, unit or SKU
            // filter; an empty query shows everything.
            if (TextUtils.isEmpty(query)) {
                adapter.setItems(allEntries);
            } else {
                List<ProductEntry> list = filterByName(query);
                adapter.setItems(list);
            }
        }
    };

    /**
     * Created in onSkuTypesLoaded. allSkuValues is only filled by this task, so a non-empty
     * allSkuValues implies it exists when the SKU sort tap reads its status.
     */
    private SkuValuesLoadTask skuLoadTask;

    /**
     * Restarted on every product load; it fills entry.sku, which filterBySku depends on.
     */
    private ProductDetailLoadTask detailLoadTask;

    //标记sku数据加载完成了没
    private boolean pendingSkuPopup = false;

    //标记产品详情加载完成了没
    private boolean pendingSkuFilter = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PresenterBinder.createPresenters(this, IClearDataPresenter.class, IProductListPresenter.class);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_product);

        // findWidget must run before initWidget, which writes to searchView, emptyView and the
        // bottom panels.
        findWidget();

        initWidget();

        setListener();
    }

    /**
     * Routes each bound presenter to its field by interface. Because of the else-if, a presenter
     * implementing both interfaces would land only in clearDataPresenter.
     */
    @Override
    public void addPresenter(IPresenter presenter) {
        super.addPresenter(presenter);
        if (presenter instanceof IClearDataPresenter) {
            clearDataPresenter = (IClearDataPresenter) presenter;
        } else if (presenter instanceof IProductListPresenter) {
            productListPresenter = (IProductListPresenter) presenter;
        }
    }

    @Override
    protected void findWidget() {
        super.findWidget();
        //产品列表
        productListView = (SwipeMenuListView) findViewById(R.id.product_list_lv);

        //排序
        sortListView = (DragSortListView) findViewById(R.id.product_sort_list_lv);

        //编辑模式下底部布局
        bottomEditLayout = (RelativeLayout) findViewById(R.id.bottom_edit_rl);

        selectedCountView = (TextView) findViewById(R.id.bottom_select_count_tv);
        selectAllView = (TextView) findViewById(R.id.bottom_select_all_tv);
        deleteView = (TextView) findViewById(R.id.bottom_delete_tv);

        //常规模式下底部布局
        bottomAddLayout = (RelativeLayout) findViewById(R.id.bottom_add_rl);

        //种数用于显示当前分类下的总量
        countView = (TextView) findViewById(R.id.bottom_product_count_tv);

        //排序条件容器
        sortContainer = findViewById(R.id.product_list_sort_container);
        //分类排序
        categorySortView = findViewById(R.id.product_list_sort_category_ll);
        //单位排序
        unitSortView = findViewById(R.id.product_list_sort_unit_ll);
        skuSortView = findViewById(R.id.product_list_sort_sku_ll);
        //搜索栏
        searchView = (SearchView) findViewById(R.id.product_list_search_container);
        //搜索按钮
        queryView = findViewById(R.id.product_list_query_iv);

        emptyView = (TextView) findViewById(R.id.default_product_tv);
    }

    @Override
    protected String getPageId() {
        return "ProductListActivity";
    }

    @Override
    protected void initWidget() {
        super.initWidget();

        // A missing extra gives type 1, which onProductsLoaded also uses to hide prices.
        productType = getIntent().getIntExtra(EXTRA_TYPE, 1);

        //初始化标题栏
        if (productType == 2) {
            mTitleTv.setText(R.string.cuisine_product);
            productTypeName = "菜品";
        } else {
            mTitleTv.setText(R.string.general_product);
            productTypeName = "原料";
        }

        // productTypeName must be set first, since the hint and the empty text are built from it.
        searchView.setHint("请输入" + productTypeName + "名称/拼音首字母");
        emptyView.setText("暂无" + productTypeName);

        // The lists are created only if absent and then cleared, so a repeated initWidget keeps
        // the same list objects that other fields may alias.
        if (allEntries == null) {
            allEntries = new ArrayList<>();
        }
        if (selectedUuids == null) {
            selectedUuids = new ArrayList<>();
        }
        if (groupedEntries == null) {
            groupedEntries = new LinkedHashMap<>();
        }
        allEntries.clear();
        selectedUuids.clear();
        groupedEntries.clear();

        //隐藏下方普通模式下的面板
        bottomAddLayout.setVisibility(View.GONE);

        //默认显示种类
        countView.setVisibility(View.VISIBLE);

        // Starts empty and is filled in the background by SkuValuesLoadTask once the presenter
        // reports SKU types; the load request below starts that chain.
        allSkuValues = new SkuBean();

        //加载数据
        productListPresenter.loadProductListInfo(productType);

    }

    @Override
    protected void setListener() {
        // Both lists send item clicks to the same onItemClick, which tells the modes apart by
        // checkbox visibility.
        super.setListener();

        //产品列表item点击事件
        productListView.setOnItemClickListener(this);

        //拖拽列表item点击事件
        sortListView.setOnItemClickListener(this);

        //全选监听
        selectAllView.setOnClickListener(this);

        //删除监听
        deleteView.setOnClickListener(this);

        //分类排序监听
        categorySortView.setOnClickListener(this);
        unitSortView.setOnClickListener(this);
        skuSortView.setOnClickListener(this);

        queryView.setOnClickListener(this);

        // The search view reports typing and closing through searchListener.
        searchView.setOnSearchViewClickListener(searchListener);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the view id; each branch handles one bottom or sort-bar control.
        int vID = v.getId();
        if (vID == R.id.bottom_delete_tv) {
            //"正在执行删除"
            List<ProductEntry> selectedEntries = new ArrayList<>();
            // Only the adapter's current items are checked, so entries hidden by a filter are
            // never deleted even if they were selected earlier.
            for (ProductEntry entry : adapter.getAllItems()) {
                if (entry.selected) {
                    selectedEntries.add(entry);
                }
            }

            if (selectedEntries.isEmpty()) {
                //"请先选择产品"
                ToastUtils.showToast(mContext, "请先选择" + productTypeName + ",再进行删除");
            } else {
                // The old dialog is dismissed before the reference is replaced, so no earlier
                // dialog stays on screen unreferenced.
                DialogUtils.dismissDialog(loadingDialog);
                //"正在删除"
                loadingDialog = LoadingDialogs.createDialog(this, "正在删除");

                // The entries go in through the constructor; execute() is called without params
                // and doInBackground reads the field.
                deleteTask = new DeleteProductTask(selectedEntries.toArray(new ProductEntry[selectedEntries.size()]));
                deleteTask.execute();
            }
        } else if (vID == R.id.bottom_select_all_tv) {
            // selectAllNext alternates each tap: true selects all and flips to false, and the next
            // tap clears all.
            if (selectAllNext) {
                setAllSelected(true);
                selectAllNext = false;
            } else {
                setAllSelected(false);
                selectAllNext = true;
            }
        } else if (vID == R.id.product_list_sort_category_ll) {
            // The highlight set here is cleared by the popup's dismiss listener.
            categorySortView.setSelected(true);

            showCategoryPopup();
        } else if (vID == R.id.product_list_sort_unit_ll) {
            unitSortView.setSelected(true);

            showUnitPopup();
        } else if (vID == R.id.product_list_sort_sku_ll) {
            //规格排序 如果sku的数据没有的话 弹出提示 去初始化
            if (SkuBean.isEmpty(allSkuValues)) {
                ToastUtils.showToastRes(this, R.string.tip_no_sku);
            } else {
                skuSortView.setSelected(true);
                //展示弹出框
                if (skuLoadTask.getStatus() == AsyncTask.Status.RUNNING) {
                    // SKU values are still loading, so the request is parked;
                    // SkuValuesLoadTask.onPostExecute dismisses this dialog and opens the popup.
                    pendingSkuPopup = true;
                    //显示dialog
                    if (loadingDialog == null) {
                        loadingDialog = LoadingDialogs.createDialog(this);
                    } else {
                        loadingDialog.show();
                    }
                } else {
                    showSkuPopup();
                }
            }
        } else if (vID == R.id.product_list_query_iv) {
            // Opening search hides the sort bar and shows every entry until a query is typed.
            searchView.setVisibility(View.VISIBLE);
            sortContainer.setVisibility(View.GONE);

            adapter.setItems(allEntries);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Non-entry items returned by the adapter are ignored.
        Object itemObject = adapter.getItem(position);
        if (itemObject instanceof ProductEntry) {
            ProductEntry selectedEntry = (ProductEntry) itemObject;
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.product_select_cb);

            // Checkbox visibility on the clicked row, not isNormalMode, decides between toggling
            // selection and opening the editor.
            int checkVisibility = checkBox.getVisibility();
            if (checkVisibility == View.VISIBLE) {
                //判断当前选中状态
                selectedEntry.selected = !selectedEntry.selected;

                // The flag is copied to every adapter item with the same uuid, so a product listed
                // more than once stays consistent.
                List<ProductEntry> entries = adapter.getAllItems();
                for (ProductEntry entry : entries) {
                    if (entry.product.getUuid().equals(selectedEntry.product.getUuid())) {
                        entry.selected = selectedEntry.selected;
                    }
                }

                // selectedUuids mirrors the toggle so the selection can be restored after a
                // reload.
                if (selectedEntry.selected) {
                    selectedUuids.add(selectedEntry.product.getUuid());
                } else {
                    selectedUuids.remove(selectedEntry.product.getUuid());
                }

                //刷新列表
                adapter.notifyDataSetChanged();
                //计算选中总数
                updateSelectedCount();
            } else {
                //商品详情
                ProductEditActivity.start(this, selectedEntry.product.uuid, productType);
            }
        }
    }

    /**
     * 产品实体
     */
    public static class ProductEntry {
        /**
         * The Product object is shared; ProductDetailLoadTask later writes productItems onto it
         * from a background thread.
         */
        public Product product;
        //对应的商品规格
        public SkuBean sku;
        //是否被选中
        public boolean selected;

        //缓存的名称拼音
        private String cachedName = null;

        public ProductEntry(Product product, boolean selected) {
            this.product = product;
            this.selected = selected;
        }

        /**
         * Computes the pinyin once and caches it. A null result is not cached and is recomputed on
         * each call, and a later name change is not reflected.
         */
        private String getPinyinName() {
            if (cachedName == null) {
                cachedName = PinyinUtil.getPinyin(product.getName());
            }
            return cachedName;
        }
    }

    //初始化菜单
    private void initSwipeMenu() {
        // A new creator and click listener are built on each product load. Item id 0 links the
        // delete button to case 0 below.
        menuCreator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(mContext);
                // set item background
                deleteItem.setBackground(R.color.primary);
                // set item width
                deleteItem.setWidth(DensityUtils.dpToPx(mContext, 70.0F));
                //"删除"
                deleteItem.setTitle("删除");
                deleteItem.setTitleColor(Color.WHITE);
                deleteItem.setTitleSize(18);
                // Must match case 0 in the click listener, or swipe deletes do nothing.
                deleteItem.setId(0);

                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        productListView.setMenuCreator(menuCreator);

        productListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (menu.getMenuItem(index).getId()) {
                    case 0:
                        Object itemObject = adapter.getItem(position);
                        if (itemObject instanceof ProductEntry) {
                            // A swipe delete always passes one entry and shows no loading dialog,
                            // so a blocked result leads to the forced-delete prompt.
                            ProductEntry entry = (ProductEntry) itemObject;
                            //执行删除
                            deleteTask = new DeleteProductTask(entry);
                            // Closes the open swipe menu and returns true so the list treats the
                            // click as handled.
                            deleteTask.execute();

                            //关闭所有可能存在的item menu
                            productListView.smoothCloseMenu();
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
    }

    //计算选中的种数
    private void updateSelectedCount() {
        // Counts flags on the adapter's items rather than selectedUuids; for example, 3 checked
        // rows out of 5 visible give "已选中3种".
        int selectedCount = 0;
        List<ProductEntry> entries = adapter.getAllItems();
        for (ProductEntry entry : entries) {
            selectedCount = entry.selected ? selectedCount + 1 : selectedCount;
        }

        //"已选中"+"种"
        selectedCountView.setText("已选中" + selectedCount + "种");
    }

    /**
     * Holds only the latest delete. A new delete replaces it, onDestroy cancels only this one, and
     * onProductsLoaded skips the detail load while it runs.
     */
    private DeleteProductTask deleteTask;

    /**
     * 删除产品
     */
    private class DeleteProductTask extends AsyncTask<ProductEntry, Void, ProductEntry> {
        //待删除的实体 如果有大于一项，暂不支持强制删除，只提示
        private ProductEntry[] entries;
        //实际已删除的产品集合
        private List<String> deletedUuids;

        /**
         * The entries given here are the only input; a delete with more than one entry can only
         * report a blocked product, not force it.
         */
        public DeleteProductTask(ProductEntry... entries) {
            this.entries = entries;
            deletedUuids = new ArrayList<>();
        }

        @Override
        protected ProductEntry doInBackground(ProductEntry... params) {
            // When several entries are blocked, only the last one is returned and reported.
            ProductEntry blockedEntry = null;
            for (ProductEntry entry : entries) {
                // Checked between deletes; a cancelled AsyncTask skips onPostExecute, so no toast
                // or dialog follows.
                if (isCancelled()) {
                    return null;
                }
                ContentResolver resolver = getContentResolver();
                Uri deleteUri;

                // Type 2 deletes through the cuisine URI and every other type through the product
                // URI, with the uuid appended as the last path segment.
                if (productType == 2) {
                    deleteUri = Uri.withAppendedPath(ProviderContract.ProductUriProvider.getCuisineUri(getPackageName()), entry.product.getUuid());
                } else {
                    deleteUri = Uri.withAppendedPath(ProviderContract.ProductUriProvider.getProductUri(getPackageName()), entry.product.getUuid());
                }

                int deletedNumber = resolver.delete(deleteUri, null, null);
                // Only the result -1003 marks an entry as blocked; any other count, including 0,
                // is recorded as deleted.
                if (deletedNumber != -1003) {
                    deletedUuids.add(entry.product.getUuid());
                } else {
                    //不能删除
                    blockedEntry = entry;
                }
            }

            return blockedEntry;
        }

        @Override
        protected void onPostExecute(ProductEntry entry) {

            // Deleted uuids are dropped from the selection so a later reload does not re-mark
            // them.
            for (String uuid : deletedUuids) {
                selectedUuids.remove(uuid);
            }

            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            // Example: deleting three products where the second is blocked removes the other two
            // and only shows the blocked message. A single blocked product instead offers the
            // forced delete.
            if (entry != null) {
                if (entries.length > 1) {
                    //提示多个不能删除
                    showDeleteBlocked(entry);
                } else {
                    //强制删除
                    confirmForceDelete(entry);
                }
            } else {
                ToastUtils.showToast(ProductListActivity.this, "删除成功");
            }
        }
    }

    @Override
    public void onDestroy() {

        // The search view is released before the tasks are cancelled and the dialog is dismissed.
        searchView.release();

        // cancel(false) does not interrupt; the loops notice it through isCancelled at their next
        // check.
        if (skuLoadTask != null && skuLoadTask.getStatus() == AsyncTask.Status.RUNNING) {
            skuLoadTask.cancel(false);
        }

        if (detailLoadTask != null && detailLoadTask.getStatus() == AsyncTask.Status.RUNNING) {
            detailLoadTask.cancel(false);
        }

        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        if (deleteTask != null && deleteTask.getStatus() == AsyncTask.Status.RUNNING) {
            deleteTask.cancel(false);
        }

        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_product_list, menu);
        return super.onCreateOptionsMenu(menu);
    }

    //菜单 true-普通模式；false-编辑模式
    private boolean isNormalMode = true;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int mItemID = item.getItemId();
        // The edit item toggles between modes; the add item opens an empty editor.
        if (mItemID == R.id.menu_product_list_edit) {
            //编辑模式
            bottomAddLayout.setVisibility(View.GONE);

            // isNormalMode starts true. Tapping enters edit mode with the drag list, and
            // tapping again returns to the swipe list.
            if (isNormalMode) {
                // The menu title switches to cancel while editing and back to edit afterwards.
                item.setTitle(getString(R.string.cancel));
                isNormalMode = false;

                // Both lists share the adapter, so the mode flag also applies to the drag list
                // that replaces the swipe list.
                adapter.setEditMode(true);
                //列表切换成拖拽列表
                productListView.setVisibility(View.GONE);
                sortListView.setVisibility(View.VISIBLE);

                bottomEditLayout.setVisibility(View.VISIBLE);
                countView.setVisibility(View.GONE);
                sortContainer.setVisibility(View.GONE);
                // Search and the sort bar are hidden while editing; leaving edit mode restores the
                // sort bar and the count but not the search view.
                searchView.setVisibility(View.GONE);

            } else {
                //不可排序的列表
                item.setTitle(getString(R.string.edit));
                isNormalMode = true;

                adapter.setEditMode(false);
                //列表切换成不可排序类型
                sortListView.setVisibility(View.GONE);
                productListView.setVisibility(View.VISIBLE);

                countView.setVisibility(View.VISIBLE);
                bottomEditLayout.setVisibility(View.GONE);
                sortContainer.setVisibility(View.VISIBLE);
            }
            //重置
            for (ProductEntry entry : adapter.getAllItems()) {
                // Runs on both directions of the toggle, so no selection survives a mode switch
                // and the select-all button starts over.
                entry.selected = false;
            }
            selectedUuids.clear();
            selectAllNext = true;
            selectAllView.setText("全选");

            adapter.notifyDataSetChanged();

            updateSelectedCount();

            return true;
        } else if (mItemID == R.id.menu_product_list_add) {
            // A null uuid opens the editor for a new product of the current type.
            ProductEditActivity.start(mContext, null, productType);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * 拖拽监听
     */
    private DragSortListView.DropListener dragListener = new DragSortListView.DropListener() {
        // Reorders only inside the shared adapter; nothing here writes the new order to storage.
        @Override
        public void drop(int from, int to) {
            adapter.moveItem(from, to, false);
        }
    };

    /**
     * 拖拽的控制器
     */
    private class ProductDragController extends DragSortController {
        private DragSortListView listView;
        private ProductListAdapter listAdapter;
        //要拖拽的position
        private int position;
        //item的高度
        private int itemHeight = -1;

        /**
         * Constructor
         *
         * @param dslv 相应DragSortListView
         * @param als  产品列表适配器
         */
        public ProductDragController(DragSortListView dslv, ProductListAdapter als) {
            // Drags start from the row's drag handle view, and removal is disabled so a drag can
            // only reorder.
            super(dslv, R.id.type_handle_drag_iv, 0, 0);
            this.setRemoveEnabled(false);
            listView = dslv;
            listAdapter = als;
        }

        @Override
        public View onCreateFloatView(int pos) {
            // Remembers the dragged position so onDragFloatView can look up its category's range;
            // the float view is a fresh row view from the adapter.
            position = pos;
            return listAdapter.getView(pos, null, listView);
        }

        /**
         * The float view is built fresh for each drag, so there is nothing to release.
         */
        @Override
        public void onDestroyFloatView(View floatView) {
        }

        /**
         * 控制 float view 的拖拽范围 不能越过分类
         *
         * @param floatView 当前的float view
         * @param floatPoint 当前的坐标
         * @param touchPoint 手指按下的位置
         */
        @Override
        public void onDragFloatView(View floatView, Point floatPoint, Point touchPoint) {
            // Clamps the float view's y so it stays inside its category. The code treats range[0]
            // as the row above the draggable span and range[1] as the row below it. getChildAt
            // takes an index relative to the first visible row and returns null for off-screen
            // rows, so each limit applies only while its bounding row is on screen.
            int firstVisible = listView.getFirstVisiblePosition();

            //分割线高度
            int dividerHeight = listView.getDividerHeight();

            //记录第一个可拖拽item的高度
            if (itemHeight == -1) {
                itemHeight = floatView.getHeight();
            }

            int[] range = adapter.getCategoryRange(position);

            //顶部第一个元素
            View firstView = listView.getChildAt(range[0] - firstVisible);
            //底部最后元素
            View lastView = listView.getChildAt(range[1] - firstVisible);

            int topLimit;
            int bottomLimit;

            if (firstView != null) {
                // Example: a top row bottom of 300 and a divider of 2 keep y at 302 or more.
                topLimit = firstView.getBottom() + dividerHeight;
                if (floatPoint.y < topLimit) {
                    floatPoint.y = topLimit;
                }
            }

            if (lastView != null) {
                // Example: a bottom row top of 800, divider 2 and float height 100 keep y at 698
                // or less, so the float's bottom stays above that row.
                bottomLimit = lastView.getTop() - dividerHeight - floatView.getHeight();
                if (floatPoint.y > bottomLimit) {
                    floatPoint.y = bottomLimit;
                }
            }

        }
    }

    /**
     * 产品因有库存记录不能删除时的提示
     */
    public void showDeleteBlocked(ProductEntry entry) {
        // Plain message dialog naming the product in quotes, with no option to force the delete.
        String name = entry.product.getName();
        //name+"有库存记录，不能删除"
        DialogUtils.showMessage(mContext, "", "\"" + name + "\" 有库存记录,不能删除");
    }

    /**
     * On confirm, a loading dialog appears and the presenter runs the forced delete;
     * onForceDeleteProductResult closes the dialog. Passing null as the second listener means
     * declining does nothing.
     */
    public void confirmForceDelete(final ProductEntry entry) {
        String name = entry.product.getName();
        final String uuid = entry.product.uuid;
        //"有库存记录 是否强制删除？\n库存将盘点为0"
        DialogUtils.showCustomDialog(mContext, "温馨提示", name + " 有库存记录，是否强制删除？\n库存将盘点为0。", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //强制删除
                loadingDialog = LoadingDialogs.createDialog(mContext, "正在强制删除");
                clearDataPresenter.forceDeleteProduct(uuid);
            }
        }, null);
    }

    /**
     * No clear-all action starts from this screen, so there is nothing to handle here.
     */
    @Override
    public void onClearDataResult(boolean result) {

    }

    @Override
    public void onForceDeleteProductResult(boolean result) {
        // The dialog closes on both outcomes, but only success shows a toast.
        DialogUtils.dismissDialog(loadingDialog);
        if (result) {
            ToastUtils.showToast(mContext, "强制删除成功");
        }
    }

    private SkuSortPopup.OnSkuConfirmListener confirmListener = new SkuSortPopup.OnSkuConfirmListener() {
        // If details are still loading, the chosen SKU waits in selectedSku and
        // ProductDetailLoadTask.onPostExecute applies it; otherwise it is applied at once.
        @Override
        public void onSkuConfirmed(SkuBean sku) {
            selectedSku = sku;
            if (detailLoadTask != null && detailLoadTask.getStatus() == AsyncTask.Status.RUNNING) {
                if (loadingDialog == null) {
                    loadingDialog = LoadingDialogs.createDialog(ProductListActivity.this);
                } else {
                    loadingDialog.show();
                }
                // Set only after the dialog exists, because the detail task's onPostExecute
                // dismisses it.
                pendingSkuFilter = true;
            } else {
                filterBySkuAndRefresh(selectedSku);
            }
        }
    };

    /**
     * Filters over allEntries, ignoring category and unit; entries whose sku is still null never
     * match.
     */
    private List<ProductEntry> filterBySku(SkuBean optionSku) {
        List<ProductEntry> entries = new ArrayList<>();
        for (ProductEntry entry : allEntries) {
            SkuBean sku = entry.sku;
            // An entry matches when its SKU contains at least one of the chosen combinations.
            if (sku != null && sku.containAtLeastOneCombo(optionSku)) {
                entries.add(entry);
            }
        }

        return entries;
    }


    //通过产品名name 或者拼音 查询
    private List<ProductEntry> filterByName(String query) {

        // Both branches scan every entry with a case-sensitive substring match.
        List<ProductEntry> resultEntries = new ArrayList<>();

        // A query that PhoneValidator.isLetters accepts is matched against each entry's cached
        // pinyin; any other query, for example one mixing letters and digits, is matched against
        // the product name.
        if (PhoneValidator.isLetters(query)) {
            for (ProductEntry entry : allEntries) {
                String pinyinName = entry.getPinyinName();
                if (!TextUtils.isEmpty(pinyinName) && pinyinName.contains(query)) {
                    resultEntries.add(entry);
                }
            }
        } else {
            for (ProductEntry entry : allEntries) {
                String name = entry.product.getName();
                if (!TextUtils.isEmpty(name) && name.contains(query)) {
                    resultEntries.add(entry);
                }
            }
        }

        return resultEntries;
    }

    //返回分类和单位过滤之后的结果 针对初始化和筛选条件发生变化时
    private List<ProductEntry> filterByCategoryAndUnit(String category, String unit) {

        // When category is "全部" the result is allEntries itself, not a copy. Any other category
        // needs categoryTitles to be loaded.
        List<ProductEntry> categoryEntries;
        if ("全部".equals(category)) {
            categoryEntries = allEntries;
        } else {
            categoryEntries = new ArrayList<>();

            for (ProductEntry entry : allEntries) {
                String categoryUuid = entry.product.getCategoryUUID();
                String categoryTitle = categoryTitles.get(categoryUuid);
                // Matching is by title, so two category uuids with the same title are both
                // included.
                if (!TextUtils.isEmpty(categoryTitle) && categoryTitle.equals(category)) {
                    categoryEntries.add(entry);
                }
            }
        }

        // The unit filter then narrows whatever the category step returned.
        if (!"全部".equals(unit)) {
            List<ProductEntry> list = new ArrayList<>();
            for (ProductEntry entry : categoryEntries) {
                String entryUnit = entry.product.getUnit();
                if (!TextUtils.isEmpty(entryUnit) && entryUnit.equals(unit)) {
                    list.add(entry);
                }
            }
            categoryEntries = list;
        }

        return categoryEntries;
    }

    /**
     * @param message 导入结果描述
     */
    @Override
    public void showResult(boolean isSuccess, String message) {
        // Dismisses the shared dialog and shows the message, prefixed on failure.
        DialogUtils.dismissDialog(loadingDialog);
        if (isSuccess) {
            ToastUtils.showToast(mContext, message);
        } else {
            ToastUtils.showToast(mContext, "导入失败 : " + message);
        }
    }

    @Override
    public void onCategoriesLoaded(LinkedHashMap<String, String> categories) {
        // Titles may arrive before or after the products; either this call or adapter creation
        // hands them to the adapter.
        categoryTitles = categories;
        if (adapter != null) {
            adapter.setCategoryTitles(categoryTitles);
        }
    }

    @Override
    public void onProductsLoaded(List<Product> products) {
        // allEntries is emptied in place, so anything that aliases it sees only the new products.
        if (allEntries.size() != 0) {
            allEntries.clear();
        }

        // Lists are emptied but the keys stay, so a category with no products left keeps an empty
        // list in the map.
        if (groupedEntries.size() != 0) {
            for (String key : groupedEntries.keySet()) {
                List<ProductEntry> entries = groupedEntries.get(key);
                entries.clear();
            }
        }

        // The empty hint depends only on the raw product count, not on the active filters.
        if (products.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }

        for (Product product : products) {
            ProductEntry entry = new ProductEntry(product, false);
            allEntries.add(entry);
            //封装成map
            String categoryUuid = entry.product.getCategoryUUID();
            // A missing category uuid gets a new list before the entry is added.
            if (!groupedEntries.containsKey(categoryUuid)) {
                groupedEntries.put(categoryUuid, new ArrayList<ProductEntry>());
                groupedEntries.get(categoryUuid).add(entry);
            } else {
                groupedEntries.get(categoryUuid).add(entry);
            }
        }

        // Keeps the current mode on reload; the first load always starts in normal mode.
        boolean editMode = false;

        if (adapter != null) {
            editMode = adapter.isEditMode();

            // Re-applies the active filters to the new entries. filterAll may set
            // pendingSkuFilter, because fresh entries have no SKU data until the detail task runs
            // again.
            List<ProductEntry> entries = filterAll(selectedUnit, selectedCategory, selectedSku);
            filteredEntries = entries;

            adapter.setItems(entries);

            adapter.setDisplayGroups(groupedEntries);

            // Rows whose uuid is still in selectedUuids are marked again, so edit-mode selections
            // survive a reload.
            if (editMode) {
                List<ProductEntry> allEntries = adapter.getAllItems();
                for (ProductEntry entry : allEntries) {
                    if (selectedUuids.contains(entry.product.getUuid())) {
                        entry.selected = true;
                    }
                }
                updateSelectedCount();
            }
            adapter.notifyDataSetChanged();
        } else {
            // First load: one adapter is built from the grouped entries and set on both lists, and
            // the drag controller is attached to the drag list.
            adapter = new ProductListAdapter(this, groupedEntries);
            adapter.setShelfOnListener(new ProductListAdapter.ShelfOnListener() {
                @Override
                public void onShelfOn(String uuid) {
                    // The shelf-on callback opens ProductShelfOnActivity with the product uuid
                    // under "extra.productId".
                    startActivity(new Intent(mContext, ProductShelfOnActivity.class).putExtra("extra.productId", uuid));
                }
            });
            adapter.setItems(allEntries);
            if (categoryTitles != null) {
                adapter.setCategoryTitles(categoryTitles);
            }
            // The controller serves as both float view manager and touch listener, so drags start
            // from its handle.
            ProductDragController controller = new ProductDragController(sortListView, adapter);
            sortListView.setFloatViewManager(controller);
            sortListView.setOnTouchListener(controller);
            sortListView.setDropListener(dragListener);

            productListView.setAdapter(adapter);
            sortListView.setAdapter(adapter);
        }

        // Applied on both paths; it stays false on the first load.
        adapter.setEditMode(editMode);

        // Type 1 hides prices and every other type shows them.
        if (productType == 1) {
            adapter.setHidePrice(true);
        } else {
            adapter.setHidePrice(false);
        }

        // The swipe menu is rebuilt on each load and set on the swipe list again.
        initSwipeMenu();
        productListView.setMenuCreator(menuCreator);

        // The count shows what the adapter lists, so a reload under a filter reports the filtered
        // size.
        List<ProductEntry> currentItems = adapter.getAllItems();
        //默认种数
        showCount(currentItems.size());

        // Until a filter has been chosen, closing search falls back to every entry.
        if (filteredEntries == null) {
            filteredEntries = allEntries;
        }

        //开启详情的异步加载，删除进行中时不加载
        if (deleteTask == null || deleteTask.getStatus() != AsyncTask.Status.RUNNING) {
            // A running detail load is cancelled with interruption and replaced. It gets a
            // snapshot of allEntries so a later clear on reload cannot disturb its loop.
            if (detailLoadTask != null && detailLoadTask.getStatus() == AsyncTask.Status.RUNNING) {
                detailLoadTask.cancel(true);
            }
            List<ProductEntry> entries = new ArrayList<>();
            entries.addAll(allEntries);
            detailLoadTask = new ProductDetailLoadTask(entries);
            detailLoadTask.execute();
        }
    }

    @Override
    public void onSkuTypesLoaded(Map<String, String> skuTypes) {
        // Each call starts a new task and replaces the stored reference.
        skuLoadTask = new SkuValuesLoadTask(skuTypes);
        skuLoadTask.execute();
    }

    @Override
    public void onUnitsLoaded(List<String> unitNames) {
        // The unit popup copies this list only when it is first created, so a later update does
        // not reach an existing popup.
        this.unitNames = unitNames;
    }

    //加载sku数据,在初始化时
    private class SkuValuesLoadTask extends AsyncTask<Void, Void, Void> {

        /**
         * Kept to reach the content resolver and package name from the background thread.
         */
        private Activity activity;
        private Map<String, String> skuTypes;

        public SkuValuesLoadTask(Map<String, String> skuTypes) {
            this.skuTypes = skuTypes;
            activity = ProductListActivity.this;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Makes one provider query per SKU type, built by appending the type uuid to the SKU
            // value URI, and stops early if cancelled.
            for (String skuTypeUUID : skuTypes.keySet()) {
                if (isCancelled()) {
                    break;
                }

                ContentResolver resolver = activity.getContentResolver();
                String url = ProviderContract.SkuUriProvider.getSkuValueUri(activity.getPackageName()) + skuTypeUUID;
                Cursor cursor = resolver.query(Uri.parse(url), null, null, null, null);
                if (cursor != null) {
                    List<SKUValue> skuValues = CursorParser.parseSkuValues(cursor);
                    for (SKUValue skuValue : skuValues) {
                        // Each value is tagged with its type uuid and type name so the popup can
                        // group values by type.
                        skuValue.setSkuTypeUUID(skuTypeUUID);
                        skuValue.setSkuType(skuTypes.get(skuTypeUUID));
                    }

                    // Writes to the shared allSkuValues from the background thread; the SKU tap
                    // treats a non-empty result as ready.
                    allSkuValues.put(skuTypeUUID, skuValues);

                    cursor.close();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs only if the user tapped SKU sort during the load. The flag is set together with
            // the dialog, so the dialog exists here.
            if (pendingSkuPopup) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }

                showSkuPopup();

                pendingSkuPopup = false;
            }
        }
    }

    //加载商品详情
    private class ProductDetailLoadTask extends AsyncTask<Void, Void, Void> {

        private Activity activity = ProductListActivity.this;

        private List<ProductEntry> entries;

        /**
         * Receives a snapshot, so entries removed by a reload still get their fields written but
         * are no longer shown.
         */
        public ProductDetailLoadTask(List<ProductEntry> entries) {
            this.entries = entries;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // For each entry, loads its SKU by its SKU uuid and its items by its product uuid.
            for (ProductEntry entry : entries) {
                if (isCancelled()) {
                    break;
                }

                // Products with hidden SKUs are skipped, so their sku stays null and SKU filtering
                // never includes them.
                if (entry.product.isSKUHidden) {
                    continue;
                }

                //加载sku
                ContentResolver resolver = activity.getContentResolver();

                Cursor cursor = resolver.query(Uri.parse(ProviderContract.SkuUriProvider.getSkuUri(activity.getPackageName()) + entry.product.getSkuUUID()), null, null, null, null);

                if (cursor != null) {
                    entry.sku = SkuBean.newSkuBean(CursorParser.parseSkuValues(cursor));
                    cursor.close();
                }

                //加载商品详情
                cursor = resolver.query(Uri.parse(ProviderContract.ProductUriProvider.getProductItemUri(activity.getPackageName()) + entry.product.uuid), null, null, null, null);

                if (cursor != null) {
                    List<ProductItem> productItems = CursorParser.parseProductItems(cursor);

                    // The parsed items are stored on the shared Product as an array.
                    entry.product.productItems = productItems.toArray(new ProductItem[productItems.size()]);
                    cursor.close();
                }

                // A second check right after the queries stops the loop before another entry
                // starts.
                if (isCancelled()) {
                    break;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Refreshes the rows so the loaded SKU and item details appear.
            adapter.notifyDataSetChanged();

            //如果当前正在筛选，那么装备成功之后提示筛选好了
            if (pendingSkuFilter) {
                //隐藏加载框，展示结果
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }

                filterBySkuAndRefresh(selectedSku);

                pendingSkuFilter = false;
            }
        }
    }

    /**
     * SKU filtering and category/unit filtering exclude each other: this resets both to "全部" and
     * clears their popups, and the category and unit handlers clear the SKU popup in turn.
     */
    private void filterBySkuAndRefresh(SkuBean sku) {
        selectedCategory = "全部";
        selectedUnit = "全部";

        if (categoryPopup != null) {
            categoryPopup.clearSelection();
        }

        if (unitPopup != null) {
            unitPopup.clearSelection();
        }

        // An empty SKU choice shows all entries; otherwise only entries with a matching
        // combination. For example, 4 matches out of 10 gives a count of 4.
        if (SkuBean.isEmpty(sku)) {
            filteredEntries = allEntries;
            adapter.setItems(allEntries);

            showCount(allEntries.size());
        } else {
            //筛选数据
            filteredEntries = filterBySku(sku);
            adapter.setItems(filteredEntries);

            showCount(filteredEntries.size());
        }
    }

    /**
     * 展示弹窗
     */
    private void showCategoryPopup() {
        // Built on the first tap. Its items come from categoryTitles at that time, so it needs the
        // categories already loaded.
        if (categoryPopup == null) {
            categoryPopup = new ClassificationPopup(this);
            //所有显示的分类
            List<String> categories = new ArrayList<>(categoryTitles.values());
            categoryPopup.setItems(categories);

            categoryPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    categorySortView.setSelected(false);
                }
            });

            categoryPopup.setListener(new ClassificationPopup.OnClassificationSelectedListener() {
                @Override
                public void onClassificationSelected(int position, String title) {
                    // The SKU popup's selection is cleared so that only one kind of filter shows
                    // as active.
                    if (skuPopup != null) {
                        skuPopup.clearSelection();
                    }

                    selectedCategory = title;

                    //当前过滤的数据
                    filteredEntries = filterByCategoryAndUnit(selectedCategory, selectedUnit);

                    if (selectedCategory.equals("全部") && selectedUnit.equals("全部")) {
                        adapter.setItems(allEntries);

                        showCount(allEntries.size());

                    } else {
                        adapter.setItems(filteredEntries);

                        showCount(filteredEntries.size());

                    }
                }
            });
        }

        categoryPopup.show(sortContainer);
    }

    private void showUnitPopup() {
        if (unitPopup == null) {
            unitPopup = new ClassificationPopup(this);

            // Uses unitNames as loaded so far; later changes are not passed to this popup.
            unitPopup.setItems(unitNames);

            unitPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    unitSortView.setSelected(false);
                }
            });

            unitPopup.setListener(new ClassificationPopup.OnClassificationSelectedListener() {
                @Override
                public void onClassificationSelected(int position, String title) {
                    // Clears the SKU popup's selection as the category handler does, then applies
                    // the new unit together with the current category.
                    if (skuPopup != null) {
                        skuPopup.clearSelection();
                    }

                    selectedUnit = title;

                    //当前过滤的数据
                    filteredEntries = filterByCategoryAndUnit(selectedCategory, selectedUnit);

                    if (selectedCategory.equals("全部") && selectedUnit.equals("全部")) {
                        adapter.setItems(allEntries);

                        showCount(allEntries.size());

                    } else {
                        adapter.setItems(filteredEntries);

                        showCount(filteredEntries.size());
                    }
                }
            });
        }

        unitPopup.show(sortContainer);
    }

    private void showSkuPopup() {
        if (skuPopup == null) {
            skuPopup = new SkuSortPopup(this);

            // Filled once at creation, so values loaded after the first open are not added.
            skuPopup.populateSkuList(allSkuValues);

            skuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    skuSortView.setSelected(false);
                }
            });

            skuPopup.setListener(confirmListener);
        }
        skuPopup.show(sortContainer);
    }

    private void setAllSelected(boolean checked) {
        if (checked) {
            selectAllView.setText("取消全选");
        } else {
            selectAllView.setText("全选");
        }

        // Only the adapter's current items are flagged, and the count follows them.
        List<ProductEntry> currentEntries = adapter.getAllItems();
        for (ProductEntry entry : currentEntries) {
            entry.selected = checked;
        }

        selectedUuids.clear();

        // selectedUuids is refilled from allEntries, so it covers every loaded product, including
        // ones hidden by a filter.
        if (checked) {
            for (ProductEntry entry : allEntries) {
                selectedUuids.add(entry.product.getUuid());
            }
        }

        adapter.notifyDataSetChanged();
        updateSelectedCount();
    }

    //有sku时根据sku过滤，否则根据分类和单位过滤
    private List<ProductEntry> filterAll(String unit, String category, SkuBean sku) {

        // Parameters come unit first, then category. A non-empty SKU wins over category and unit
        // and sets pendingSkuFilter, so the filter runs again after the detail task fills
        // entry.sku; when nothing is chosen the result is allEntries itself.
        List<ProductEntry> resultEntries;

        if (category.equals("全部") && unit.equals("全部") && SkuBean.isEmpty(sku)) {
            resultEntries = allEntries;
        } else if (!SkuBean.isEmpty(sku)) {
            pendingSkuFilter = true;

            resultEntries = filterBySku(sku);
        } else {
            resultEntries = filterByCategoryAndUnit(category, unit);
        }

        return resultEntries;
    }

    /**
     * Example: a count of 12 shows "12种" followed by the type name.
     */
    private void showCount(int count) {
        //"种"+productTypeName
        countView.setText(count + "种" + productTypeName);
    }
}
