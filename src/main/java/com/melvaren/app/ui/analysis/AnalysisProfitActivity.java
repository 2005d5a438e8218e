/*
 * Gross profit analysis screen built on AnalysisBaseActivity. This class supplies the report path,
 * the title, the print titles and defaults, and turns the loaded cursor into a ProfitReport.
 * showData parses the cursor: a non-null report fills the chart and the grid fragment, and null
 * shows the no-data state. The parsed report stays in a field so printReport can use it later.
 */
package com.melvaren.app.ui.analysis;

import com.melvaren.app.R;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.TextView;

import com.melvaren.app.connection.BluetoothPrinterManager;
import com.melvaren.app.connection.PrintManager;
import com.melvaren.app.ui.analysis.fragment.ReportGridFragment;
import com.melvaren.app.widget.analysis.AnalysisBean;
import com.melvaren.lib.modcore.model.ProfitReport;
import com.melvaren.lib.modservice.parser.CursorParser;

/**
 * 描述：毛利分析
 */
public class AnalysisProfitActivity extends AnalysisBaseActivity {

    private ProfitReport report;

    /**
     * Swaps a new grid fragment for this report into the analysis_grid_fragment container each
     * time data arrives.
     */
    private void showReport(ProfitReport report) {
        replaceFragment(ReportGridFragment.newInstance(report), R.id.analysis_grid_fragment);
    }

    @Override
    protected void showData(Cursor cursor) {
        report = CursorParser.getProfitReport(cursor);
        if (report != null) {
            showAnalysisChart(AnalysisBean.of(report));
            showReport(report);
        } else {
            showNoData();
        }
    }

    @Override
    protected void setTitleView(TextView titleView) {
        titleView.setText(getString(R.string.gross_profit_analysis));// 毛利分析
    }

    /**
     * printStatus entries 0, 1 and 2 match getPrintTitles' order: date, category, product. Each
     * true entry starts its own print call with the same listener, so {true, false, true} prints
     * the by-date and by-product reports.
     */
    @Override
    protected void printReport(boolean[] printStatus, BluetoothPrinterManager.PrintResultListener listener) {
        PrintManager printManager = PrintManager.getInstance();
        if (printStatus[0]) {
            printManager.printProfitByDate(report, listener);
        }
        if (printStatus[1]) {
            printManager.printProfitByCategory(report, listener);
        }
        if (printStatus[2]) {
            printManager.printProfitByProduct(report, listener);
        }
    }

    @Override
    protected String[] getPrintTitles() {
        return new String[]{
                getString(R.string.deal_date),// 日期
                getString(R.string.product_category),// 类别
                getString(R.string.product_name)// 商品
        };
    }

    /**
     * Three entries, one per print title, all off by default.
     */
    @Override
    protected boolean[] getDefaultPrintChoices() {
        return new boolean[]{
                false, false, false
        };
    }

    @Override
    protected String getReportPath() {
        return "calculate/analysisGrossProfit";
    }

    @Override
    protected String getPageId() {
        return "毛利分析";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setParentBackground(R.color.purple);
    }
}
