/*
 * Shows one customer's sales or return figures for the range the page was started with. start
 * packs the customer id and name, a return flag and the range into the intent; initWidget reads
 * them back, shows either the sales block or the return block, and asks the presenter for the
 * matching report. The presenter answers through showSalesReport or showReturnReport, which fill
 * the totals and add a ReportGridFragment built from the lists into the grid container.
 */
package com.melvaren.app.ui.analysis;

import com.melvaren.app.R;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.callback.CustomReportView;
import com.melvaren.app.presenter.ICustomAnalysisDetailPresenter;
import com.melvaren.app.presenter.IPresenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.ui.analysis.fragment.ReportGridFragment;
import com.melvaren.app.util.DateUtils;
import com.melvaren.app.util.DialogUtils;
import com.melvaren.app.widget.LoadingDialogs;
import com.melvaren.app.widget.textview.CircleDrawableTextView;
import com.melvaren.app.widget.textview.MoneyTextView;
import com.melvaren.lib.modcore.model.CustomCategoryReport;
import com.melvaren.lib.modcore.model.CustomCategoryReturnReport;
import com.melvaren.lib.modcore.model.CustomDetailReport;
import com.melvaren.lib.modcore.model.CustomProductReport;
import com.melvaren.lib.modcore.model.CustomProductReturnReport;
import com.melvaren.lib.modcore.model.Manifest;

import java.util.ArrayList;

/**
 * @name 客户分析详情统计
 *
 */
public class AnalysisCustomDetailActivity extends BaseActivity implements CustomReportView {

    /**
     * Extra keys shared by start, which writes them, and initWidget, which reads them back.
     */
    private static final String KEY_CUSTOM_ID = "extra_custom_id";
    private static final String KEY_CUSTOM_NAME = "extra_custom_name";
    private static final String KEY_IS_RETURN = "extra_is_return";
    private static final String KEY_START_DATE = "extra_start_date";
    private static final String KEY_END_DATE = "extra_end_date";

    /**
     * 客户姓名头像文字
     */
    private CircleDrawableTextView nameImageText;
    /**
     * 客户姓名
     */
    private TextView nameText;
    /**
     * 日期
     */
    private TextView dateText;
    /**
     * 销售额
     */
    private MoneyTextView amountText;
    /**
     * 销售额-笔数
     */
    private TextView countText;
    /**
     * 应收金额
     */
    private MoneyTextView arAmountText;
    /**
     * 应收金额-笔数
     */
    private TextView arCountText;
    /**
     * 销售报表容器布局
     */
    private LinearLayout detailLayout;
    /**
     * 退单报表容器布局
     */
    private RelativeLayout returnLayout;
    /**
     * 退货额
     */
    private MoneyTextView returnAmountText;
    /**
     * 退货额-笔数
     */
    private TextView returnCountText;
    /**
     * grid容器
     */
    private LinearLayout gridContainer;

    /**
     * Presenter
     */
    private ICustomAnalysisDetailPresenter presenter;

    private Dialog loadingDialog;

    @Override
    protected String getPageId() {
        return "客户详情统计";
    }

