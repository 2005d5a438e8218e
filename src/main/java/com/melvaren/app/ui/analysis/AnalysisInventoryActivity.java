/*
 * Inventory analysis screen. It loads an inventory report for a chosen warehouse, draws the share
 * of each category in a pie chart, lists the small slices in a color legend, and shows the
 * products of the category the user taps. PresenterBinder creates two presenters before
 * super.onCreate. They arrive through addPresenter, which sorts them into inventoryPresenter and
 * warehousePresenter, and initWidget calls both, so that binding must happen first. The presenters
 * reply through view callbacks: showWarehouses builds the warehouse popup, showChart fills the
 * chart and legend, showCategoryDetail fills the product list, and showProductReports sends rows
 * to the printer. selectedWarehouseId starts at 0, the id used for the first load, and is changed
 * through the popup.
 */
package com.melvaren.app.ui.analysis;

import com.melvaren.app.R;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.callback.InventoryReportView;
import com.melvaren.app.callback.WarehouseView;
import com.melvaren.app.presenter.IAnalysisInventoryPresenter;
import com.melvaren.app.presenter.IPresenter;
import com.melvaren.app.presenter.IWareHousePresenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.connection.BluetoothPrinterManager;
import com.melvaren.app.connection.PrintManager;
import com.melvaren.app.ui.analysis.adapter.ColorLegendAdapter;
import com.melvaren.app.ui.analysis.adapter.ProductReportAdapter;
import com.melvaren.app.util.BluetoothUtils;
import com.melvaren.app.util.DialogUtils;
import com.melvaren.app.util.MoneyUtils;
import com.melvaren.app.util.ScreenUtils;
import com.melvaren.app.widget.ButtonTouchListener;
import com.melvaren.app.widget.LoadingDialogs;
import com.melvaren.app.widget.PieChartView;
import com.melvaren.app.widget.popup.ListPopupMenu;
import com.melvaren.app.widget.textview.MoneyTextView;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.lib.modcore.model.InventoryReport;
import com.melvaren.lib.modcore.model.Warehouse;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:   “库存分析”页面。
 */
