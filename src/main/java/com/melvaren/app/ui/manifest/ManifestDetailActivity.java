/*
 * Shows a manifest's detail list, reached with either a full Manifest or just its id. onCreate
 * resolves the id. initWidget then either shows the passed manifest at once or asks
 * detailPresenter to load it, and both paths end in showManifest. showManifest installs the
 * adapter and starts follow-up loads: SKU details for the manifest and its return manifests, the
 * warehouse and table usage when the boolean resources enable them, and book info. Each answer
 * updates the adapter through its own callback. Printing starts from the title's function button
 * and is gated by a preference.
 */
package com.melvaren.app.ui.manifest;

import com.melvaren.app.R;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvaren.app.application.AppPreferences;
import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.callback.BookDetailView;
import com.melvaren.app.callback.WarehouseView;
import com.melvaren.app.callback.table.TableUsageView;
import com.melvaren.app.connection.PrintManager;
import com.melvaren.app.printer.PrinterCallback;
import com.melvaren.app.printer.PrinterDevice;
import com.melvaren.app.presenter.IManifestDetailPresenter;
import com.melvaren.app.presenter.IWareHousePresenter;
import com.melvaren.app.presenter.table.ITableUsagePresenter;
import com.melvaren.app.ui.manifest.adapter.ManifestDetailAdapter;
import com.melvaren.app.util.DialogUtils;
import com.melvaren.app.widget.ButtonTouchListener;
import com.melvaren.app.widget.LoadingDialogs;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.lib.modcore.model.BookInfo;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.TableUsage;
import com.melvaren.lib.modcore.model.Warehouse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 货单详情界面
 */
