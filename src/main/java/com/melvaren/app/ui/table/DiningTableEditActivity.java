/*
 * Lets the user create a dining table or edit an existing one, and sends the result to a presenter
 * that saves it. The launching intent may carry a table (edit mode) and the list of existing
 * tables. That list is grouped by region so that choosing a region can suggest the next free
 * numeric table number. Table types come back from the query presenter in showTableTypes and fill
 * a wheel picker. The finish menu item checks the fields, copies them into the table, asks for
 * confirmation in edit mode, and saves. The save result comes back through setSwitchChecked, which
 * closes the loading dialog and finishes the screen on success.
 */
package com.melvaren.app.ui.table;

import com.melvaren.app.R;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.callback.table.SwitchView;
import com.melvaren.app.callback.table.TableView;
import com.melvaren.app.presenter.IPresenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.presenter.table.IDiningTablePresenter;
import com.melvaren.app.presenter.table.ITableQueryPresenter;
import com.melvaren.app.util.DialogUtils;
import com.melvaren.app.widget.LoadingDialogs;
import com.melvaren.app.widget.WheelSelectView;
import com.melvaren.lib.common.strings.KeyboardUtils;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.lib.modcore.model.DiningTable;
import com.melvaren.lib.modcore.model.TableRegion;
import com.melvaren.lib.modcore.model.TableType;
import com.melvaren.lib.modcore.utils.BusinessUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DiningTableEditActivity extends BaseActivity implements View.OnClickListener, SwitchView, TableView {

    /**
     * Intent extra keys, used only inside this class by start and initWidget.
     */
    private static final String EXTRA_TABLE = "extra.table";
    private static final String EXTRA_TABLE_LIST = "extra.tableList";

    private IDiningTablePresenter diningTablePresenter;
    private ITableQueryPresenter tableQueryPresenter;

    private LinearLayout categoryLayout;
    private TextView categoryTextView;
    private LinearLayout typeLayout;
    private TextView typeTextView;
    private EditText tableNumberEdit;
    private EditText remarkEdit;

    private WheelSelectView tableTypeWheel;

    private View contentView;
    private Dialog savingDialog;

    /**
     * True when the intent carried a table. It decides the title, the type preselection and
     * whether saving first asks for confirmation.
     */
    private boolean editMode;
    private DiningTable table;
    /**
     * Assigned a generated ID only for a new table. In edit mode it keeps its default of 0, and
     * that value is what saveDiningTable receives.
     */
    private long tableId;

    /**
     * Maps a region ID to the existing tables in that region. autoFillTableNumber reads it to find
     * an unused number.
     */
    private LinkedHashMap<Long, List<DiningTable>> regionTableMap;
    private List<TableType> tableTypes;

    /**
     * Holds the deskType names in the same order as tableTypes, so a wheel index is also an index
     * into tableTypes. selectedTypeIndex is the position of the last wheel choice.
     */
    private String[] typeNames;
    private int selectedTypeIndex;

    /**
     * A null table opens the screen in create mode. The cast picks the Parcelable overload of
     * putExtra.
     */
    public static void start(Context context, DiningTable table, ArrayList<DiningTable> tableList) {
        Intent intent = new Intent(context, DiningTableEditActivity.class);
        intent.putExtra(EXTRA_TABLE, (android.os.Parcelable) table);
        intent.putParcelableArrayListExtra(EXTRA_TABLE_LIST, tableList);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PresenterBinder.createPresenters(this,
                IDiningTablePresenter.class, ITableQueryPresenter.class);
        super.onCreate(savedInstanceState);
        contentView = View.inflate(mContext, R.layout.activity_edit_table, null);
        setContentView(contentView);

        findWidget();
        initWidget();
        setListener();
    }

    @Override
    protected void findWidget() {
        super.findWidget();
        categoryLayout = (LinearLayout) findViewById(R.id.category_table_ly);
        categoryTextView = (TextView) findViewById(R.id.category_table_tv);
        typeLayout = (LinearLayout) findViewById(R.id.type_table_ly);
        typeTextView = (TextView) findViewById(R.id.type_table_tv);
        tableNumberEdit = (EditText) findViewById(R.id.merchant_code_table_et);
        remarkEdit = (EditText) findViewById(R.id.remark_table_et);

        tableTypeWheel = (WheelSelectView) findViewById(R.id.table_type_wsv);
    }

    @Override
    protected String getPageId() {
        return "新建桌台";
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        mTitleTv.setText("新建桌台");
        mTitleTv.setTextColor(Color.WHITE);
        Intent intent = getIntent();
        // getParcelableExtra returns null when no table was passed, and the null check below
        // relies on that to choose create mode.
        table = intent.getParcelableExtra(EXTRA_TABLE);
        List<DiningTable> tableList = intent.getParcelableArrayListExtra(EXTRA_TABLE_LIST);
        // The map is allocated only once and then refilled by groupTablesByRegion, which leaves it
        // untouched when the list is null.
        if (regionTableMap == null) {
            regionTableMap = new LinkedHashMap<>();
        }
        groupTablesByRegion(tableList);

        if (table == null) {
            editMode = false;
            table = new DiningTable();
            tableId = BusinessUtils.generateID();
        } else {
            mTitleTv.setText("编辑桌台");
            editMode = true;
            categoryTextView.setText(table.regionName);
            typeTextView.setText(table.typeName);
            tableNumberEdit.setText(table.tableName);
            remarkEdit.setText(table.memo);
        }

        // Table types are requested only if a query presenter has been stored by this point;
        // otherwise the wheel stays empty.
        if (tableQueryPresenter != null) {
            tableQueryPresenter.queryAllTableTypes();
        }
    }

    @Override
    protected void setListener() {
        super.setListener();
        categoryLayout.setOnClickListener(this);
        typeLayout.setOnClickListener(this);
        tableTypeWheel.setOnCompleteClickedListener(new WheelSelectView.OnCompleteClickedListener() {
            @Override
            public void onCompleteClicked(int index, String selected) {
                // Only the index and the label change here. The table's typeID is resolved from
                // the label text when the finish item is pressed.
                selectedTypeIndex = index;
                typeTextView.setText(typeNames[index]);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //隐藏键盘
        KeyboardUtils.hideKeyboard(mContext, contentView);

        // Request code 1 matches the region picker started in onClick. A missing area ID defaults
        // to 0, and autoFillTableNumber ignores region 0.
        switch (requestCode) {
            case 1: {
                if (resultCode == RESULT_OK && data != null) {
                    String categoryName = data.getStringExtra("extra_key_select_area_name");
                    long categoryId = data.getLongExtra("extra_key_select_area_id", 0L);
                    categoryTextView.setText(categoryName);
                    table.regionName = categoryName;
                    table.regionID = categoryId;
                    // Suggests a table number as soon as a region is chosen, overwriting whatever
                    // the number field held.
                    autoFillTableNumber();
                }
                break;
            }
            case 2: {
                if (resultCode == RESULT_OK && data != null) {
                    String typeName = data.getStringExtra("extra_key_select_type_name");
                    long typeId = data.getLongExtra("extra_key_select_type_id", 0L);
                    typeTextView.setText(typeName);
                    table.typeName = typeName;
                    table.typeID = typeId;
                }
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open type wheel, and only leaves the screen when the wheel is
        // already hidden.
        if (tableTypeWheel.isShown()) {
            tableTypeWheel.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        KeyboardUtils.hideKeyboard(mContext, contentView);

        int id = v.getId();
        if (id == R.id.category_table_ly) {
            // The current region label is passed to the picker, and the choice returns in
            // onActivityResult under request code 1.
            TableRegionListActivity.startForSelect(this, 1, categoryTextView.getText().toString());
        } else if (id == R.id.type_table_ly) {
            tableTypeWheel.show();
            // Restores the wheel to the last confirmed type each time it opens.
            tableTypeWheel.setCurrentItem(selectedTypeIndex);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_finished, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed;
        if (item.getItemId() == R.id.menu_item_finished) {
            String region = categoryTextView.getText().toString();
            String type = typeTextView.getText().toString();
            String number = tableNumberEdit.getText().toString();
            try {
                // Numeric input is zero-padded to at least two digits: "7" becomes "07", while
                // "123" stays "123". Empty or non-digit text fails the parse, shows the toast, and
                // keeps its typed form for the checks below.
                int n = Integer.parseInt(number);
                number = String.format(Locale.ENGLISH, "%02d", n);
            } catch (NumberFormatException e) {
                ToastUtils.showToast(mContext, "您输入的桌台号含有非数字字符，请重新输入");
            }
            String remark = remarkEdit.getText().toString();

            // The checks run in order (region, type, number), and only the first empty field gets
            // a toast. Every branch of the finish item reports the event as consumed.
            if (TextUtils.isEmpty(region)) {
                ToastUtils.showToast(mContext, "请选择桌台区域");
                consumed = true;
            } else if (TextUtils.isEmpty(type)) {
                ToastUtils.showToast(mContext, "请选择桌型");
                consumed = true;
            } else if (TextUtils.isEmpty(number)) {
                ToastUtils.showToast(mContext, "请输入桌台号");
                consumed = true;
            } else {
                table.regionName = region;
                table.typeName = type;
                // Looks up the typeID by the first TableType whose deskType equals the shown
                // label. If none matches, typeID keeps its earlier value.
                if (tableTypes != null && tableTypes.size() > 0) {
                    for (TableType tableType : tableTypes) {
                        if (type.equals(tableType.deskType)) {
                            table.typeID = tableType.typeID;
                            break;
                        }
                    }
                }
                table.tableName = number;
                table.memo = remark;
                // Edits must be confirmed in a dialog, while new tables are saved at once.
                if (editMode) {
                    showModifyConfirmDialog();
                } else {
                    saveTable();
                }
                consumed = true;
            }
        } else {
            consumed = super.onOptionsItemSelected(item);
        }
        return consumed;
    }

    @Override
    public void addPresenter(IPresenter presenter) {
        super.addPresenter(presenter);
        if (presenter instanceof IDiningTablePresenter) {
            diningTablePresenter = (IDiningTablePresenter) presenter;
        } else if (presenter instanceof ITableQueryPresenter) {
            tableQueryPresenter = (ITableQueryPresenter) presenter;
        }
    }

    @Override
    public void setSwitchChecked(Boolean success) {
        // The save result arrives here. On success the screen closes, and on failure it stays open
        // so the user can retry.
        DialogUtils.dismissDialog(savingDialog);
        if (success) {
            ToastUtils.showToast(mContext, "保存成功");
            finish();
        } else {
            ToastUtils.showToast(mContext, "保存失败");
        }
    }

    @Override
    public void setSwitchEnabled(Boolean enabled) {

    }

    @Override
    public void setSwitchCheckedWithFlag(Boolean checked, boolean postFlag) {

    }

    @Override
    public void showTables(List<DiningTable> tables) {

    }

    @Override
    public void showTableRegions(List<TableRegion> tableRegions) {

    }

    @Override
    public void showTableTypes(List<TableType> tableTypes) {
        // A null or empty result leaves the previous types, names and selection unchanged.
        if (tableTypes != null && tableTypes.size() > 0) {
            this.tableTypes = tableTypes;
            typeNames = new String[tableTypes.size()];
            for (int i = 0; i < tableTypes.size(); i++) {
                typeNames[i] = tableTypes.get(i).deskType;
            }
            if (typeNames.length > 0) {
                tableTypeWheel.setItems("请选择桌型", typeNames);
                // In edit mode the wheel position follows the table's current type name. If that
                // name is not in the list, the index keeps its previous value.
                if (editMode) {
                    for (String name : typeNames) {
                        if (name.equals(table.typeName)) {
                            List<String> list = Arrays.asList(typeNames);
                            selectedTypeIndex = list.indexOf(table.typeName);
                            break;
                        }
                    }
                } else {
                    // In create mode the first type is preselected and shown, so the type check on
                    // saving passes without opening the wheel.
                    selectedTypeIndex = 0;
                    typeTextView.setText(typeNames[0]);
                }
            }
        }
    }

    /**
     * Builds the confirmation from a dialog layout with content, cancel and confirm views. Confirm
     * closes the dialog and saves, and cancel only closes it.
     */
    private void showModifyConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View layout = View.inflate(mContext, R.layout.dialog_manifest_delete_view, null);
        builder.setView(layout);

        TextView contentTv = (TextView) layout.findViewById(R.id.dialog_not_delete_tv);
        contentTv.setText("请确认修改操作");

        TextView cancelTv = (TextView) layout.findViewById(R.id.dialog_not_delete_cancel_tv);
        TextView confirmTv = (TextView) layout.findViewById(R.id.dialog_not_delete_confirm_tv);

        final AlertDialog dialog = builder.create();
        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                //保存
                saveTable();
            }
        });
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Sends the table with tableId to the presenter, then shows a loading dialog. That dialog is
     * held in savingDialog so setSwitchChecked can dismiss it.
     */
    private void saveTable() {
        if (diningTablePresenter != null) {
            diningTablePresenter.saveDiningTable(table, tableId);
        }
        //保存中...
        savingDialog = LoadingDialogs.createDialog(mContext, "保存中...");
    }

    /**
     * Does nothing while no region is chosen (regionID 0). A region with no known tables, or with
     * no purely numeric names, gets "0".
     */
    private void autoFillTableNumber() {
        if (table.regionID != 0) {
            List<DiningTable> tables = regionTableMap.get(table.regionID);
            if (tables != null) {
                List<DiningTable> list = new ArrayList<>();
                list.clear();
                // Keeps only tables whose names are all digits, such as "03", so names like "A1"
                // never affect the suggestion.
                Pattern pattern = Pattern.compile("^[0-9]+$");
                for (DiningTable t : tables) {
                    String name = t.tableName;
                    Matcher matcher = pattern.matcher(name);
                    if (matcher.matches()) {
                        list.add(t);
                    }
                }
                if (list.size() > 0) {
                    // The array has one slot per numeric name. A digit string too long for an int
                    // fails to parse and leaves its slot at 0.
                    int[] numbers = new int[list.size()];
                    for (int a = 0; a < list.size(); a++) {
                        try {
                            int n = Integer.parseInt(list.get(a).tableName);
                            numbers[a] = n;
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                    if (numbers.length == 0) {
                        tableNumberEdit.setText("0");
                    } else {
                        //排序
                        for (int i = 0; i < numbers.length; i++) {
                            for (int j = i; j < numbers.length; j++) {
                                if (numbers[j] < numbers[i]) {
                                    int temp = numbers[i];
                                    numbers[i] = numbers[j];
                                    numbers[j] = temp;
                                }
                            }
                        }
                        //取第一个满足条件的数字
                        for (int i = 0; i < numbers.length; i++) {
                            int num = numbers[i] + 1;
                            String value = String.format(Locale.ENGLISH, "%02d", num);
                            if (i == numbers.length - 1) {
                                tableNumberEdit.setText(value);
                            } else {
                                int next = numbers[i + 1];
                                if (num != next) {
                                    tableNumberEdit.setText(value);
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    tableNumberEdit.setText("0");
                }
            } else {
                tableNumberEdit.setText("0");
            }
        }
    }

    /**
     * Rebuilds the region map from the given list. Each region's list keeps the input order, and
     * LinkedHashMap keeps regions in first-seen order. A null list leaves the map as it was.
     */
    private void groupTablesByRegion(List<DiningTable> tables) {
        if (tables != null) {
            regionTableMap.clear();
            for (DiningTable table : tables) {
                long regionId = table.regionID;
                if (!regionTableMap.containsKey(regionId)) {
                    regionTableMap.put(regionId, new ArrayList<DiningTable>());
                    regionTableMap.get(regionId).add(table);
                } else {
                    regionTableMap.get(regionId).add(table);
                }
            }
        }
    }
}
