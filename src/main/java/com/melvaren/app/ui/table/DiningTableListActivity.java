/*
 * Shows all dining tables in one of two list modes that share a single TableListAdapter. In normal
 * mode a swipe list offers a swipe-to-delete action, and a tap opens the table editor. In edit
 * mode a drag-sort list with selection checkboxes, a select-all toggle and batch delete replaces
 * it. The presenters bound in onCreate return data through showTables and showTableRegions, which
 * rebuild the flat item list and the per-region grouping the adapter draws from. Search filters
 * the flat list by pinyin or raw name, while TableDragController keeps a dragged table inside its
 * region and the adapter reports the new order through onSortChanged.
 */
package com.melvaren.app.ui.table;

import com.melvaren.app.R;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.callback.table.SwitchView;
import com.melvaren.app.callback.table.TableView;
import com.melvaren.app.presenter.IPresenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.presenter.table.IDiningTablePresenter;
import com.melvaren.app.presenter.table.ITableQueryPresenter;
import com.melvaren.app.ui.table.adapter.TableListAdapter;
import com.melvaren.app.util.DensityUtils;
import com.melvaren.app.util.DialogUtils;
import com.melvaren.app.util.PhoneValidator;
import com.melvaren.app.util.PinyinUtil;
import com.melvaren.app.widget.LoadingDialogs;
import com.melvaren.app.widget.SearchView;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.lib.modcore.model.DiningTable;
import com.melvaren.lib.modcore.model.TableRegion;
import com.melvaren.lib.modcore.model.TableType;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 桌台列表界面。
 */

public class DiningTableListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, SwitchView, TableView, TableListAdapter.SortListener {

    /**
     * Normal-mode list with swipe-to-delete and tap-to-edit; it shares tableAdapter with
     * tableSortListView, so both always show the same items.
     */
    private SwipeMenuListView tableListView;
    /**
     * Edit-mode list shown in place of tableListView; reordering is driven by TableDragController
     * and dropListener.
     */
    private DragSortListView tableSortListView;

    private RelativeLayout bottomEditLayout;
    private TextView selectCountView;
    private TextView selectAllView;
    private TextView deleteView;

    private TextView emptyTipView;

    /**
     * True while the normal list is visible; flipped only by the edit menu item in
     * onOptionsItemSelected.
     */
    private boolean normalMode = true;
    /**
     * Decides whether the next select-all tap selects (true) or clears (false); reset to true
     * every time edit mode is entered or left.
     */
    private boolean selectAllPending = true;

    private IDiningTablePresenter diningTablePresenter;
    private ITableQueryPresenter tableQueryPresenter;
    private SearchView searchView;

    /**
     * Flat list of all tables in the order the presenter delivered them; search filters this list
     * and restores it when the text is cleared.
     */
    private List<TableItem> tableItems;
    /**
     * Copy of the last delivered tables, handed to DiningTableEditActivity when adding or editing
     * a table.
     */
    private ArrayList<DiningTable> diningTables;
    private LinkedHashMap<Long, List<TableItem>> regionItems;    // 区域ID下的table数据
    private LinkedHashMap<Long, String> regionNames;  // 区域ID 和 区域名称的Map
    private List<Long> selectedIds;   // 选中的桌台ID
    private TableListAdapter tableAdapter;

    private TextView countView;

    private ImageButton addButton;

    private SwipeMenuCreator menuCreator;
    private Dialog progressDialog;
    /**
     * Search callbacks; cancelling leaves the current list as it is.
     */
    private SearchView.OnSearchListener searchListener = new SearchView.OnSearchListener() {
        @Override
        public void onCancel() {

        }

        @Override
        public void onSearch(String searchText) {

            // An empty search puts back the full list instead of running filterTables.
            if (TextUtils.isEmpty(searchText)) {
                tableAdapter.setTables(tableItems);
                return;
            }

            List<TableItem> searchTables = filterTables(searchText);
            tableAdapter.setTables(searchTables);
        }
    };

    /**
     * Chooses the match field by the pattern. If PhoneValidator.isAllLetters accepts it, each
     * table's cached pinyin key is checked with a case-sensitive contains; otherwise the raw
     * tableName is checked. Tables with an empty key or name never match, and the result keeps the
     * order of tableItems.
     */
    private List<TableItem> filterTables(String pattern) {
        List<TableItem> searchTables = new ArrayList<>();

        if (PhoneValidator.isAllLetters(pattern)) {   // 纯英文
            for (TableItem itemInfo : tableItems) {
                // The pinyin key is computed on first use and then cached inside the TableItem.
                String searchKey = itemInfo.getSearchKey();
                if (TextUtils.isEmpty(searchKey)) {
                    continue;
                }
                if (searchKey.contains(pattern)) {
                    searchTables.add(itemInfo);
                }
            }
        } else {   // 包含中文或者带数字
            for (TableItem itemInfo : tableItems) {
                String alias = itemInfo.table.tableName;

                if (TextUtils.isEmpty(alias)) {
                    continue;
                }

                if (alias.contains(pattern)) {
                    searchTables.add(itemInfo);
                }
            }
        }

        return searchTables;
    }

