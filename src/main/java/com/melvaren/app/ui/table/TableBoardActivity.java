package com.melvaren.app.ui.table;

import com.melvaren.app.R;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.callback.ManifestServiceView;
import com.melvaren.app.callback.PlaceholderView;
import com.melvaren.app.callback.table.TableUsageView;
import com.melvaren.app.callback.table.TableView;
import com.melvaren.app.presenter.IManifestOpPresenter;
import com.melvaren.app.presenter.IServicePresenter;
import com.melvaren.app.presenter.table.ITableQueryPresenter;
import com.melvaren.app.presenter.table.ITableUsagePresenter;
import com.melvaren.app.ui.manifest.SaleManifestActivity;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.lib.modcore.model.DiningTable;
import com.melvaren.lib.modcore.model.TableRegion;
import com.melvaren.lib.modcore.model.TableType;
import com.melvaren.lib.modcore.model.TableUsage;
import com.melvaren.lib.modservice.service.ManifestOperateService;

import java.util.ArrayList;
import java.util.List;

/**
 * 桌台: 各桌是否在用. 选一桌后开台 (填人数), 点菜 (为该桌开单, 打开该桌的点单), 换台 (再选要换到的桌), 清台.
 */
public class TableBoardActivity extends BaseActivity implements TableView, TableUsageView, View.OnClickListener,
        AdapterView.OnItemClickListener, ManifestServiceView, PlaceholderView {

    protected ITableQueryPresenter tableQueryPresenter;
    protected ITableUsagePresenter tableUsagePresenter;
    protected IServicePresenter servicePresenter;
    protected IManifestOpPresenter manifestOpPresenter;

    private ListView listView;
    private TextView tipTv;
    private EditText customerEt;
    private ArrayAdapter<String> adapter;

    private List<DiningTable> tables = new ArrayList<>();
    private List<TableUsage> usages = new ArrayList<>();
    private DiningTable selected;
    private boolean changing;

    public static void start(Context context) {
        context.startActivity(new Intent(context, TableBoardActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_table_board);
        findWidget();
        initWidget();
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        findViewById(R.id.table_board_open_tv).setOnClickListener(this);
        findViewById(R.id.table_board_order_tv).setOnClickListener(this);
        findViewById(R.id.table_board_change_tv).setOnClickListener(this);
        findViewById(R.id.table_board_release_tv).setOnClickListener(this);
        tableQueryPresenter.queryAllDiningTables();
        tableUsagePresenter.queryCurrentTableUsage();
        servicePresenter.bindManifestOpService();
    }

    @Override
    public void bindService(@NonNull ManifestOperateService service) {
        manifestOpPresenter.init(service);
    }

    @Override
    protected void findWidget() {
        super.findWidget();
        listView = (ListView) findViewById(R.id.table_board_lv);
        tipTv = (TextView) findViewById(R.id.table_board_tip_tv);
        customerEt = (EditText) findViewById(R.id.table_board_customer_et);
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        setTitle("桌台");
    }

    @Override
    protected String getPageId() {
        return "桌台";
    }

    private TableUsage usageOf(DiningTable table) {
        for (TableUsage usage : usages) {
            if (usage.tableID == table.tableID) {
                return usage;
            }
        }
        return null;
    }

    private void showBoard() {
        adapter.clear();
        for (DiningTable table : tables) {
            TableUsage usage = usageOf(table);
            adapter.add(table.tableName + (usage == null ? " 空闲" : " 使用中 " + usage.numOfCustomer + "人"));
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DiningTable table = tables.get(position);
        if (changing && selected != null) {
            changing = false;
            tableUsagePresenter.tryChangeTable(selected.tableID, table.tableID);
        }
        selected = table;
        tipTv.setText(table.tableName);
    }

    @Override
    public void onClick(View v) {
        if (selected == null) {
            ToastUtils.show(mContext, "请先选择桌台");
            return;
        }
        TableUsage usage = usageOf(selected);
        int id = v.getId();
        if (id == R.id.table_board_open_tv) {
            TableUsage open = new TableUsage();
            open.tableID = selected.tableID;
            open.tableName = selected.tableName;
            String count = customerEt.getText().toString().trim();
            open.numOfCustomer = TextUtils.isEmpty(count) ? 0 : Integer.parseInt(count);
            tableUsagePresenter.tryOpenTable(open);
        } else if (usage == null) {
            ToastUtils.show(mContext, "该桌台未开台");
        } else if (id == R.id.table_board_order_tv) {
            if (manifestOpPresenter.startNewShipment(usage)) {
                SaleManifestActivity.startWithTableUsage(mContext, usage, false);
            } else {
                ToastUtils.show(mContext, "开单失败，请重试");
            }
        } else if (id == R.id.table_board_change_tv) {
            changing = true;
            tipTv.setText("请选择要换到的桌台");
        } else if (id == R.id.table_board_release_tv) {
            tableUsagePresenter.releaseTable(selected.tableID, null);
        }
    }

    @Override
    public void showTables(List<DiningTable> tables) {
        this.tables = tables;
        showBoard();
    }

    @Override
    public void showTableUsages(List<TableUsage> usages) {
        this.usages = usages;
        showBoard();
    }

    @Override
    public void showTableUsage(boolean isOpening, String title, TableUsage usage) {
        ToastUtils.show(mContext, isOpening ? "开台成功" : title);
    }

    @Override
    public void showTableUsageStatus(boolean isOpening, String title) {
        ToastUtils.show(mContext, isOpening ? "换台成功" : title);
    }

    @Override
    public void showTableUsageDetail(boolean isOpening, String title, TableUsage usage) {
        ToastUtils.show(mContext, isOpening ? "清台成功" : title);
    }

    @Override
    public void showTableRegions(List<TableRegion> regions) {
    }

    @Override
    public void showTableTypes(List<TableType> types) {
    }
}
