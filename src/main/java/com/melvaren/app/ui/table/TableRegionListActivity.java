/*
 * Shows the dining-table regions as a list that can be added to, deleted from and reordered, or,
 * when opened for selection, lets the caller pick one region and get back its name and id.
 * onCreate binds a region presenter and a query presenter. initWidget then asks for all regions
 * and all dining tables, which come back through showTableRegions and showTables. A region is not
 * deleted while any loaded table refers to it, and a drag writes new sortIndex values through the
 * region presenter.
 */
package com.melvaren.app.ui.table;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.melvaren.app.callback.table.SelectableView;
import com.melvaren.app.callback.table.TableView;
import com.melvaren.app.presenter.IPresenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.presenter.table.ITableQueryPresenter;
import com.melvaren.app.presenter.table.ITableRegionPresenter;
import com.melvaren.app.ui.sku.BaseTypeListActivity;
import com.melvaren.lib.modcore.model.DiningTable;
import com.melvaren.lib.modcore.model.TableRegion;
import com.melvaren.lib.modcore.model.TableType;

import java.util.ArrayList;
import java.util.List;

/**
 * 区域列表
 */
public class TableRegionListActivity extends BaseTypeListActivity implements TableView, SelectableView {

    /**
     * regionPresenter carries out deletes and sort updates, and queryPresenter loads the lists;
     * addPresenter fills both in during binding.
     */
    private ITableRegionPresenter regionPresenter;
    private ITableQueryPresenter queryPresenter;

    /**
     * Kept in display order: canMove moves entries in place and getNamesExcept reads them. Null
     * until the first showTableRegions call.
     */
    private List<TableRegion> regions;
    /**
     * Filled by showTables; canDelete scans it for references to a region id.
     */
    private List<DiningTable> tables;

    /**
     * Static, so every instance shares it. onCreate sets it from the launching intent, and it decides
     * whether tapping a region returns it to the caller.
     */
    private static boolean selectMode;

    boolean sortable;

    /**
     * Sets selectMode at once and also passes the flag in the intent, where onCreate reads it
     * again. selectTableRegion becomes selectedName through initSortState.
     */
    public static void startForSelect(Activity activity, int requestCode, String selectTableRegion) {
        selectMode = true;
        Intent intent = new Intent(activity, TableRegionListActivity.class);
        intent.putExtra("extra_key_select_name", selectTableRegion);
        intent.putExtra("extra_key_select_mode", true);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * With except null every name is kept, since equals(null) is false. Returns null before any
     * regions have loaded.
     */
    private List<String> getNamesExcept(String except) {
        List<String> namesExcept = null;
        if (regions != null) {
            namesExcept = new ArrayList<>();
            for (TableRegion region : regions) {
                if (!region.regionName.equals(except)) {
                    namesExcept.add(region.regionName);
                }
            }
        }
        return namesExcept;
    }

    /**
     * When canDelete allows it, asks the presenter to delete the region by its code and returns an
     * empty string. Otherwise nothing is deleted, and the returned text says the region is used by
     * a table.
     */
    @Override
    protected String getItemName(TypeItem item) {
        String tipString = "";
        boolean canBeDelete = canDelete(item);
        String code = item.getCode();
        if (canBeDelete) {
            regionPresenter.deleteTableRegion(code);
        } else {
            tipString = "\"" + item.getName() + "\"被其他桌台使用,无法删除.";
        }
        return tipString;
    }

    @Override
    protected void editItem(TypeItem item, int position) {
        if (selectMode) {
            // In select mode a tap closes the screen and returns the row's name and code. The code
            // was built as String.valueOf(regionID), so parseLong gives the id back.
            Intent intent = getIntent();
            intent.putExtra("extra_key_select_area_name", items.get(position).getName());
            intent.putExtra("extra_key_select_area_id", Long.parseLong(items.get(position).getCode()));
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            super.editItem(item, position);
        }
    }

    @Override
    public void setSelected(boolean boo) {

    }

    @Override
    public void setSelectedState(Boolean state) {
        sortable = state;
    }

    @Override
    public void showTableTypes(List<TableType> tableTypes) {

    }

    @Override
    public void showTables(List<DiningTable> tables) {
        this.tables = tables;
    }

    @Override
    protected boolean canMove(int from, int to) {
        // The region is moved in the list first, so the neighbour lookups below already see the
        // new order.
        TableRegion move = regions.get(from);
        regions.remove(from);
        regions.add(to, move);

        List<TableRegion> regions = new ArrayList<>();

        // The slot's lower bound is 0 at the top. At the bottom there is no next item, so
        // nextIndex repeats preIndex. For example, neighbours 2048 and 3072 give 2560, and only
        // the moved region changes.
        int preIndex = to == 0 ? 0 : this.regions.get(to - 1).sortIndex;
        int nextIndex = to == this.regions.size() - 1 ? preIndex : this.regions.get(to + 1).sortIndex;
        int index = (preIndex + nextIndex) / 2;

        // No gap is left when the midpoint equals a neighbour, as at the bottom or with neighbours
        // 2048 and 2049. Then the moved region and everything after it are renumbered in steps of
        // 1024 from preIndex: 3072, 4096, and so on.
        if (index == preIndex || index == nextIndex) {
            for (int now = to; now < this.regions.size(); now++) {
                preIndex += (1024);
                TableRegion region = this.regions.get(now);
                region.sortIndex = preIndex;
                regions.add(region);
            }
        } else {
            TableRegion middle = this.regions.get(to);
            middle.sortIndex = index;
            regions.add(middle);
        }
        regionPresenter.updateTableRegionSort(regions);
        // The result comes from sortable alone, whatever the move did.
        return sortable;
    }

    /**
     * Returns false at the first blocked item. An item is blocked if its name is selectedName or
     * if some table's regionID, as a string, equals its code; empty codes never match.
     */
    public boolean canDelete(TypeItem... items) {
        boolean deleted = true;
        for (TypeItem item : items) {
            String code = item.getCode();
            if (item.getName().equals(selectedName)) {
                deleted = false;
                break;
            }
            for (DiningTable table : tables) {
                String tableCode = String.valueOf(table.regionID);
                if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(tableCode) && code.equals(tableCode)) {
                    deleted = false;
                    break;
                }
            }
            if (!deleted) {
                break;
            }
        }
        return deleted;
    }