public class ManifestDetailActivity extends BaseActivity implements View.OnClickListener, PrinterCallback, BookDetailView,
        WarehouseView, TableUsageView {

    /**
     * Null when the screen is opened by id, until showManifest receives the loaded manifest; while
     * it is null the print button does nothing.
     */
    private Manifest manifest;

    /**
     * Holds either the passed manifest's id or the "manifestId" extra; an empty value closes the
     * screen in onCreate.
     */
    private String manifestId = "";

    protected IManifestDetailPresenter detailPresenter;
    private RecyclerView detailList;
    private ManifestDetailAdapter adapter;

    private Dialog loadingDialog;

    /**
     * Filled by showBookInfo and handed to PrintManager in showSaveFailure; it stays null until
     * book info arrives.
     */
    private BookInfo bookInfo;
    protected IWareHousePresenter warehousePresenter;
    protected ITableUsagePresenter tableUsagePresenter;

    private View backButton;
    private ImageView functionButton;
    private TextView titleText;
    private TextView manifestIdText;

    public static void start(Context context, Manifest manifest) {
        Intent intent = new Intent(context, ManifestDetailActivity.class);
        intent.putExtra("manifest", manifest);
        context.startActivity(intent);
    }

    /**
     * Id-only entry: initWidget then sees a null manifest and loads it through detailPresenter.
     */
    public static void start(Context context, String manifestId, int manifestType) {
        Intent intent = new Intent(context, ManifestDetailActivity.class);
        intent.putExtra("manifestId", manifestId);
        intent.putExtra("manifestType", manifestType);
        context.startActivity(intent);
    }

    @Override
    protected String getPageId() {
        return "货单详情";
    }

    private void prepareData() {
    }

    // 加载货单及其退货单的商品明细
    private void loadSkuList() {
        // 获得Manifest中全部TransactionList
        List<Manifest.ManifestTransaction> detailList = new ArrayList<>(Arrays.asList(manifest.manifestTransactions));
        // The ArrayList copy above is needed because Arrays.asList is fixed-size and addAll on it
        // would throw. Each return manifest's rows are appended after the manifest's own, so two
        // own rows plus one return with one row give three rows.
        Manifest[] returnManifests = manifest.returnManifests;
        for (Manifest returnManifest : returnManifests) {
            detailList.addAll(Arrays.asList(returnManifest.manifestTransactions));
        }
        detailPresenter.loadDetailSku(detailList);
    }

    /**
     * 初始化layout
     */
    @Override
    protected void findWidget() {
        super.findWidget();
        manifestIdText = (TextView) findViewById(R.id.new_manifest_detail_id_tv);
        detailList = (RecyclerView) findViewById(R.id.new_manifest_detail_rv);
        backButton = findViewById(R.id.common_title_back_btn);
        functionButton = (ImageView) findViewById(R.id.common_title_function_iv);
        titleText = (TextView) findViewById(R.id.common_title_content_tv);
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        titleText.setText(getString(R.string.manifest_detail_title));
        // The manifest_detail_manifest_id string is used as a format pattern, with the resolved id
        // filling its placeholder.
        String tip = String.format(getString(R.string.manifest_detail_manifest_id), manifestId);
        manifestIdText.setText(tip);
        functionButton.setVisibility(View.VISIBLE);
        functionButton.setImageResource(R.drawable.manifest_detail_blue_tooth_print);
        // Created here but dismissed in several callbacks and in onDestroy;
        // DialogUtils.dismissDialog is used for every dismissal.
        loadingDialog = LoadingDialogs.createDialog(mContext, "加载中");

        if (manifest != null) {
            showManifest(manifest);
        } else {
            // The loaded manifest is expected back through showManifest, which also copies it into
            // the manifest field.
            detailPresenter.loadManifest(manifestId);
        }

        detailList.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.common_title_back_btn) {
            onBackPressed();
        } else if (id == R.id.common_title_function_iv) {
            // When the preference disallows printing, only a toast is shown; otherwise print data
            // is prepared from the current manifest.
            if (!AppPreferences.isKeyManifestDetailCanPrint()) {
                showNotPrintable();
            } else {
                if (manifest != null) {
                    detailPresenter.preparePrintData(manifest);
                }
            }
        }
    }

    @Override
    public void refreshView() {
        // Dismisses the loading dialog and reports a wrong manifest number; onCreate also calls it
        // just before finishing on an empty id.
        DialogUtils.dismissDialog(loadingDialog);
        ToastUtils.showToast(ManifestDetailActivity.this, "货单号有误");
    }

    @Override
    public void showBookInfo(BookInfo bookInfo) {
        DialogUtils.dismissDialog(loadingDialog);
        this.bookInfo = bookInfo;

    }

    @Override
    public void showManifest(Manifest manifest) {
        DialogUtils.dismissDialog(loadingDialog);
        if (manifest != null) {
            this.manifest = manifest;

            // A new adapter is built for each manifest received, which replaces any warehouse name
            // or table usage set on an earlier one.
            adapter = new ManifestDetailAdapter(mContext, manifest);
            detailList.setAdapter(adapter);

            // 加载货单及其退货单的商品明细
            loadSkuList();
            // 加载仓库信息
            Resources resources = mContext.getResources();
            // Boolean resources switch the warehouse and table-usage loads per build
            // configuration, without code changes.
            boolean showWarehouse = resources.getBoolean(R.bool.manifest_detail_show_warehouse);
            if (showWarehouse) {
                warehousePresenter.queryWarehouse(String.valueOf(this.manifest.sourceWarehouseID));
            }
            // 加载桌台使用信息
            boolean loadTableUsage = resources.getBoolean(R.bool.manifest_detail_load_table_usage);
            if (loadTableUsage) {
                tableUsagePresenter.queryTableUsage(manifestId);
            }

            detailPresenter.loadBookInfo();

        }
    }

    @Override
    public void showWarehouse(Warehouse warehouse) {
        // Ignored until an adapter exists. The warehouse name is shown in the adapter's last row,
        // so only that row is rebound.
        if (adapter != null) {
            adapter.setWarehouseName(warehouse.warehouseName);
            adapter.notifyItemChanged(adapter.getItemCount() - 1);
        }
    }

    @Override
    public void showWarehouses(List<Warehouse> warehouses) {

    }

    @Override
    public void showOperationResult(boolean isSuccess, String errorMessage) {

    }

    @Override
    public void showTableUsage(boolean isSuccess, String errorMessage, TableUsage tableUsage) {

    }

    public void showNotPrintable() {
        ToastUtils.showToast(mContext, "货单详情已被设备为不可打印");
    }

    @Override
    public void showTableUsages(List<TableUsage> tableUsages) {
        // Only the first usage is checked, and it is applied only when its orderID equals this
        // manifest's id; it goes into row 0.
        if (adapter != null && !tableUsages.isEmpty()) {
            TableUsage usage = tableUsages.get(0);
            if (usage.orderID.equals(manifestId)) {
                adapter.setTableUsage(usage);
                adapter.notifyItemChanged(0);
            }
        }
    }

    @Override
    public void showTableUsageStatus(boolean isSuccess, String message) {

    }

    @Override
    public void showTableUsageDetail(boolean isSuccess, String message, TableUsage tableUsage) {

    }

    @Override
    public void showSaveSuccess() {
        // Rebinds every row once the presenter reports a successful save.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showSaveFailure() {
        // Prints with the current bookInfo and manifest; a false return means no printer could
        // take the job, which is reported by toast.
        if (!PrintManager.getInstance().printTicket(this, 3, bookInfo, manifest, null, null)) {
            ToastUtils.showToast(mContext, "暂无可打印的打印机");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manifest_detail_new);
        manifest = getIntent().getParcelableExtra("manifest");
        if (manifest == null) {
            manifestId = getIntent().getStringExtra("manifestId");
        } else {
            manifestId = manifest.getId();
        }

        // An empty id shows the error toast and finishes before findWidget, so no view field is
        // touched on this path.
        if (TextUtils.isEmpty(manifestId)) {
            refreshView();
            finish();
        } else {
            prepareData();
            findWidget();
            initWidget();
            setListener();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the loading dialog from outliving the activity's window.
        DialogUtils.dismissDialog(loadingDialog);
        super.onDestroy();
    }

    @Override
    protected void setListener() {
        super.setListener();
        ButtonTouchListener listener = new ButtonTouchListener();
        // Both title buttons share one ButtonTouchListener and route clicks to onClick.
        backButton.setOnClickListener(this);
        backButton.setOnTouchListener(listener);
        functionButton.setOnClickListener(this);
        functionButton.setOnTouchListener(listener);
    }

    @Override
    public void showConnectionChange(PrinterDevice device) {

    }

    @Override
    public void showPrintFailed(final String printerName) {
        // Posted to the UI thread so the toast is shown from there, whatever thread reports the
        // failure.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(printerName)) {
                    ToastUtils.showToast(mContext, "设备 " + printerName + " 打印失败");
                } else {
                    ToastUtils.showToast(mContext, "打印失败");
                }
            }
        });
    }

    @Override
    public void showPrintFinished() {
        // The loading dialog is dismissed 300 ms after the finish callback, posted through
        // titleText's handler.
        titleText.postDelayed(new Runnable() {
            @Override
            public void run() {
                DialogUtils.dismissDialog(loadingDialog);
            }
        }, 300);
    }
}
