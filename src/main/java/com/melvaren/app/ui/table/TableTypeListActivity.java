/*
 * Lists table types for adding, deleting and reordering, or, when opened for selection, returns
 * the tapped type's name and id to the caller. After binding a type presenter and a query
 * presenter, initWidget requests all types and all dining tables. The answers arrive in
 * showTableTypes and showTables. A delete is refused while a table uses the type, and canMove
 * recomputes sortIndex values and sends the changed types to the type presenter.
 */
package com.melvaren.app.ui.table;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.melvaren.app.callback.table.TableView;
import com.melvaren.app.callback.table.VisibleView;
import com.melvaren.app.presenter.IPresenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.presenter.table.ITableQueryPresenter;
import com.melvaren.app.presenter.table.ITableTypePresenter;
import com.melvaren.app.ui.sku.BaseTypeListActivity;
import com.melvaren.lib.modcore.model.DiningTable;
import com.melvaren.lib.modcore.model.TableRegion;
import com.melvaren.lib.modcore.model.TableType;

import java.util.ArrayList;
import java.util.List;

/**
 * 桌型列表
 */
public class TableTypeListActivity extends BaseTypeListActivity implements TableView, VisibleView {

    /**
     * Static and shared by all instances. onCreate sets it from the launching intent, and it
     * decides whether tapping a type returns it to the caller and whether sorting is disabled.
     */
    private static boolean selectMode;
    /**
     * Set through setVisibleState and returned as canMove's result.
     */
    boolean sortable;
    /**
     * Display-ordered list from showTableTypes; canMove reorders it in place.
     */
    List<TableType> tableTypes;
    private ITableTypePresenter typePresenter;
    private ITableQueryPresenter queryPresenter;
    /**
     * Used by canDelete to find tables whose typeID matches a type's code.
     */
    private List<DiningTable> tables;

    /**
     * Returns null until types load. Otherwise it returns every deskType except the given one, and
     * all of them when except is null.
     */
    private List<String> getNamesExcept(String except) {
        List<String> namesExcept = null;
        if (tableTypes != null) {
            namesExcept = new ArrayList<>();
            for (TableType type : tableTypes) {
                if (!type.deskType.equals(except)) {
                    namesExcept.add(type.deskType);
                }
            }
        }
        return namesExcept;
    }

    /**
     * Deletes the type through the presenter and returns an empty string when canDelete allows it.
     * Otherwise it returns a message saying a table still uses the type.
     */
    @Override
    protected String getItemName(TypeItem item) {
        String tipString = "";
        boolean canBeDelete = canDelete(item);
        String code = item.getCode();
        if (canBeDelete) {
            typePresenter.deleteTableType(code);
        } else {
            tipString = "\"" + item.getName() + "\"被其他桌台使用,无法删除.";
        }
        return tipString;
    }

    @Override
    protected void editItem(TypeItem item, int position) {
        // Selection returns the row's name and its code parsed as a long. The code is
        // String.valueOf(typeID), so the id round-trips.
        if (selectMode) {
            Intent intent = getIntent();
            intent.putExtra("extra_key_select_type_name", items.get(position).getName());
            intent.putExtra("extra_key_select_type_id", Long.parseLong(items.get(position).getCode()));
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            super.editItem(item, position);
        }
    }

    @Override
    public void setVisibleState(Boolean state) {
        sortable = state;
    }


    @Override
    public void setSelected(boolean boo) {

    }

    @Override
    public void showTableRegions(List<TableRegion> tableRegions) {

    }

    @Override
    public void showTables(List<DiningTable> tables) {
        this.tables = tables;
    }