    @Override
    public void addPresenter(IPresenter iPresenter) {
        super.addPresenter(iPresenter);
        if (iPresenter instanceof ITableRegionPresenter) {
            regionPresenter = (ITableRegionPresenter) iPresenter;
        } else if (iPresenter instanceof ITableQueryPresenter) {
            queryPresenter = (ITableQueryPresenter) iPresenter;
        }
    }

    @Override
    protected void initData() {
        mTitleTv.setText("区域");
        emptyView.setText("暂无区域");
    }

    @Override
    protected void onEditResult(String previousName, String currentName) {
        // 不做处理
    }

    @Override
    public void showTableRegions(List<TableRegion> regions) {
        this.regions = regions;
        List<TypeItem> itemList = new ArrayList<>();
        for (TableRegion region : regions) {
            itemList.add(new TypeItem(region.regionName, String.valueOf(region.regionID), false, region.sortIndex));
            // In select mode the row that matches the preselected name becomes selectedPosition,
            // and with duplicate names the last one wins.
            if (sortDisabled && region.regionName.equals(selectedName)) {
                selectedPosition = itemList.size() - 1;
            }
        }
        setItems(itemList);
    }

    @Override
    protected void initSortState() {
        sortDisabled = selectMode;
        selectedName = getIntent().getStringExtra("extra_key_select_name");
    }

    @Override
    protected String getItemTypeName() {
        return "区域";
    }

    @Override
    protected void addItem() {
        // In select mode the editor starts for a result with request code 0, which
        // onActivityResult handles. Every current name goes along for the duplicate check.
        if (selectMode) {
            TableRegionEditActivity.startForResult(this, 0, null, (ArrayList<String>) getNamesExcept(null));
        } else {
            TableRegionEditActivity.start(context, null, (ArrayList<String>) getNamesExcept(null));
        }
    }

    @Override
    protected String getPageId() {
        return TableRegionListActivity.class.getSimpleName();
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        // Tables are loaded as well, because canDelete checks them.
        if (queryPresenter != null) {
            queryPresenter.queryAllTableRegions();
            queryPresenter.queryAllDiningTables();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                // A region just created from select mode goes on to this screen's caller as if it
                // had been tapped; a missing id reads as 0.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Intent intent = getIntent();
                    String areaName = data.getStringExtra("extra_key_select_area_name");
                    long areaId = data.getLongExtra("extra_key_select_area_id", 0);
                    intent.putExtra("extra_key_select_area_name", areaName);
                    intent.putExtra("extra_key_select_area_id", areaId);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // selectMode and the presenters are set before super.onCreate runs.
        selectMode = getIntent().getBooleanExtra("extra_key_select_mode", false);
        PresenterBinder.bindPresenters(this, ITableRegionPresenter.class
                , ITableQueryPresenter.class);
        super.onCreate(savedInstanceState);
    }


}
