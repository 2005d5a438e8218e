/*
 * Shows a customer sales report for a chosen date range. A header inside the list holds the date
 * label, six summary figures and a title row, and a pinned copy of that row appears once the
 * header scrolls away. initWidget sets the range to the current month and asks the presenter for
 * data; the presenter answers through showReportSummary, which fills the summary and hands the
 * customer rows to CustomListAdapter. A new date from the popup or the custom dialog recomputes
 * startDate and endDate in seconds and reloads. Sort order and sales index only reconfigure the
 * adapter, and a row tap opens the customer detail with the same range.
 */
package com.melvaren.app.ui.analysis;

import com.melvaren.app.R;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.callback.CustomReportSummaryView;
import com.melvaren.app.presenter.ICustomAnalysisPresenter;
import com.melvaren.app.presenter.IPresenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.ui.analysis.adapter.CustomListAdapter;
import com.melvaren.app.util.DateUtils;
import com.melvaren.app.util.DialogUtils;
import com.melvaren.app.util.MoneyUtils;
import com.melvaren.app.widget.IndexSelectPopup;
import com.melvaren.app.widget.InventorySortTypePopup;
import com.melvaren.app.widget.LoadingDialogs;
import com.melvaren.app.widget.dialog.DateFilterDialog;
import com.melvaren.app.widget.textview.MoneyTextView;
import com.melvaren.lib.modcore.model.CustomReport;
import com.melvaren.lib.modcore.model.CustomReportSummary;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * @name 客户统计
 */
