package com.melvaren.app.presenter;

public interface ICustomAnalysisDetailPresenter extends IPresenter {
    void loadCustomDetailReport(long startDate, long endDate, String customId);
    void loadCustomReturnDetailReport(long startDate, long endDate, String customId);
}
