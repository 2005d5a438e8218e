/*
 * Shows shipment analysis by turning the loaded cursor into a PurchaseShipmentReport, drawing its
 * histogram and grid, and printing the chosen views of it. The base class handles loading and date
 * filtering and calls showData with each new cursor. The parsed report is stored so printReport
 * prints the most recently loaded data. Print titles, default choices and the query path are all
 * supplied to the base class.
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
 * 类描述：出货分析界面
 */

public class AnalysisShipmentActivity extends AnalysisBaseActivity {

    /**
     * Last parsed report, set in showData and read by printReport; null until the first load
     * finishes.
     */
    private PurchaseShipmentReport report;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called after super.onCreate, because the base class finds the parent layout while
        // setting up its views there.
        setParentBackground(R.color.orange);
    }

    private void showGridFragment(PurchaseShipmentReport report) {
        ReportGridFragment gridFragment = ReportGridFragment.newInstance(report, 2);
        replaceFragment(gridFragment, R.id.analysis_grid_fragment);
    }

    @Override
    protected void showData(Cursor cursor) {
        // A null parse result shows the no-data toast instead of the chart and grid.
        this.report = CursorParser.getPurchaseShipmentReport(cursor);
        if (report != null) {
            AnalysisBean bean = AnalysisBean.fromReport(report);
            showAnalysisChart(bean);
            showGridFragment(report);
        } else {
            showNoData();
        }
    }

    @Override
    protected void setTitleView(TextView titleView) {
        titleView.setText(R.string.shipment_analysis);
    }

    /**
     * 打印出货分析报表
     *
     * @param resultListener 回调打印是否成功的listener
     */
    @Override
    protected void printReport(boolean[] printChoices, BluetoothPrinterManager.PrintResultListener resultListener) {

        PrintManager printManager = PrintManager.getInstance();

        String[] titles = getPrintTitles();

        String mainTitle = getString(R.string.shipment_analysis);
        String thirdColumnTitle = getString(R.string.shipment_amount);

        // Indexes match getPrintTitles: 0 by date, 1 by category, 2 by product; each checked
        // choice is printed separately with the same listener.
        if (printChoices[0]) {
            String title = mainTitle + "-按" + titles[0];
            printManager.printPurchaseShipmentByDate(title, thirdColumnTitle, report, resultListener);
        }

        if (printChoices[1]) {
            String title = mainTitle + "-按" + titles[1];
            printManager.printPurchaseShipmentByCategory(title, titles[1], thirdColumnTitle, report, resultListener);
        }

        if (printChoices[2]) {
            String title = mainTitle + "-按" + titles[2];
            printManager.printPurchaseShipmentByProduct(title, titles[2], thirdColumnTitle, report, resultListener);
        }
    }

    @Override
    protected String[] getPrintTitles() {
        String dateStr = getString(R.string.deal_date);
        String category = getString(R.string.shipment_analysis_title_category);
        String product = getString(R.string.shipment_analysis_title_product);
        // Three titles, matching the three default choices and the three indexes printReport
        // checks.
        return new String[] { dateStr, category, product };
    }

    @Override
    protected boolean[] getDefaultPrintChoices() {
        // All options start unticked; the length must stay equal to the number of titles, or the
        // base dialog throws.
        return new boolean[] { false, false, false };
    }

    @Override
    protected String getReportPath() {
        // Inserted between the provider content URI and the time-range segment when the base class
        // builds the query.
        return "calculate/analysisShipment";
    }

    @Override
    protected String getPageId() {
        return "出货分析";
    }
}
