package com.melvaren.app.presenter.bossmaininfo;

import com.melvaren.app.presenter.IPresenter;

public interface IBossMainInfoPresenter extends IPresenter {
    void querySalesTop();
    void queryTodayBestSeller();
    void queryTodayGrossProfit();
    void queryTodayPurchaseAmount();
    void queryTodayShipmentAmount();
}
