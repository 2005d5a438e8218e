package com.melvaren.app.presenter;


/**
 * 客户统计
 */
public interface ICustomAnalysisPresenter extends IPresenter {

    void loadCustomReportSummary(long startDate, long endDate);
}
