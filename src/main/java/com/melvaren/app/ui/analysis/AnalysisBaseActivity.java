/*
 * Runs a report-analysis screen over a date range kept as startTime and endTime in epoch seconds,
 * with subclasses supplying the report path, the display and the printing. The range can be set
 * from the quick-pick popup, the custom date dialog or the loaded data, and it is shown in the two
 * date text views. Every change goes through setStartDate or setEndDate. The apply methods then
 * clamp the range and restart loader 0. onCreateLoader builds the provider URI from the current
 * range. The result is posted to the handler, which closes the loading dialog and calls the
 * subclass's showData.
 */
package com.melvaren.app.ui.analysis;

import com.melvaren.app.R;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.CallSuper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.connection.BluetoothPrinterManager;
import com.melvaren.app.ui.analysis.fragment.AnalysisHistogramFragment;
import com.melvaren.app.util.BluetoothUtils;
import com.melvaren.app.util.DateUtils;
import com.melvaren.app.util.DialogUtils;
import com.melvaren.app.widget.analysis.AnalysisBean;
import com.melvaren.app.widget.dialog.DateFilterDialog;
import com.melvaren.app.widget.LoadingDialogs;
import com.melvaren.app.widget.InventorySortTypePopup;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.lib.modservice.provider.ProviderContract;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 定义分析的界面的基本功能
 */