    @Override
    protected boolean canMove(int from, int to) {
        // The type is moved first, so the neighbour indexes below reflect its new position.
        TableType move = tableTypes.get(from);
        tableTypes.remove(from);
        tableTypes.add(to, move);

        List<TableType> tableTypes = new ArrayList<>();

        // At the top the lower bound is 0, and at the bottom the upper bound equals the lower one.
        // For example, neighbours 0 and 1024 give 512, and only the moved type is updated.
        int preIndex = to == 0 ? 0 : this.tableTypes.get(to - 1).sortIndex;
        int nextIndex = to == this.tableTypes.size() - 1 ? preIndex : this.tableTypes.get(to + 1).sortIndex;
        int index = (preIndex + nextIndex) / 2;

        // A midpoint equal to a neighbour means no free value, which always happens at the bottom.
        // The moved type and all after it are then spaced 1024 apart upward from preIndex.
        if (index == preIndex || index == nextIndex) {
            for (int now = to; now < this.tableTypes.size(); now++) {
                preIndex = preIndex + 1024;
                TableType tableType = this.tableTypes.get(now);
                tableType.sortIndex = preIndex;
                tableTypes.add(tableType);
            }
        } else {
            TableType middle = this.tableTypes.get(to);
            middle.sortIndex = index;
            tableTypes.add(middle);
        }
        typePresenter.updateTableTypeSort(tableTypes);
        return sortable;
    }

    /**
     * Blocks the type named in the launching intent and any type whose code equals a table's
     * typeID. It stops at the first blocked item.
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
                String tableCode = String.valueOf(table.typeID);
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
        if (iPresenter instanceof ITableTypePresenter) {
            typePresenter = (ITableTypePresenter) iPresenter;
        } else if (iPresenter instanceof ITableQueryPresenter) {
            queryPresenter = (ITableQueryPresenter) iPresenter;
        }
    }

    @Override
    protected void initData() {
        mTitleTv.setText("桌型");
        emptyView.setText("暂无桌型");
    }

    @Override
    protected void onEditResult(String previousName, String currentName) {

    }

    @Override
    protected void initSortState() {
        // Select mode disables sorting, and the preselected name comes from the same intent.
        sortDisabled = selectMode;
        selectedName = getIntent().getStringExtra("extra_key_select_name");
    }

    @Override
    public void showTableTypes(List<TableType> tableTypes) {
        this.tableTypes = tableTypes;
        List<TypeItem> itemList = new ArrayList<>();
        for (TableType tableType : tableTypes) {
            itemList.add(new TypeItem(tableType.deskType, String.valueOf(tableType.typeID), false, tableType.sortIndex));
            // In select mode the last row named selectedName becomes selectedPosition.
            if (sortDisabled && tableType.deskType.equals(selectedName)) {
                selectedPosition = itemList.size() - 1;
            }
        }
        setItems(itemList);
    }

    @Override
    protected String getItemTypeName() {
        return "桌型";
    }

    @Override
    protected void addItem() {
        // Request code 0 matches the case in onActivityResult. The editor gets all existing names
        // for its duplicate check.
        if (selectMode) {
            TableTypeEditActivity.startForResult(this, 0, null, (ArrayList<String>) getNamesExcept(null));
        } else {
            TableTypeEditActivity.start(context, null, (ArrayList<String>) getNamesExcept(null));
        }
    }

    @Override
    protected String getPageId() {
        return TableTypeListActivity.class.getSimpleName();
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        // Both queries are skipped if binding supplied no query presenter.
        if (queryPresenter != null) {
            queryPresenter.queryAllTableTypes();
            queryPresenter.queryAllDiningTables();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                // A type created from select mode is forwarded to this screen's caller. The id
                // defaults to 0 when absent.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Intent intent = getIntent();
                    String tableTypeName = data.getStringExtra("extra_key_select_type_name");
                    long areaId = data.getLongExtra("extra_key_select_type_id", 0);
                    intent.putExtra("extra_key_select_type_name", tableTypeName);
                    intent.putExtra("extra_key_select_type_id", areaId);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The select flag is read and the presenters are bound before super.onCreate.
        selectMode = getIntent().getBooleanExtra("extra_key_select_mode", false);
        PresenterBinder.bindPresenters(this, ITableTypePresenter.class
                , ITableQueryPresenter.class);
        super.onCreate(savedInstanceState);
    }
}