public class AnalysisInventoryActivity extends BaseActivity
        implements View.OnClickListener, WarehouseView,
        InventoryReportView, PieChartView.OnClickItemListener, ListPopupMenu.OnMenuClickListener {

    /**
     * emptyView and rootView are always toggled as a pair: showChart shows the report and hides
     * the empty view, and showLoading does the reverse.
     */
    private View emptyView;
    private View rootView;
    private PieChartView pieChartView;
    private ListView productListView;
    private MoneyTextView currentAmountTv;// 当前库存金额。
    private TextView categoryNameTv;
    private MoneyTextView categoryAmountTv;// 当前某一类的商品的成本总额。
    private TextView categoryPercentTv;// 当前某一类的商品的成本占库存商品成本总额的比例。
    private LinearLayout titleFunctionLl;// 隐藏的顶部菜单按钮
    private LinearLayout warehouseTitleLl;
    private ListView colorListView;
    private TextView centerTitleTv;// 顶部，仓库
    private ImageView leftFunctionIv;
    /**
     * Built only in initWarehousePopup, so it stays null until the warehouse list has arrived.
     */
    private ListPopupMenu warehousePopup;

    private Dialog loadingDialog;

    private ProductReportAdapter productAdapter;
    private ColorLegendAdapter colorAdapter;

    private IAnalysisInventoryPresenter inventoryPresenter;
    private IWareHousePresenter warehousePresenter;

    /**
     * Holds only warehouses whose status is 0. It is null until showWarehouses runs, which is why
     * the title click checks it before using the popup.
     */
    private List<Warehouse> warehouses;// 仓库数据
    /**
     * Starts at 0 to match the id passed to the first loadInventoryReport call in initWidget.
     */
    private long selectedWarehouseId = 0;

    public static void start(Context context) {
        Intent intent = new Intent(context, AnalysisInventoryActivity.class);
        context.startActivity(intent);
    }

    /**
     * 初始化顶部仓库弹窗。
     */
    private void initWarehousePopup() {
        // Names are added in the same order as warehouses, so the position the popup reports can
        // index warehouses directly in onClick(int, String).
        List<String> warehouseNames = new ArrayList<>();
        for (Warehouse warehouse : warehouses) {
            // The title changes only for a warehouse whose id equals the selected one; if none
            // matches, the title keeps its earlier text.
            if (warehouse.warehouseID == selectedWarehouseId) {
                centerTitleTv.setText(warehouse.warehouseName);
            }
            warehouseNames.add(warehouse.warehouseName);
        }
        warehousePopup = new ListPopupMenu(mContext, null, warehouseNames, false);
        warehousePopup.setOnMenuClickListener(this);
        warehousePopup.setBackgroundResource(R.drawable.maillist_add_center);
    }


    /**
     * 定义颜色列表
     */
    private void updateColorList() {
        List<Integer> allColors = pieChartView.getColorList();// 所有的颜色列表。
        List<Double> allPercents = pieChartView.getDataPercentList();// 对应的所有的比例列表。

        List<Integer> colors = new ArrayList<>();
        List<Double> percents = new ArrayList<>();

        int allColorSize = allColors.size();

        // Only slices whose value is below 10 go into the legend. The color is picked by the
        // slice's own index i, not its place in the legend, so each legend entry keeps its slice's
        // color. For example, with 6 colors, slice 7 gets color 7 % 6 = 1, the same color as slice
        // 1.
        for (int i = 0; i < allPercents.size(); i++) {
            Double percent = allPercents.get(i);

            if (percent < 10) {// 低于10%的显示在图例的列表中
                colors.add(allColors.get(i % allColorSize));// 当数量大于颜色数量的时候，循环利用颜色列表。
                percents.add(percent);
            }
        }
        // 更新图例列表。
        if (colorAdapter == null) {
            colorAdapter = new ColorLegendAdapter(mContext);
            colorAdapter.setColors(colors);
            colorAdapter.setPercents(percents);
            colorListView.setAdapter(colorAdapter);
        } else {
            colorAdapter.setColors(colors);
            colorAdapter.setPercents(percents);
            colorAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 无数据时显示空视图
     */
    @Override
    public void showLoading() {
        // Dismisses the loading dialog, hides the report views and shows the empty view.
        DialogUtils.dismissDialog(loadingDialog);

        rootView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * 点击饼图某一项。
     *
     * @param position 第几项
     */
    @Override
    public void selectItem(int position) {
        // Passes the tapped slice to the presenter, which answers through showCategoryDetail; this
        // is skipped if no inventory presenter was bound.
        if (inventoryPresenter != null) {
            inventoryPresenter.selectItem(position);
        }
    }

    /**
     * 显示点击某一项的详情。类别、数量和比例占当前库存百分比。
     * <p/>
     * 描述：显示类别商品报表
     */
    @Override
    public void showCategoryDetail(InventoryReport.CategoryReport categoryReport, List<InventoryReport.ProductReport> productReportList) {
        categoryNameTv.setText(categoryReport.getCategoryName());

        // The same create-once, then replace-and-notify pattern as the color legend.
        if (productAdapter == null) {
            productAdapter = new ProductReportAdapter(mContext);
            productAdapter.setProducts(productReportList);
            productListView.setAdapter(productAdapter);
        } else {
            productAdapter.setProducts(productReportList);
            productAdapter.notifyDataSetChanged();
        }

        categoryAmountTv.setAmount(categoryReport.getTotalAmount());
        // The rate is multiplied by 100 before formatting to two decimals, so a rate of 0.1234
        // becomes 12.34 before the % sign is added.
        String percentStr = MoneyUtils.formatMoney(categoryReport.getRate() * 100, 2) + "%";
        categoryPercentTv.setText(percentStr);
    }

    /**
     * 显示指定仓库
     *
     * @param warehouse 仓库详情
     */
    @Override
    public void showWarehouse(Warehouse warehouse) {
        // do nothing
    }

    /**
     * 显示仓库列表
     *
     * @param wareHouseList 仓库列表
     */
    @Override
    public void showWarehouses(List<Warehouse> wareHouseList) {
        // Rebuilds the list on every call, so an older list is fully replaced, and warehouses with
        // any status other than 0 are left out. The popup is then recreated from the new list.
        warehouses = new ArrayList<>();
        for (Warehouse warehouse : wareHouseList) {
            if (warehouse.warehouseStatus == 0) {
                warehouses.add(warehouse);
            }
        }
        initWarehousePopup();
    }


    /**
     * 打印库存报表
     */
    @Override
    public void showProductReports(List<InventoryReport.ProductReport> reports, double amount) {
        // Reached after preparePrintData. The amount is formatted to two decimals for the
        // printout, and the loading dialog is dismissed whether printing finishes or a device
        // fails; a failure also shows a toast with that device's name.
        PrintManager.getInstance().printInventory(reports, MoneyUtils.formatMoney(amount, 2), new BluetoothPrinterManager.PrintResultListener() {
            @Override
            public void onFinished() {
                DialogUtils.dismissDialog(loadingDialog);
            }

            @Override
            public void onDeviceFailed(BluetoothDevice device) {
                DialogUtils.dismissDialog(loadingDialog);
                ToastUtils.showToast(mContext, String.format("打印机【%s】打印失败", device.getName()));
            }
        });
    }

    /**
     * 显示操作结果
     *
     * @param successful 是否成功
     * @param tips       提示
     */
    @Override
    public void showOperationResult(boolean successful, String tips) {
    }

    /**
     * 显示图表
     *
     * @param percents    比例列表。
     * @param inventories 库存金额。
     */
    @Override
    public void showChart(double[] percents, double inventories) {
        // Receiving chart data also switches the screen from the empty view to the report views.
        DialogUtils.dismissDialog(loadingDialog);

        rootView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);

        currentAmountTv.setAmount(inventories);

        // setData must come before updateColorList, because the legend reads the chart's color and
        // percent lists.
        pieChartView.setData(percents);
        updateColorList();
    }

    @Override
    public void addPresenter(IPresenter presenter) {
        super.addPresenter(presenter);
        // Each presenter is also passed to the base class; a presenter of neither type only
        // reaches super.
        if (presenter instanceof IAnalysisInventoryPresenter) {
            inventoryPresenter = (IAnalysisInventoryPresenter) presenter;
        } else if (presenter instanceof IWareHousePresenter) {
            warehousePresenter = (IWareHousePresenter) presenter;
        }
    }

    @Override
    protected void findWidget() {
        super.findWidget();

        pieChartView = (PieChartView) findViewById(R.id.inventory_analysis_pcv);
        productListView = (ListView) findViewById(R.id.analysis_inventory_lv);
        categoryNameTv = (TextView) findViewById(R.id.analysis_type_name_tv);
        currentAmountTv = (MoneyTextView) findViewById(R.id.analysis_inventory_current_amount_tv);
        categoryAmountTv = (MoneyTextView) findViewById(R.id.analysis_amount_tv);
        categoryPercentTv = (TextView) findViewById(R.id.category_percent_tv);
        colorListView = (ListView) findViewById(R.id.analysis_inventory_color_lv);
        emptyView = findViewById(R.id.analysis_empty_bg);
        rootView = findViewById(R.id.analysis_inventory_root_view);
        titleFunctionLl = (LinearLayout) findViewById(R.id.title_function_ll);
        leftFunctionIv = (ImageView) findViewById(R.id.left_function_iv);
        centerTitleTv = (TextView) findViewById(R.id.center_title_tv);
        warehouseTitleLl = (LinearLayout) findViewById(R.id.title_ware_house_ll);
    }

    @Override
    protected String getPageId() {
        return "库存分析";
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        // Hides the function container in the title bar; it still gets a click listener in
        // setListener.
        titleFunctionLl.setVisibility(View.GONE);

        loadingDialog = LoadingDialogs.createDialog(mContext, getString(R.string.loading));

        // Both queries start here: the warehouse list for the popup, and the report for warehouse
        // id 0, which matches the starting selectedWarehouseId.
        warehousePresenter.queryAllWareHouse();
        inventoryPresenter.loadInventoryReport(0);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.left_function_iv) {
            onBackPressed();
        } else if (viewId == R.id.title_ware_house_ll) {
            // The popup is shown only once there is at least one warehouse with status 0. It is
            // centred horizontally under the title's parent: with a 1080 px screen and a 400 px
            // popup, the x offset is (1080 - 400) / 2 = 340.
            if (warehouses != null && warehouses.size() > 0) {
                int currentScreenWidth = ScreenUtils.getScreenWidth(mContext);
                int warehousePopupWidth = warehousePopup.getContentWidth();
                warehousePopup.show((View) warehouseTitleLl.getParent(), (currentScreenWidth - warehousePopupWidth) / 2, 0);
            }
        }
    }

    /**
     * 选择仓库。
     *
     * @param position popup实际上有多个item。选择的是第几个。
     * @param item     仓库名
     */
    @Override
    public boolean onClick(int position, String item) {
        // The position indexes warehouses because initWarehousePopup added the names in the same
        // order.
        Warehouse warehouse = warehouses.get(position);
        // Picking the warehouse that is already selected does nothing. A new choice updates the
        // title and reloads the report for that warehouse id; the click always returns true.
        if (selectedWarehouseId != warehouse.warehouseID) {
            selectedWarehouseId = warehouse.warehouseID;
            centerTitleTv.setText(warehouse.warehouseName);

            loadingDialog = LoadingDialogs.createDialog(mContext, getString(R.string.loading));
            inventoryPresenter.loadInventoryReport(selectedWarehouseId);
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Presenters are created before super.onCreate, so they are already bound when initWidget
        // uses them.
        PresenterBinder.createPresenters(this, IAnalysisInventoryPresenter.class, IWareHousePresenter.class);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_analysis_inventory);
        findWidget();
        initWidget();
        setListener();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Dismisses the current dialog before the activity is torn down.
        DialogUtils.dismissDialog(loadingDialog);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int menuId = item.getItemId();
        if (menuId == R.id.item_menu_print) {
            // Printing needs Bluetooth to be on and at least one connected printer. In that case
            // preparePrintData runs, and the presenter later answers through showProductReports.
            // With Bluetooth on but no connected device, a "未连接" dialog is created and dismissed
            // after 300 ms; with Bluetooth off, only a toast appears. The print item returns true
            // in every case.
            if (BluetoothUtils.isBluetoothEnabled(BluetoothAdapter.getDefaultAdapter())) {
                List<BluetoothDevice> connectedDevices = BluetoothPrinterManager.getInstance().getConnectedDevices();
                if (connectedDevices != null && connectedDevices.size() > 0) {

                    loadingDialog = LoadingDialogs.createDialog(mContext, "正在进行打印");
                    if (inventoryPresenter != null) {
                        inventoryPresenter.preparePrintData();
                    }
                } else {
                    loadingDialog = LoadingDialogs.createDialog(mContext, "未连接");
                    mTitleTv.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtils.dismissDialog(loadingDialog);
                        }
                    }, 300);
                }
            } else {
                ToastUtils.showToast(mContext, "蓝牙已经关闭");
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void setListener() {
        super.setListener();

        // The activity itself handles chart taps, the back icon, and clicks on the title and
        // warehouse areas; onClick(View) acts only on the back icon and the warehouse title.
        pieChartView.setOnClickItemListener(this);
        leftFunctionIv.setOnClickListener(this);
        leftFunctionIv.setOnTouchListener(new ButtonTouchListener());
        titleFunctionLl.setOnClickListener(this);
        warehouseTitleLl.setOnClickListener(this);
    }
}