    /**
     * 启动客户详情统计页面
     *
     * @param context    上下文
     * @param customId   客户 id
     * @param customName 客户 名
     * @param isReturn 是否为退单统计
     * @param startDate  开始时间
     * @param endDate    截止时间
     */
    public static void start(Context context, String customId, String customName, boolean isReturn, long startDate, long endDate) {
        // The dates are stored as passed; the customer list page passes seconds, and formatDate
        // here gets the same values it got there.
        Intent intent = new Intent(context, AnalysisCustomDetailActivity.class);
        intent.putExtra(KEY_CUSTOM_ID, customId);
        intent.putExtra(KEY_CUSTOM_NAME, customName);
        intent.putExtra(KEY_IS_RETURN, isReturn);
        intent.putExtra(KEY_START_DATE, startDate);
        intent.putExtra(KEY_END_DATE, endDate);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The presenter has to be set through addPresenter before initWidget, which calls it.
        PresenterBinder.createPresenters(this, ICustomAnalysisDetailPresenter.class);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_analysis_custom_detail);
        findWidget();
        initWidget();
        setListener();
    }

    @Override
    protected void findWidget() {
        super.findWidget();
        gridContainer = (LinearLayout) findViewById(R.id.analysis_detail_grid_fragment);
        detailLayout = (LinearLayout) findViewById(R.id.custom_detail_ll);
        returnLayout = (RelativeLayout) findViewById(R.id.custom_detail_return_rl);
        nameImageText = (CircleDrawableTextView) findViewById(R.id.custom_detail_name_img_tv);
        nameText = (TextView) findViewById(R.id.custom_detail_name_tv);
        dateText = (TextView) findViewById(R.id.custom_detail_date_tv);
        amountText = (MoneyTextView) findViewById(R.id.custom_detail_amount_tv);
        countText = (TextView) findViewById(R.id.custom_detail_count_tv);
        arAmountText = (MoneyTextView) findViewById(R.id.custom_detail_ar_amount_tv);
        arCountText = (TextView) findViewById(R.id.custom_detail_ar_count_tv);
        returnAmountText = (MoneyTextView) findViewById(R.id.custom_detail_return_amount_tv);
        returnCountText = (TextView) findViewById(R.id.custom_detail_return_count_tv);
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        setTitle("客户订单明细");
        Intent intent = getIntent();
        String customId = intent.getStringExtra(KEY_CUSTOM_ID);
        String customName = intent.getStringExtra(KEY_CUSTOM_NAME);
        // Missing extras fall back to false and 0, so a bare intent asks for a sales report from 0
        // to 0.
        boolean isReturn = intent.getBooleanExtra(KEY_IS_RETURN, false);
        long startDate = intent.getLongExtra(KEY_START_DATE, 0);
        long endDate = intent.getLongExtra(KEY_END_DATE, 0);
        nameText.setText(customName);
        // The name fills both the text and the round avatar label.
        nameImageText.setText(customName);
        dateText.setText(String.format("%s 至 %s", DateUtils.formatDate(startDate ), DateUtils.formatDate(endDate)));
        // Return mode hides the sales block, shows the return block and loads return data;
        // otherwise the reverse. Each branch opens a loading dialog that the matching show method
        // closes.
        if (isReturn) {
            detailLayout.setVisibility(View.GONE);
            returnLayout.setVisibility(View.VISIBLE);
            // 获取退单明细
            DialogUtils.dismissDialog(loadingDialog);
            loadingDialog = LoadingDialogs.createDialog(this, "正在加载");
            presenter.loadCustomReturnDetailReport(startDate, endDate, customId);
        } else {
            detailLayout.setVisibility(View.VISIBLE);
            returnLayout.setVisibility(View.GONE);
            // 获取销售明细
            DialogUtils.dismissDialog(loadingDialog);
            loadingDialog = LoadingDialogs.createDialog(this, "正在加载");
            presenter.loadCustomDetailReport(startDate, endDate, customId);
        }
    }

    @Override
    public void showSalesReport(CustomDetailReport report, ArrayList<Manifest> manifestList,
                                ArrayList<CustomCategoryReport> categoryReportList,
                                ArrayList<CustomProductReport> productReportList) {
        DialogUtils.dismissDialog(loadingDialog);
        // Two totals are shown, all orders and receivable orders, each with its count inside the
        // label.
        amountText.setAmount(report.totalManifestAmount);
        countText.setText(String.format("全部货单(%d)", report.totalManifestCount));
        arAmountText.setAmount(report.totalARAPManifestAmount);
        arCountText.setText(String.format("应收货单(%d)", report.totalARAPManifestCount));
        // Mode 4 gets the sales category and product lists with both return lists null;
        // showReturnReport passes 5 and the reverse.
        final ReportGridFragment fragment = ReportGridFragment.newInstance(4,
                report, manifestList, categoryReportList, productReportList, null, null);
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // add, not replace: each call puts one more fragment into the container, and initWidget
        // starts one load per creation.
        transaction.add(R.id.analysis_detail_grid_fragment, fragment);
        // The transaction is built now but committed from a posted Runnable, so it runs after the
        // current main-thread work; commitAllowingStateLoss does not throw if state was already
        // saved, though the fragment may then be absent after a restore.
        gridContainer.post(new Runnable() {
            @Override
            public void run() {
                transaction.commitAllowingStateLoss();
            }
        });
    }

    @Override
    public void showReturnReport(CustomDetailReport report, ArrayList<Manifest> manifestList,
                                 ArrayList<CustomCategoryReturnReport> categoryReports,
                                 ArrayList<CustomProductReturnReport> productReports) {
        DialogUtils.dismissDialog(loadingDialog);
        // In return mode only the return total and its order count are shown.
        returnAmountText.setAmount(report.totalManifestAmount);
        returnCountText.setText(String.format("退货货单(%d)", report.totalManifestCount));
        // The category and product sales lists are null here, and the return lists take their
        // place.
        final ReportGridFragment fragment = ReportGridFragment.newInstance(5,
                report, manifestList, null, null, categoryReports, productReports);
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.analysis_detail_grid_fragment, fragment);
        gridContainer.post(new Runnable() {
            @Override
            public void run() {
                transaction.commitAllowingStateLoss();
            }
        });
    }

    @Override
    public void addPresenter(IPresenter presenter) {
        super.addPresenter(presenter);
        // super receives every presenter; only an ICustomAnalysisDetailPresenter is kept in the
        // field.
        if (presenter instanceof ICustomAnalysisDetailPresenter) {
            this.presenter = (ICustomAnalysisDetailPresenter) presenter;
        }
    }
}
