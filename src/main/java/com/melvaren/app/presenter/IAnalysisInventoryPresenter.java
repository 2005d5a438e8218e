package com.melvaren.app.presenter;

public interface IAnalysisInventoryPresenter extends IPresenter {
    void loadInventoryReport(long warehouseId);
    void preparePrintData();
    void selectItem(int position);
}
