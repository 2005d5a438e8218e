package com.melvaren.app.presenter.takeout;

import com.melvaren.app.presenter.IPresenter;

/**
 * 首页的外卖概况
 */
public interface ITakeoutOverviewPresenter extends IPresenter {

    void checkTakeoutBindInfo();

    void dealFinishedOrder();

    void getNotDealOrderCount();
}
