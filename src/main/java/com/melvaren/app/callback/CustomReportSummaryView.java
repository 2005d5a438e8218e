package com.melvaren.app.callback;

import com.melvaren.lib.modcore.model.CustomReport;
import com.melvaren.lib.modcore.model.CustomReportSummary;

import java.util.List;

/**
 * 自定义报表View
 */
public interface CustomReportSummaryView extends BaseView {

    /**
     * 显示报表
     *
     * @param reportSummary 报表类别
     * @param reportList 报表列表
     */
    void showReportSummary(CustomReportSummary reportSummary, List<CustomReport> reportList);
}