public class AnalysisCustomActivity extends BaseActivity
        implements View.OnClickListener, AbsListView.OnScrollListener, CustomReportSummaryView,
        DateFilterDialog.DatePickerListener {

    /**
     * 根布局
     */
    private LinearLayout rootLayout;
    /**
     * 客户列表
     */
    private ListView detailListView;
    /**
     * header布局
     */
    private View headerView;
    /**
     * 标题布局（吸顶）
     */
    private RelativeLayout titleLayout;
    /**
     * header标题布局
     */
    private RelativeLayout headerTitleLayout;

    /**
     * 日期
     */
    private TextView dateTextView;

    /**
     * 销售额
     */
    private MoneyTextView saleAmountText;
    /**
     * 销售额 - 笔数
     */
    private TextView saleCountText;
    /**
     * 净销售额
     */
    private MoneyTextView netSaleAmountText;
    /**
     * 净销售额 - 笔数
     */
    private TextView netSaleCountText;
    /**
     * 毛利
     */
    private MoneyTextView totalProfitText;
    /**
     * 毛利 - 利润率
     */
    private TextView profitRatioText;
    /**
     * 更多
     */
    private TextView moreText;

    // --------------------- 列表标题文字 - header --------------
    /**
     * 客户数
     */
    private TextView customCountText;
    /**
     * 排序
     */
    private TextView sortOrderText;
    /**
     * 销售指标
     */
    private TextView saleIndexText;

    // --------------------- 列表标题文字 - 吸顶标题 --------------
    /**
     * 客户数
     */
    private TextView titleCustomCountText;
    /**
     * 排序
     */
    private TextView titleSortOrderText;
    /**
     * 销售指标
     */
    private TextView titleSaleIndexText;

    /**
     * Presenter
     */
    private ICustomAnalysisPresenter presenter;

    /**
     * Latest summary from showReportSummary; it stays null until the first load answers, and the
     * more link passes it on as is.
     */
    private CustomReportSummary reportSummary;

    /**
     * The loading dialog on screen; every load dismisses the previous one before creating a new
     * one, and showReportSummary closes it when data arrives.
     */
    private Dialog loadingDialog;

    /**
     * false means descending; onClick flips it and passes each new value to the adapter.
     */
    private boolean sortAscending = false;
    /**
     * Labels for the sales index, read from R.array.custom_index_type and looked up by the index
     * the popup reports.
     */
    private String[] indexTypes;
    /**
     * Last index chosen in the popup, 0 until one is picked; values of 10 and above make a row tap
     * open the detail in return mode.
     */
    private int selectedIndex;
    /**
     * Position in the date popup list: 0 to 4 are preset ranges computed by applyDateType, and 5
     * is the custom range.
     */
    private int selectedDateType;
    /**
     * Range bounds in seconds; the custom picker works in milliseconds, so values are multiplied
     * or divided by 1000 where they cross to it.
     */
    private long startDate;
    private long endDate;
    /**
     * 销售指标更多视图
     */
    private IndexSelectPopup indexPopup;
    /**
     * 日期类型视图
     */
    private InventorySortTypePopup datePopup;
    /**
     * 自定义日期视图
     */
    private DateFilterDialog datePicker;

    /**
     * 客户列表适配器
     */
    private CustomListAdapter adapter;

    @Override
    protected String getPageId() {
        return "客户分析";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The presenter is created before super.onCreate and reaches this activity through
        // addPresenter; it has to be set before initWidget, which calls loadCustomReportSummary.
        PresenterBinder.createPresenters(this, ICustomAnalysisPresenter.class);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_analysis_custom);
        findWidget();
        initWidget();
        setListener();
    }

    @Override
    protected void findWidget() {
        super.findWidget();
        rootLayout = (LinearLayout) findViewById(R.id.custom_root_Ll);
        detailListView = (ListView) findViewById(R.id.custom_detail_lv);
        // The pinned title row repeats the header's count, sort and index labels, so every update
        // below writes both copies.
        titleLayout = (RelativeLayout) findViewById(R.id.custom_title_rl);
        titleCustomCountText = (TextView) findViewById(R.id.custom_title_custom_count_tv);
        titleSortOrderText = (TextView) findViewById(R.id.custom_title_order_tv);
        titleSaleIndexText = (TextView) findViewById(R.id.custom_title_sale_index_tv);
        // The header is inflated against the list for its layout params but not attached, so its
        // children are looked up on headerView and not through the activity.
        headerView = LayoutInflater.from(this).inflate(R.layout.activity_analysis_custom_head_view, detailListView, false);
        dateTextView = (TextView) headerView.findViewById(R.id.analysis_header_date_tv);
        headerTitleLayout = (RelativeLayout) headerView.findViewById(R.id.analysis_header_title_rl);
        saleAmountText = (MoneyTextView) headerView.findViewById(R.id.analysis_header_summary_sale_amount_tv);
        saleCountText = (TextView) headerView.findViewById(R.id.analysis_header_summary_sale_count_tv);
        netSaleAmountText = (MoneyTextView) headerView.findViewById(R.id.analysis_header_summary_net_sale_amount_tv);
        netSaleCountText = (TextView) headerView.findViewById(R.id.analysis_header_summary_net_sale_count_tv);
        totalProfitText = (MoneyTextView) headerView.findViewById(R.id.analysis_header_summary_total_profit_amount_tv);
        profitRatioText = (TextView) headerView.findViewById(R.id.analysis_header_summary_profit_ratio_tv);
        moreText = (TextView) headerView.findViewById(R.id.analysis_header_summary_more_tv);

        customCountText = (TextView) headerView.findViewById(R.id.analysis_header_custom_count);
        sortOrderText = (TextView) headerView.findViewById(R.id.analysis_header_custom_sort_order);
        saleIndexText = (TextView) headerView.findViewById(R.id.analysis_header_custom_sale_index);
    }

    @Override
    protected void initWidget() {
        super.initWidget();

        setTitle("客户统计");
        // 初始化销售指标列表
        indexTypes = getResources().getStringArray(R.array.custom_index_type);
        // Added before setAdapter, the header takes list position 0, which is why row taps
        // subtract 1 to reach adapter items.
        detailListView.addHeaderView(headerView);
        adapter = new CustomListAdapter(mContext);
        detailListView.setAdapter(adapter);
        datePicker = new DateFilterDialog(this, this);
        indexPopup = new IndexSelectPopup(mContext);

        datePopup = new InventorySortTypePopup(mContext);
        datePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                AnalysisCustomActivity.this.dateTextView.setSelected(false);
            }
        });

        // The order here must match applyDateType's cases 0 to 4 and the check for position 5 in
        // the popup listener.
        List<String> dateTypes = new ArrayList<>();
        dateTypes.add("今日");
        dateTypes.add("本周");
        dateTypes.add("本月");
        dateTypes.add("上月");
        dateTypes.add("上上月");
        dateTypes.add("自定义区间");
        // Starts on 本月: applyDateType(2) gives the first second of the current month through the
        // end of today.
        selectedDateType = 2;
        applyDateType(selectedDateType);
        DialogUtils.dismissDialog(loadingDialog);
        loadingDialog = LoadingDialogs.createDialog(this, "正在加载");
        datePopup.setData(dateTypes, selectedDateType);
        presenter.loadCustomReportSummary(startDate, endDate);
    }

    @Override
    protected void setListener() {
        super.setListener();
        detailListView.setOnScrollListener(this);
        detailListView.setDivider(null);
        detailListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header; a tap at position 3, for example, opens adapter item
                // 2.
                if (position >= 1) {
                    String customId = adapter.getCustomItem(position - 1).customId;
                    String customName = adapter.getCustomItem(position - 1).customName;
                    // selectedIndex >= 10 is passed as the return flag, so with index 12 chosen
                    // the detail page shows the customer's return report instead of sales.
                    AnalysisCustomDetailActivity.start(mContext, customId, customName,
                            selectedIndex >= 10, startDate, endDate);
                }
            }
        });
        indexPopup.setOnIndexSelectListener(new IndexSelectPopup.OnIndexSelectListener() {
            @Override
            public void onIndexSelected(int index) {
                // Only indices 7 and 13 shrink both labels to 80% width and height; every other
                // index sets 1 back so an earlier shrink does not carry over.
                if (index == 7 || index == 13) {
                    titleSaleIndexText.setTextScaleX(0.8f);
                    titleSaleIndexText.setScaleY(0.8f);
                    saleIndexText.setTextScaleX(0.8f);
                    saleIndexText.setScaleY(0.8f);
                } else {
                    titleSaleIndexText.setTextScaleX(1);
                    titleSaleIndexText.setScaleY(1);
                    saleIndexText.setTextScaleX(1);
                    saleIndexText.setScaleY(1);
                }
                saleIndexText.setText(indexTypes[index]);
                titleSaleIndexText.setText(indexTypes[index]);
                adapter.setIndex(index);
                // The count is read back from the adapter after setIndex, so the labels show what
                // the adapter now reports.
                customCountText.setText("客户数: " + adapter.getCount());
                titleCustomCountText.setText("客户数: " + adapter.getCount());
                selectedIndex = index;
            }
        });
        datePopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The choice is stored before branching, so when a custom range later reaches
                // onDateRangeSelected, applyDateType sees 5 and keeps the picked bounds.
                selectedDateType = position;
                if (position == 5) {
                    // The picker opens on the current range, turned from seconds into
                    // milliseconds; no load happens here, it waits for onDateRangeSelected.
                    datePicker.setDateRange(startDate * 1000, endDate * 1000);
                    datePicker.showIn(rootLayout);
                } else {
                    applyDateType(selectedDateType);
                    DialogUtils.dismissDialog(loadingDialog);
                    loadingDialog = LoadingDialogs.createDialog(AnalysisCustomActivity.this, "正在加载");
                    presenter.loadCustomReportSummary(startDate, endDate);
                }
                datePopup.dismiss();
                AnalysisCustomActivity.this.dateTextView.setSelected(false);
            }
        });
        sortOrderText.setOnClickListener(this);
        titleSortOrderText.setOnClickListener(this);
        saleIndexText.setOnClickListener(this);
        titleSaleIndexText.setOnClickListener(this);
        dateTextView.setOnClickListener(this);
        moreText.setOnClickListener(this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Header 标题滚出顶部时显示吸顶标题
        int top = headerTitleLayout.getTop() + headerView.getTop();
        // top is the title's offset from the list top. The pinned copy shows once the title
        // reaches or passes the top, or once the header has left the list. While the header is
        // shown, a zero offset inside it keeps it hidden.
        if (firstVisibleItem > 0 || (headerTitleLayout.getTop() != 0 && top <= 0)) {
            titleLayout.setVisibility(View.VISIBLE);
        } else {
            titleLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Dispatches taps by view id: the two sort labels toggle order, the two index labels open the
     * index popup anchored to the tapped label's parent row, the date label toggles the date
     * popup, and the more link opens the extra summary page.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.custom_title_order_tv ||
                id == R.id.analysis_header_custom_sort_order) {
            // 降序升序切换
            if (sortAscending) {
                // From ascending a tap goes to 降序 with the down arrow, otherwise to 升序 with the up
                // arrow; both label copies and the adapter change together.
                sortAscending = false;
                sortOrderText.setText("降序");
                titleSortOrderText.setText("降序");
                sortOrderText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_down, 0);
                titleSortOrderText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_down, 0);
                adapter.setSortAscending(false);
            } else {
                sortAscending = true;
                sortOrderText.setText("升序");
                titleSortOrderText.setText("升序");
                sortOrderText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_up, 0);
                titleSortOrderText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_up, 0);
                adapter.setSortAscending(true);
            }
        } else if (id == R.id.custom_title_sale_index_tv ||
                id == R.id.analysis_header_custom_sale_index) {
            // 销售指标弹窗
            indexPopup.show((View) v.getParent());
        } else if (id == R.id.analysis_header_date_tv) {
            // 日期类型弹窗
            if (datePopup.isShowing()) {
                datePopup.dismiss();
                dateTextView.setSelected(false);
            } else {
                // The current choice is highlighted before showing, and the date label's selected
                // state follows whether the popup is open; the dismiss listener clears it when the
                // popup closes some other way.
                datePopup.selectItem(selectedDateType);
                datePopup.show((View) v.getParent());
                dateTextView.setSelected(true);
            }
        } else if (id == R.id.analysis_header_summary_more_tv) {
            // Passes the visible range text and reportSummary, which is null if no summary has
            // arrived yet.
            AnalysisCustomMoreActivity.start(this, dateTextView.getText().toString(), reportSummary);
        }
    }

    @Override
    public void showReportSummary(CustomReportSummary summary, List<CustomReport> customReportList) {
        // Every summary load ends here: the dialog is closed and the summary kept for the more
        // page.
        DialogUtils.dismissDialog(loadingDialog);
        reportSummary = summary;

        saleAmountText.setAmount(summary.totalSaleAmount);
        // Order counts get the 单 suffix, and profitRatio is shown through MoneyUtils.format.
        saleCountText.setText(summary.totalSaleManifestCount + "单");
        netSaleAmountText.setAmount(summary.netSaleAmount);
        netSaleCountText.setText(summary.netSaleManifestCount + "单");
        totalProfitText.setAmount(summary.totalProfitAmount);
        profitRatioText.setText(MoneyUtils.format(summary.profitRatio));

        adapter.setData(customReportList);
        // The count labels are refreshed from the adapter after setData, as onIndexSelected also
        // does.
        customCountText.setText("客户数: " + adapter.getCount());
        titleCustomCountText.setText("客户数: " + adapter.getCount());
    }

    @Override
    public void addPresenter(IPresenter presenter) {
        super.addPresenter(presenter);
        // super receives every presenter; only an ICustomAnalysisPresenter is kept in the field.
        if (presenter instanceof ICustomAnalysisPresenter) {
            this.presenter = (ICustomAnalysisPresenter) presenter;
        }
    }

    @Override
    public void onDateRangeSelected(long startDate, long endDate) {
        // The picker reports milliseconds. startDate only drops to seconds, while endDate drops to
        // seconds and then moves to the last second of its day, so the last picked day counts in
        // full: 1,700,000,000,000 ms becomes 1,700,000,000 s before getDayEndSeconds moves it.
        this.startDate = startDate / 1000;
        this.endDate = DateUtils.getDayEndSeconds((int) (endDate / 1000));
        // Here selectedDateType is 5, which matches no case, so applyDateType only rewrites the
        // date label from the bounds just stored.
        applyDateType(selectedDateType);
        DialogUtils.dismissDialog(loadingDialog);
        loadingDialog = LoadingDialogs.createDialog(this, "正在加载");
        presenter.loadCustomReportSummary(this.startDate, this.endDate);
    }

    /**
     * 计算时间
     *
     * @param dateType 时间类型
     */
    private void applyDateType(int dateType) {
        // Fills startDate and endDate in seconds for presets 0 to 4 and always rewrites the label;
        // any other value keeps the current bounds.
        int curSecond = (int) (System.currentTimeMillis() / 1000);
        Calendar calendar = Calendar.getInstance();
        switch (dateType) {
            case 0:
                startDate = DateUtils.getDayStartSeconds(curSecond);
                endDate = DateUtils.getDayEndSeconds(curSecond);
                break;
            case 1:
                // This week and this month both end at the end of today, not at the end of the
                // period.
                endDate = DateUtils.setToDayEnd(calendar).getTimeInMillis() / 1000;
                startDate = DateUtils.getWeekStartSeconds();
                break;
            case 2:
                endDate = DateUtils.setToDayEnd(calendar).getTimeInMillis() / 1000;
                startDate = DateUtils.getMonthStartMillis(calendar) / 1000;
                break;
            case 3:
                // Stepping 2 days back from the first day of this month always lands in the
                // previous month, whose bounds are then taken; 2 * 24 * 60 * 60 * 1000 is
                // 172,800,000 and fits in an int.
                calendar.setTimeInMillis(DateUtils.getMonthStartMillis(calendar) - 2 * 24 * 60 * 60 * 1000);
                startDate = DateUtils.getMonthStartMillis(calendar) / 1000;
                endDate = DateUtils.getMonthEndMillis(calendar) / 1000;
                break;
            case 4:
                // 32 days back from this month's start passes the whole previous month of 28 to 31
                // days and lands 1 to 4 days before the end of the month before it. The long
                // literals are needed because 32 days is 2,764,800,000 ms, above the int maximum
                // of 2,147,483,647.
                calendar.setTimeInMillis(DateUtils.getMonthStartMillis(calendar) - 32L * 24L * 60L * 60L * 1000L);
                startDate = DateUtils.getMonthStartMillis(calendar) / 1000;
                endDate = DateUtils.getMonthEndMillis(calendar) / 1000;
                break;
        }
        // The label reads start 至 end, and this same text is what the more page receives.
        dateTextView.setText(String.format("%s 至 %s", DateUtils.formatDate(startDate), DateUtils.formatDate(endDate)));
    }

    /**
     * Launches with no extras; the range always starts on the current month.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, AnalysisCustomActivity.class);
        context.startActivity(intent);
    }
}