    /**
     * Counts the selected flags on the adapter's items rather than the size of selectedIds, so the
     * label matches what is drawn.
     */
    private void updateSelectCount() {

        int selectCount = 0;
        List<TableItem> list = tableAdapter.getAllTables();
        for (TableItem type : list) {
            if (type.selected) {
                selectCount++;
            }
        }
        selectCountView.setText("已选中" + selectCount + "种");
    }

    /**
     * Sets every adapter item's flag and also rebuilds selectedIds from tableItems. showTables
     * needs those IDs to restore the selection after the presenter delivers a fresh list.
     */
    private void selectAll(boolean isSelect) {
        if (isSelect) {
            selectAllView.setText("取消全选");
        } else {
            selectAllView.setText("全选");
        }

        List<TableItem> list = tableAdapter.getAllTables();
        for (TableItem type : list) {
            type.selected = isSelect;
        }

        // 修改selectedIds
        selectedIds.clear();
        if (isSelect) {
            for (TableItem info : tableItems) {
                selectedIds.add(info.table.tableID);
            }
        }

        tableAdapter.notifyDataSetChanged();

        updateSelectCount();
    }

    /**
     * Builds a swipe menu with a single item whose ID 0 means delete; clicking it deletes the
     * swiped table by ID through diningTablePresenter and closes the menu.
     */
    private void initSwipeMenu() {
        menuCreator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem delete = new SwipeMenuItem(mContext);
                delete.setBackground(R.color.primary);
                // The 70dp width is converted to pixels so the button has the same physical size
                // on every screen density.
                delete.setWidth(DensityUtils.dpToPx(mContext, 70));
                delete.setTitle("删除");
                delete.setTitleColor(Color.WHITE);
                delete.setTitleSize(18);
                delete.setId(0);
                menu.addMenuItem(delete);
            }
        };
        tableListView.setMenuCreator(menuCreator);

        tableListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                SwipeMenuItem item = menu.getMenuItem(index);
                // The ID set in create() above identifies the delete action.
                switch (item.getId()) {
                    case 0:
                        // 删除
                        Object obj = tableAdapter.getItem(position);

                        // Only rows the adapter returns as TableItem can be deleted; any other
                        // object at that position is ignored.
                        if (obj instanceof TableItem) {
                            TableItem tableItem = (TableItem) obj;

                            diningTablePresenter.deleteDiningTable(String.valueOf(tableItem.table.tableID));
                            tableListView.smoothCloseMenu();

                        }

                    default:
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Shows the total number of tables, e.g. 12 tables gives "12桌".
     */
    protected void setTableCount(int count) {
        countView.setText(count + "桌");
    }

    @Override
    public void setSwitchChecked(Boolean aBoolean) {

    }

    /**
     * A toast appears only when both flag and aBoolean are true; every other combination does
     * nothing.
     */
    @Override
    public void setSwitchCheckedWithFlag(Boolean aBoolean, boolean flag) {
        if (flag) {
            if (aBoolean) {
                ToastUtils.showText(mContext, "已置顶");
            }
        }
    }

    /**
     * Rebuilds the item state from a fresh presenter list. For tables in regions 1, 2, 1,
     * tableItems holds all three in order and regionItems becomes {1: [t1, t3], 2: [t2]}. The
     * LinkedHashMap keeps regions in the order they are first seen.
     */
    @Override
    public void showTables(List<DiningTable> tables) {
        diningTables = new ArrayList<>(tables);

        if (tables.size() == 0) {   // 无桌台存在
            emptyTipView.setVisibility(View.VISIBLE);
        } else {
            emptyTipView.setVisibility(View.GONE);
        }
        // The same list and map objects are reused and refilled, so the earlier contents are
        // dropped before grouping.
        tableItems.clear();
        regionItems.clear();

        long regionID;
        List<TableItem> items;
        for (DiningTable table : tables) {
            TableItem itemInfo = new TableItem(table, false);
            tableItems.add(itemInfo);

            regionID = itemInfo.table.regionID;
            // The first table seen for a region creates its list; later tables of that region are
            // appended to it.
            if (!regionItems.containsKey(regionID)) { // 数据中无该键值对
                items = new ArrayList<>();
                regionItems.put(regionID, items);
                regionItems.get(regionID).add(itemInfo);
            } else {
                regionItems.get(regionID).add(itemInfo);
            }
        }

        boolean editMode = false;

        // On a refresh the current edit mode is kept. New TableItem objects start unselected, so
        // flags are restored from selectedIds and the count label is refreshed.
        if (tableAdapter != null) {
            editMode = tableAdapter.isEditMode();
            tableAdapter.setTables(tableItems);
            tableAdapter.setOriginalTables(regionItems);

            if (editMode) {

                List<TableItem> list = tableAdapter.getAllTables();
                for (TableItem info : list) {
                    if (selectedIds.contains(info.table.tableID)) {
                        info.selected = true;
                    }
                }

                updateSelectCount();
            }
            tableAdapter.notifyDataSetChanged();
        } else {
            // On the first delivery the adapter is created and attached to both lists, and the
            // drag controller and drop listener are wired up.
            tableAdapter = new TableListAdapter(this, regionItems);
            tableAdapter.setTables(tableItems);
            tableAdapter.setSortListener(this);

            // Region names may already have arrived from showTableRegions before the first table
            // list.
            if(regionNames != null) {
                tableAdapter.setRegionNames(regionNames);
            }

            TableDragController dragController = new TableDragController(tableSortListView, tableAdapter);
            tableSortListView.setFloatViewManager(dragController);
            tableSortListView.setOnTouchListener(dragController);
            tableSortListView.setDropListener(dropListener);

            tableListView.setAdapter(tableAdapter);
            tableSortListView.setAdapter(tableAdapter);
        }

        // Re-applies the edit mode; it is false when the adapter was just created.
        tableAdapter.setEditMode(editMode);
        // The swipe menu creator and click handler are rebuilt and attached again on every
        // delivery.
        initSwipeMenu();
        tableListView.setMenuCreator(menuCreator);
        setTableCount(tableItems.size());
    }

    /**
     * Called by the adapter after a reorder; the new order and the reOrder flag go straight to the
     * presenter.
     */
    @Override
    public void onSortChanged(List<DiningTable> tables, boolean reOrder) {
        diningTablePresenter.updateTableSort(tables, reOrder);
    }

    /**
     * Keeps a typed reference for the two presenter interfaces this screen uses; any other
     * presenter is only registered with the base class.
     */
    @Override
    public void addPresenter(IPresenter presenter) {
        super.addPresenter(presenter);

        if (presenter instanceof IDiningTablePresenter) {
            diningTablePresenter = (IDiningTablePresenter) presenter;
        } else if (presenter instanceof ITableQueryPresenter) {
            tableQueryPresenter = (ITableQueryPresenter) presenter;
        }

    }

    /**
     * Ends a delete: the loading dialog opened by the batch delete is dismissed, and a success or
     * failure toast is shown.
     */
    @Override
    public void setSwitchEnabled(Boolean success) {
        DialogUtils.dismissDialog(progressDialog);

        if (success) {
            ToastUtils.showText(mContext, "删除成功");
        } else {
            ToastUtils.showText(mContext, "删除失败");
        }
    }

    /**
     * Rebuilds the region ID to name map; if the same ID appears twice, the first name is kept.
     */
    @Override
    public void showTableRegions(List<TableRegion> regions) {

        regionNames.clear();
        long id;
        String name;
        for (TableRegion region : regions) {
            id = region.regionID;
            name = region.regionName;

            if (!regionNames.containsKey(id)) {
                regionNames.put(id, name);
            }
        }

        // If no adapter exists yet, showTables passes regionNames on when it creates one.
        if(tableAdapter != null) {
            tableAdapter.setRegionNames(regionNames);
        }
    }

    @Override
    public void showTableTypes(List<TableType> types) {

    }

    @Override
    protected void findWidget() {
        super.findWidget();

        tableListView = (SwipeMenuListView) findViewById(R.id.table_list_lv);
        tableSortListView = (DragSortListView) findViewById(R.id.table_sort_list_lv);

        bottomEditLayout = (RelativeLayout) findViewById(R.id.bottom_edit_rl);
        selectCountView = (TextView) findViewById(R.id.bottom_select_count_tv);
        selectAllView = (TextView) findViewById(R.id.bottom_select_all_tv);
        deleteView = (TextView) findViewById(R.id.bottom_delete_tv);

        emptyTipView = (TextView) findViewById(R.id.default_table_tv);

        countView = (TextView) findViewById(R.id.bottom_count_tv);

        addButton = (ImageButton) findViewById(R.id.bottom_add_ib);

        searchView = (SearchView) findViewById(R.id.table_list_search_container);

        // The search box is shown without its cancel button.
        searchView.setCancelBtnVisible(false);
    }

    @Override
    protected String getPageId() {
        return "桌台列表";
    }

    /**
     * Collections are created only when null, so running this again does not discard loaded data.
     * Tables and regions are queried only if the query presenter was bound beforehand.
     */
    @Override
    protected void initWidget() {
        super.initWidget();
        mTitleTv.setText("桌台");
        searchView.setHint(R.string.hint_search_table);

        if (tableItems == null) {
            tableItems = new ArrayList<>();
        }

        if (regionItems == null) {
            regionItems = new LinkedHashMap<>();
        }

        if (regionNames == null) {
            regionNames = new LinkedHashMap<>();
        }

        if (selectedIds == null) {
            selectedIds = new ArrayList<>();
        }

        if (tableQueryPresenter != null) {
            tableQueryPresenter.queryAllDiningTables();
            tableQueryPresenter.queryAllTableRegions();
        }
    }

    @Override
    public void onClick(View v) {

        // Routes the three bottom-bar controls: add, batch delete and select-all.
        int id = v.getId();
        if (id == R.id.bottom_add_ib) {
            // 添加
            DiningTableEditActivity.start(this, null, diningTables);
        } else if (id == R.id.bottom_delete_tv) {
            // 删除

            // 获取选中的桌台
            List<DiningTable> tables = new ArrayList<>();

            // This local list hides the field of the same name; the selection is read from the
            // flags on the adapter's items.
            List<TableItem> tableItems = tableAdapter.getAllTables();
            for (TableItem info : tableItems) {
                if (info.selected) {
                    tables.add(info.table);
                }
            }

            if (tables.isEmpty()) {
                ToastUtils.showText(mContext, "请先选择桌台,再进行删除");
                return;
            }

            // Any earlier loading dialog is dismissed before a new one is created, so only one is
            // ever referenced.
            DialogUtils.dismissDialog(progressDialog);
            progressDialog = LoadingDialogs.createDialog(this, "正在删除");
            diningTablePresenter.deleteChooseTable(tables.toArray(new DiningTable[tables.size()]));
            tableAdapter.notifyDataSetChanged();

        } else if (id == R.id.bottom_select_all_tv) {

            // 全选 以及取消全选
            if (selectAllPending) {
                selectAll(true);
                selectAllPending = false;
            } else {
                selectAll(false);
                selectAllPending = true;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Presenters are created before the base onCreate, so addPresenter has stored them before
        // initWidget runs its queries.
        PresenterBinder.createPresenters(this, IDiningTablePresenter.class, ITableQueryPresenter.class);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_table);

        // Order matters here: views must be found before initWidget configures them, and before
        // setListener attaches handlers.
        findWidget();
        initWidget();
        setListener();


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // The search view is released and any loading dialog dismissed before the base class tears
        // down.
        searchView.release();
        DialogUtils.dismissDialog(progressDialog);

        super.onDestroy();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The mode is read from the row's checkbox visibility, not from normalMode: a visible
        // checkbox means toggle selection, a hidden one means open the editor.
        Object obj = tableAdapter.getItem(position);
        if (obj instanceof TableItem) {
            TableItem item = (TableItem) obj;

            CheckBox checkBox = (CheckBox) view.findViewById(R.id.table_select_cb);
            if (checkBox.getVisibility() == View.VISIBLE) {

                item.selected = !item.selected;

                // The toggled flag is copied to every adapter item that has the same tableID, so
                // all entries for that table agree.
                List<TableItem> tableItems = tableAdapter.getAllTables();
                for (TableItem info : tableItems) {
                    if (info.table.tableID == item.table.tableID) {
                        info.selected = item.selected;
                    }
                }

                // 更改选中的id
                // Only the toggled table's ID is added or removed; other selections are kept.
                if (item.selected) {
                    selectedIds.add(item.table.tableID);
                } else {
                    selectedIds.remove(item.table.tableID);
                }

                tableAdapter.notifyDataSetChanged();
                updateSelectCount();
            } else {  // 普通模式
                // 编辑TableItem

                DiningTableEditActivity.start(this, item.table, diningTables);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Entering or leaving edit mode swaps the two lists and swaps the count and add/search
        // controls for the bottom edit bar, with the menu title following the mode.
        if (item.getItemId() == R.id.menu_item_edit) {

            if (normalMode) {  // 普通模式
                item.setTitle(getString(R.string.cancel));
                normalMode = false;
                tableAdapter.setEditMode(true);

                tableListView.setVisibility(View.GONE);
                tableSortListView.setVisibility(View.VISIBLE);

                bottomEditLayout.setVisibility(View.VISIBLE);
                countView.setVisibility(View.GONE);

                addButton.setVisibility(View.GONE);
                searchView.setVisibility(View.GONE);

            } else {
                item.setTitle(getString(R.string.edit));
                normalMode = true;
                tableAdapter.setEditMode(false);
                tableSortListView.setVisibility(View.GONE);
                tableListView.setVisibility(View.VISIBLE);
                countView.setVisibility(View.VISIBLE);

                addButton.setVisibility(View.VISIBLE);
                searchView.setVisibility(View.VISIBLE);
                bottomEditLayout.setVisibility(View.GONE);
            }

            // 选中项处理
            List<TableItem> allItems = tableAdapter.getAllTables();
            for (TableItem tableItem : allItems) {
                tableItem.selected = false;
            }

            selectedIds.clear();

            selectAllPending = true;
            selectAllView.setText("全选");
            tableAdapter.notifyDataSetChanged();
            updateSelectCount();

        } else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    protected void setListener() {
        super.setListener();

        // Both lists send taps to onItemClick, which decides the behaviour from the row itself.
        tableListView.setOnItemClickListener(this);
        tableSortListView.setOnItemClickListener(this);
        addButton.setOnClickListener(this);
        selectAllView.setOnClickListener(this);
        deleteView.setOnClickListener(this);

        searchView.setOnSearchViewClickListener(searchListener);
    }

    /**
     * Forwards DragSortListView's from and to positions to the adapter, which moves the item and
     * reports the new order through onSortChanged.
     */
    private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            tableAdapter.moveItem(from, to, false);
        }
    };

    /**
     * Pairs a table with its selection flag; the adapter and the activity mutate the same
     * instances directly.
     */
    public static class TableItem {
        public DiningTable table;
        public boolean selected;
        private String searchKey = null;

        TableItem(DiningTable table, boolean selected) {
            this.table = table;
            this.selected = selected;
        }

        /**
         * Converts tableName to pinyin only on the first call and returns the cached value
         * afterwards.
         */
        private String getSearchKey() {
            if (searchKey == null) {
                searchKey = PinyinUtil.toPinyin(table.tableName);
            }
            return searchKey;
        }

    }

    /**
     * Starts a drag when the handle view with ID type_handle_drag_iv is touched down, with removal
     * switched off. The float view is clamped so a table can only move within its own region.
     */
    private class TableDragController extends DragSortController {

        private int position;
        private int itemHeight = -1;

        private DragSortListView listView;
        private TableListAdapter adapter;

        public TableDragController(DragSortListView listView, TableListAdapter adapter) {
            super(listView, R.id.type_handle_drag_iv, DragSortController.ON_DOWN, 0);

            setRemoveEnabled(false);

            this.listView = listView;
            this.adapter = adapter;
        }

        @Override
        public View onCreateFloatView(int position) {
            // The dragged position is remembered so onDragFloatView can look up its region range.
            this.position = position;
            return adapter.getView(position, null, listView);
        }

        @Override
        public void onDestroyFloatView(View view) {

        }

        /**
         * adapter.getRegionRange returns the two positions that bound the dragged item's region,
         * and the float view's y is clamped between them. For example, with bounds [2, 6], first
         * visible 0 and divider 2: child 2 with bottom 300 gives topEdge 302, so y 250 becomes
         * 302. Child 6 with top 700 and a float height of 100 gives bottomEdge 598.
         */
        @Override
        public void onDragFloatView(View floatView, Point floatPoint, Point touchPoint) {
            // 限制标签移动范围
            int firstPos = listView.getFirstVisiblePosition();
            int divHeight = listView.getDividerHeight();
            if (itemHeight == -1) {
                itemHeight = floatView.getHeight();
            }

            int[] result = adapter.getRegionRange(position);

            int topEdge;
            int bottomEdge;
            // 可移动范围上界的child
            View primPosChild = listView.getChildAt(result[0] - firstPos);

            // 可移动范围下界的child
            View limitPosChild = listView.getChildAt(result[1] - firstPos);

            if (primPosChild != null) {
                topEdge = primPosChild.getBottom() + divHeight;
                if (floatPoint.y < topEdge) {
                    // 防止过度上滚
                    floatPoint.y = topEdge;
                }
            }

            if (limitPosChild != null) {
                bottomEdge = limitPosChild.getTop() - divHeight - floatView.getHeight();
                if (floatPoint.y > bottomEdge) {
                    //防止过度下滚
                    floatPoint.y = bottomEdge;
                }
            }
        }
    }
}
