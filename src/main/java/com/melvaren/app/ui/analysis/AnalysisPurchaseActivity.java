/*
 * Purchase analysis screen built on AnalysisBaseActivity. This class parses the loaded cursor into
 * a PurchaseShipmentReport, shows it as a chart and a grid fragment, or shows the no-data state
 * when parsing returns null. It also supplies the report path, the title and the print options.
 * The parsed report is kept in a field so printReport can use it later. The printed headings are
 * built from the same labels that getPrintTitles returns, so each printout is titled after the
 * option the user picked.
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
import com.melvaren.lib.modcore.model.PurchaseShipmentReport;
import com.melvaren.lib.modservice.parser.CursorParser;

/**
 * Description:  进货分析
 */
public class AnalysisPurchaseActivity extends AnalysisBaseActivity {

    private PurchaseShipmentReport report;
    private static long pendingCount = 0L;
    private static long pendingTotal = 0L;

    private void showReport(PurchaseShipmentReport report) {
        replaceFragment(ReportGridFragment.newInstance(report, 1), R.id.analysis_grid_fragment);// 第二个参数是container id。
    }

    @Override
    protected void showData(Cursor cursor) {
        // Any non-null report fills both the chart and the grid; a null report shows only the
        // no-data state.
        report = CursorParser.getPurchaseShipmentReport(cursor);
        if (report != null) {
            showAnalysisChart(AnalysisBean.of(report));
            showReport(report);
        } else {
            showNoData();
        }
    }

    @Override
    protected void setTitleView(TextView titleTv) {
        titleTv.setText(R.string.purchase_analysis);// 进货分析
    }

    /**
     * Each printout is titled as the report name, then "-按", then the chosen column title; for
     * example, entry 1 prints as purchase analysis "-按" plus the category title. The category and
     * product prints also get that title as their column heading, and all three get the purchase
     * amount label.
     */
    @Override
    protected void printReport(boolean[] printStatus, BluetoothPrinterManager.PrintResultListener listener) {
        PrintManager printManager = PrintManager.getInstance();
        String[] titles = getPrintTitles();
        String reportName = getString(R.string.purchase_analysis);
        String amountTitle = getString(R.string.purchase_amount);
        if (printStatus[0]) {
            printManager.printPurchaseShipmentByDate(reportName + "-按" + titles[0], amountTitle, report, listener);
        }
        if (printStatus[1]) {
            printManager.printPurchaseShipmentByCategory(reportName + "-按" + titles[1], titles[1], amountTitle, report, listener);
        }
        if (printStatus[2]) {
            printManager.printPurchaseShipmentByProduct(reportName + "-按" + titles[2], titles[2], amountTitle, report, listener);
        }
    }

    /**
     * Same order as the printStatus entries read in printReport: date, category, product.
     */
    @Override
    protected String[] getPrintTitles() {
        return new String[]{
                getString(R.string.deal_date),// 日期
                getString(R.string.purchase_analysis_title_category),// 类别
                getString(R.string.purchase_analysis_title_product)// 产品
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
        return "calculate/analysisPurchase";
    }

    @Override
    protected String getPageId() {
        return "进货分析";
    }

    /**
     * The background color is set after super.onCreate has run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setParentBackground(R.color.dark_blue);
    }
}