@SuppressWarnings("all")
public abstract class AnalysisBaseActivity extends BaseActivity implements
        LoaderManager.LoaderCallbacks, View.OnClickListener, AdapterView.OnItemClickListener, DateFilterDialog.DatePickerListener {

    /**
     * Start of the range in epoch seconds; 0 until initDateRange runs in onCreate.
     */
    protected long startTime = 0;
    /**
     * End of the range in epoch seconds, normally the last second of a day.
     */
    protected long endTime = 0;

    /**
     * One flag per print title, written by the dialog checkboxes and then handed to printReport.
     */
    private boolean[] printChoices;
    private Dialog printDialog;

    private Dialog loadingDialog;
    private RelativeLayout dateChooseLayout;     //筛选日期布局
    private InventorySortTypePopup datePopup;    //日期筛选 弹窗
    private DateFilterDialog customDatePicker;   //日期区间自定义筛选对话框
    private ImageView triangleImage;             //筛选按钮的三角形
    /**
     * Created when the activity is constructed, so its posts run on the main thread; onDestroy
     * clears them.
     */
    private Handler handler = new Handler();
    private View parentLayout;
    private TextView beginDateView;
    private TextView endDateView;

    /**
     * Sets the default range to this month, from its start through the end of today.
     */
    private void initDateRange() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // 设置截至时间为日末
        endTime = DateUtils.setToDayEnd(calendar).getTimeInMillis() / 1000;
        // The calendar was already moved to the end of today, so this is the start of the current
        // month.
        startTime = DateUtils.getMonthStartMillis(calendar) / 1000;
    }

    /**
     * Must run after initDateRange, because setupDateSelector shows startTime and endTime in the
     * date views.
     */
    private void initViews() {
        // Runs before mTitleTv is used by setTitleView below.
        findWidget();
        initWidget();

        setActionBarVisibility(View.VISIBLE);

        // Assigned before setupDateSelector, which looks up the date text views inside this
        // layout.
        parentLayout = findViewById(R.id.linearLayout_analysis_parent);
        dateChooseLayout = (RelativeLayout) findViewById(R.id.date_choose_analysis_rl);
        triangleImage = (ImageView) findViewById(R.id.triangle_analysis_iv);

        dateChooseLayout.setOnClickListener(this);

        customDatePicker = new DateFilterDialog(mContext, this);

        setTitleView(mTitleTv);

        setupDateSelector();
    }

    /**
     * 设置日期选择
     */
    private void setupDateSelector() {
        datePopup = new InventorySortTypePopup(mContext);
        List<String> sortList = new ArrayList<String>();
        sortList.add("今日");
        sortList.add("本周");
        sortList.add("本月");
        sortList.add("上月");
        sortList.add("上上月");
        sortList.add("自定义区间");
        // Position 2 is "本月", the same range initDateRange sets up.
        datePopup.setData(sortList, 2);
        datePopup.setOnItemClickListener(this);
        // Clears the triangle's selected state however the popup is closed, not only by the toggle
        // in onClick.
        datePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                triangleImage.setSelected(false);
            }
        });
        // 设置日期筛选
        beginDateView = (TextView) parentLayout.findViewById(R.id.analysis_begin_date_selector);
        setStartDate(startTime);
        endDateView = (TextView) parentLayout.findViewById(R.id.analysis_end_date_selector);
        setEndDate(endTime);
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // Both branches restart loader 0, so onCreateLoader runs again and builds its URI from the
        // current startTime and endTime.
        if (getSupportLoaderManager().hasRunningLoaders()) {
            getSupportLoaderManager().restartLoader(0, null, this);
        } else {
            getSupportLoaderManager().restartLoader(0, null, this);
        }
    }

    /**
     * 打印
     */
    private void showPrintDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("请选择打印内容");

        String[] printContents = getPrintTitles();
        // printChoices is replaced on each opening, so ticks do not carry over from an earlier
        // dialog.
        printChoices = getDefaultPrintChoices();

        // Each title needs its own flag, because the checkbox index is used to index printChoices.
        if (printContents.length != printChoices.length) {
            throw new RuntimeException("长度不一致");
        }

        builder.setMultiChoiceItems(printContents, printChoices, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                printChoices[which] = isChecked;
            }
        });

        builder.setNegativeButton(getString(R.string.cancel), null);
        builder.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Kept in a field so onDestroy can dismiss it if the activity goes away during
                // printing.
                printDialog = LoadingDialogs.createDialog(mContext, "正在进行打印");
                printReport(printChoices, new BluetoothPrinterManager.PrintResultListener() {
                    @Override
                    public void onFinished() {
                        // Closes the progress dialog 300 ms after printing reports finished.
                        mTitleTv.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtils.dismissDialog(printDialog);
                            }
                        }, 300);
                    }

                    @Override
                    public void onDeviceFailed(final BluetoothDevice device) {
                        // Shows the toast on the main thread, whichever thread reports the
                        // failure.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.show(mContext, "设备 " + device.getName() + " 打印失败");
                            }
                        });
                    }
                });
            }
        });
        builder.show();
    }

    /**
     * 调整结束日期
     */
    private void adjustEndDate() {
        // 2592000 seconds is 30 days. For example, a start of March 10 with an end of March 5
        // moves the end to the last second of April 9.
        if (isRangeExceeded() || isEndBeforeStart()) {
            // 开始日期后30天
            long startTime = this.startTime + 2592000L;
            setEndDate(DateUtils.getDayEndSeconds((int) startTime));
        }
    }

    /**
     * 调整开始日期
     */
    private void adjustStartDate() {
        // Mirror of adjustEndDate: the start moves to the beginning of the day 30 days before the
        // end.
        if (isRangeExceeded() || isEndBeforeStart()) {
            // 结束日期前30天
            long endTime = this.endTime - 2592000L;
            setStartDate(DateUtils.getDayStartSeconds((int) endTime));
        }
    }

    /**
     * 设置背景
     *
     * @param resId 背景颜色的资源id
     */
    protected void setParentBackground(int resId) {
        parentLayout.setBackgroundResource(resId);
    }

    /**
     * 设置标题栏的 标题
     *
     * @param textView 标题文本框
     */
    protected abstract void setTitleView(TextView textView);

    /**
     * 打印类型的选项
     *
     * @return 打印类型
     */
    protected abstract String[] getPrintTitles();

    /**
     * 打印的type的选择组的默认值
     *
     * @return 是否选择的boolean数组
     */
    protected abstract boolean[] getDefaultPrintChoices();

    /**
     * 显示数据
     * @param cursor 查询结果
     */
    protected abstract void showData(Cursor cursor);

    /**
     * 打印
     *
     * @param printChoices   boolean数组, true 表示要打印
     * @param resultListener 打印的结果的回调
     */
    protected abstract void printReport(boolean[] printChoices, BluetoothPrinterManager.PrintResultListener resultListener);

    /**
     * 显示在直方图
     * @param bean 直方图数据bean
     */
    protected void showAnalysisChart(AnalysisBean bean) {
        // Replaces the displayed range with the first and last item dates, parsed as yyyy-MM-dd,
        // without reloading.
        if (AnalysisBean.hasData(bean)) {

            String startDate = bean.getItems()[0].getDate();
            String endDate = bean.getItems()[bean.getItems().length - 1].getDate();

            setStartDate(DateUtils.getDayStartSeconds(DateUtils.parseToSeconds(startDate, "yyyy-MM-dd")));
            setEndDate(DateUtils.getDayEndSeconds(DateUtils.parseToSeconds(endDate, "yyyy-MM-dd")));

            AnalysisHistogramFragment histogramFragment = AnalysisHistogramFragment.newInstance(bean);
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            transaction.replace(R.id.analysis_histogram_fragment, histogramFragment);
            transaction.commit();

        } else {
            showNoData();
        }
    }

    /**
     * 当数据为空时显示
     */
    protected void showNoData() {
        ToastUtils.show(this, "没有数据");
    }

    /**
     * 回调数据
     * @param cursor cursor
     */
    public void onCursorLoaded(Loader<Cursor> loader, final Cursor cursor) {
        // Posting defers the dialog dismissal and showData until after the loader callback has
        // returned.
        handler.post(new Runnable() {
            @Override
            public void run() {
                DialogUtils.dismissDialog(loadingDialog);
                showData(cursor);
            }
        });
    }

    /**
     * 替换fragment
     * @param newFragment 新的fragment
     * @param containerViewId Fragment容器的id
     */
    protected void replaceFragment(Fragment newFragment, int containerViewId) {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        transaction.replace(containerViewId, newFragment);
        transaction.commit();
    }

    /**
     * 设置开始日期
     * @param timeStamp 日期时间戳
     */
    protected void setStartDate(long timeStamp) {
        // Only sets the field and the label; clamping and reloading happen in applyStartDate.
        this.startTime = timeStamp;
        String dateStr = DateUtils.formatDate(startTime);
        beginDateView.setText(dateStr);
    }

    /**
     * 设置结束日期
     * @param timeStamp 日期时间戳
     */
    protected void setEndDate(long timeStamp) {
        this.endTime = timeStamp;
        String dateStr = DateUtils.formatDate(endTime);
        endDateView.setText(dateStr);
    }

    /**
     * 应用开始日期
     */
    protected void applyStartDate() {
        // Refreshes the label, then clamps the end to within 30 days of the start, then reloads.
        setStartDate(startTime);
        adjustEndDate();
        loadData();
    }

    /**
     * 应用结束日期
     */
    protected void applyEndDate() {
        // Same as applyStartDate, but the start is the side moved to fit within 30 days.
        setEndDate(endTime);
        adjustStartDate();
        loadData();
    }

    @Override
    protected String getPageId() {
        return "进货,出货,毛利分析父类Activity";
    }

    @Override
    public void onClick(View v) {
        // Toggles the popup and keeps the triangle's selected state in step with it.
        if (v.getId() == R.id.date_choose_analysis_rl) {
            if (datePopup.isShowing()) {
                datePopup.dismiss();
                triangleImage.setSelected(false);
            } else {
                datePopup.show(dateChooseLayout);
                triangleImage.setSelected(true);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_analysis_base);
        // The range has to exist before the views show it and before loadData builds the query.
        initDateRange();
        initViews();
        loadData();
    }

    /**
     * 子类得到查询报表的path
     *
     * @return 查询报表的path
     */
    protected abstract String getReportPath();

    /**
     * Dismisses any earlier loading dialog first, so at most one is held in loadingDialog.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // 关闭 加载dialog
        DialogUtils.dismissDialog(loadingDialog);
        // 显示加载dialog
        loadingDialog = LoadingDialogs.createDialog(AnalysisBaseActivity.this);
        // 构造uri
        Uri providerUri = ProviderContract.Calculate.getContentUri(getPackageName());
        String providerPath = ProviderContract.Calculate.getTimeRangePath(startTime, endTime);
        // The path is the provider URI, then the subclass report path, then the time-range segment
        // built from the seconds values.
        Uri uri = Uri.parse(providerUri + getReportPath() + providerPath);
        return new CursorLoader(AnalysisBaseActivity.this, uri, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The cast relies on this activity creating only CursorLoaders in onCreateLoader.
        onCursorLoaded(loader, (Cursor) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_print, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @CallSuper
    @Override
    protected void onDestroy() {
        // Drops pending posts, so showData cannot run after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        DialogUtils.dismissDialog(this.printDialog);
        DialogUtils.dismissDialog(this.loadingDialog);
        // Loader 0 is the only loader that loadData restarts.
        getSupportLoaderManager().destroyLoader(0);
        super.onDestroy();
    }

    /**
     * Positions follow the order of the list in setupDateSelector, from 0 for "今日" to 5 for
     * "自定义区间".
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        datePopup.dismiss();
        datePopup.selectItem(position);
        triangleImage.setSelected(false);
        // 时间容器
        Calendar calendar = Calendar.getInstance();
        // 今日
        if (position == 0) {

            // Today's range, from the start to the end of the current day in seconds.
            int currentTime = (int) (System.currentTimeMillis() / 1000);
            startTime = DateUtils.getDayStartSeconds(currentTime);
            endTime = DateUtils.getDayEndSeconds(currentTime);
            applyStartDate();
            applyEndDate();

        } else if (position == 1) {

            // From the start of this week through the end of today.
            startTime = DateUtils.getWeekStartSeconds();
            endTime = DateUtils.setToDayEnd(calendar).getTimeInMillis() / 1000;
            applyStartDate();
            applyEndDate();

        } else if (position == 2) {

            // Same range as initDateRange, the current month up to today.
            endTime = DateUtils.setToDayEnd(calendar).getTimeInMillis() / 1000;
            startTime = DateUtils.getMonthStartMillis(calendar) / 1000;
            applyStartDate();
            applyEndDate();

        } else if (position == 3) {

            // 本月初往前2天, 即上月
            calendar.setTimeInMillis(DateUtils.getMonthStartMillis(calendar) - 172800000L);
            // 172800000 ms is two days. For example, going back two days from March 1 lands on
            // February 27, so the range is the whole of February.
            startTime = DateUtils.getMonthStartMillis(calendar) / 1000;
            endTime = DateUtils.getMonthEndMillis(calendar) / 1000;
            applyStartDate();
            applyEndDate();

        } else if (position == 4) {

            // 本月初往前32天, 即上上月
            calendar.setTimeInMillis(DateUtils.getMonthStartMillis(calendar) - 2764800000L);
            // 2764800000 ms is 32 days. Going back from March 1 lands on January 28, so the range
            // is the whole of January.
            startTime = DateUtils.getMonthStartMillis(calendar) / 1000;
            endTime = DateUtils.getMonthEndMillis(calendar) / 1000;
            applyStartDate();
            applyEndDate();

        } else if (position == 5) {

            // The dialog takes milliseconds, so the seconds fields are scaled up; the chosen range
            // returns through onDateSet.
            customDatePicker.setDateRange(startTime * 1000, endTime * 1000);
            customDatePicker.showIn(dateChooseLayout);
        }
    }

    /**
     * 判断是否超出30天
     *
     * @return 是否时间段是否超出30天
     */
    private boolean isRangeExceeded() {
        // More than 30 days apart counts as exceeding; exactly 30 is allowed.
        long days = DateUtils.daysBetween(startTime, endTime);
        return days > 30;
    }

    /**
     * 判断结束日期是否在开始日期之前
     *
     * @return 结束日期是否在开始日期之前
     */
    private boolean isEndBeforeStart() {
        return endTime < startTime;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_menu_print) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // Checks that Bluetooth is on, then that a printer is connected, before offering the
            // print choices.
            if (BluetoothUtils.isBluetoothEnabled(adapter)) {
                List<BluetoothDevice> connectedDevices = BluetoothPrinterManager.getInstance().getConnectedDevices();
                // A null or empty device list both mean no printer is connected.
                if (connectedDevices == null || connectedDevices.size() <= 0) {
                    DialogUtils.showMessage(mContext, "未连接设备", "请在 管店-基础设置-设备 进行设备连接");
                } else {
                    showPrintDialog();
                }
            } else {
                ToastUtils.show(mContext, "蓝牙已经关闭");
            }
            // The print item counts as handled even when no dialog opens.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDateSet(long startTime, long endTime) {
        // Converts the dialog's milliseconds to the seconds used everywhere else before applying
        // and reloading.
        this.startTime = startTime / 1000;
        this.endTime = endTime / 1000;
        applyStartDate();
        applyEndDate();
    }
}
