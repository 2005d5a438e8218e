/*
 * Shows a read-only set of customer report metrics for one date range, all taken from a
 * CustomReportSummary passed in the launching Intent. start() puts the date range string and the
 * summary under two extra keys. initWidget reads them back, writes each money value through
 * MoneyTextView.setAmount, and writes each count as text with a unit suffix. onCreate runs
 * findWidget, initWidget and setListener in that order, so the views exist before they are filled
 * and before the menu text view gets its click handler, which opens the index explanation screen.
 */
package com.melvaren.app.ui.analysis;

import com.melvaren.app.R;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.util.MoneyUtils;
import com.melvaren.app.widget.textview.MoneyTextView;
import com.melvaren.lib.modcore.model.CustomReportSummary;

/**
 * 客户报表中更多指标的界面
 */
public class AnalysisCustomMoreActivity extends BaseActivity {
    private TextView menuTv;

    private TextView dateTv;
    /**
     * Money values go to MoneyTextView fields via setAmount; counts and the profit ratio go to
     * plain TextView fields as text.
     */
    private MoneyTextView totalSaleAmountTv, totalReturnAmountTv, netSaleAmountTv, perManifestAmountTv,
            totalProfitAmountTv, netCreditSaleAmountTv, totalArAmountTv, returnAmountTv;
    private TextView totalSaleCountTv, totalReturnCountTv, netSaleCountTv, customCountTv, profitRatioTv,
            netCreditSaleCountTv, arCountTv, returnCountTv;

    /**
     * The two extra keys must match the ones read in initWidget; the summary is passed as a
     * Serializable extra.
     */
    public static void start(Context context, String dateRange, CustomReportSummary customReportSummary) {
        Intent intent = new Intent(context, AnalysisCustomMoreActivity.class);
        intent.putExtra("extra_date_range", dateRange);
        intent.putExtra("extra_custom_report_summary", customReportSummary);
        context.startActivity(intent);
    }

    @Override
    protected void findWidget() {
        super.findWidget();

        // menuTv is the view taken from the layout, and it is the one setListener wires to the
        // explanation screen.
        menuTv = (TextView) findViewById(R.id.menu_tv);

        dateTv = (TextView) findViewById(R.id.analysis_more_date_tv);
        totalSaleAmountTv = (MoneyTextView) findViewById(R.id.total_sale_amount_tv);
        totalSaleCountTv = (TextView) findViewById(R.id.total_manifest_count_tv);
        totalReturnAmountTv = (MoneyTextView) findViewById(R.id.total_return_amount_tv);
        totalReturnCountTv = (TextView) findViewById(R.id.total_return_manifest_count_tv);
        netSaleAmountTv = (MoneyTextView) findViewById(R.id.net_sale_manifest_amount_tv);
        netSaleCountTv = (TextView) findViewById(R.id.net_sale_count_tv);
        customCountTv = (TextView) findViewById(R.id.custom_count_tv);
        perManifestAmountTv = (MoneyTextView) findViewById(R.id.permanifest_amount_tv);
        totalProfitAmountTv = (MoneyTextView) findViewById(R.id.total_profit_amount_tv);
        profitRatioTv = (TextView) findViewById(R.id.profit_ratio_tv);
        netCreditSaleAmountTv = (MoneyTextView) findViewById(R.id.netcredit_sale_amount_tv);
        netCreditSaleCountTv = (TextView) findViewById(R.id.netcredit_sale_manifest_count_tv);
        totalArAmountTv = (MoneyTextView) findViewById(R.id.total_ar_amount_tv);
        arCountTv = (TextView) findViewById(R.id.ar_manifest_count_tv);
        returnAmountTv = (MoneyTextView) findViewById(R.id.manifest_return_amount_tv);
        returnCountTv = (TextView) findViewById(R.id.manifest_return_count_tv);
    }

    @Override
    protected String getPageId() {
        return "客户统计指标";
    }

    @Override
    protected void initWidget() {
        super.initWidget();

        setTitle("客户统计指标");

        TextView menu = new TextView(this);
        menu.setText("指标说明");

        Intent intent = getIntent();
        String dateRange = intent.getStringExtra("extra_date_range");
        // The summary comes as a Serializable extra; it is null when the extra is missing, and the
        // lines below read its fields directly, so this screen must be opened through start() with a summary.
        CustomReportSummary customReportSummary = (CustomReportSummary) intent.getSerializableExtra("extra_custom_report_summary");
        dateTv.setText(dateRange);
        totalSaleAmountTv.setAmount(customReportSummary.totalSaleAmount);
        // Counts get the 单 suffix, so a sale manifest count of 12 is shown as "12单".
        totalSaleCountTv.setText(customReportSummary.totalSaleManifestCount + "单");
        totalReturnAmountTv.setAmount(customReportSummary.totalReturnAmount);
        totalReturnCountTv.setText(customReportSummary.totalReturnManifestCount + "单");
        netSaleAmountTv.setAmount(customReportSummary.netSaleAmount);
        netSaleCountTv.setText(customReportSummary.netSaleManifestCount + "单");
        // The customer count gets the 人 suffix instead of 单.
        customCountTv.setText(customReportSummary.totalCustomCount + "人");
        perManifestAmountTv.setAmount(customReportSummary.perManifestAmount);
        totalProfitAmountTv.setAmount(customReportSummary.totalProfitAmount);
        // The profit ratio goes through MoneyUtils.formatMoney as plain text, with no percent sign
        // added.
        profitRatioTv.setText(MoneyUtils.formatMoney(customReportSummary.profitRatio));
        netCreditSaleAmountTv.setAmount(customReportSummary.netCreditSaleAmount);
        netCreditSaleCountTv.setText(customReportSummary.netCreditSaleManifestCount + "单");
        totalArAmountTv.setAmount(customReportSummary.totalARAmount);
        arCountTv.setText(customReportSummary.aRManifestCount + "单");
        returnAmountTv.setAmount(customReportSummary.manifestReturnAmount);
        returnCountTv.setText(customReportSummary.manifestReturnCount + "单");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_analysis_custom_more);
        findWidget();
        initWidget();
        setListener();
    }

    @Override
    protected void setListener() {
        super.setListener();

        // Opens the index explanation screen on top of this one; this screen stays on the back
        // stack.
        menuTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalysisCustomIndexDetailActivity.start(AnalysisCustomMoreActivity.this);
            }
        });
    }
}
