package com.melvaren.app.presenter.takeout;

import com.melvaren.app.presenter.IPresenter;

/**
 * 外卖店铺: 门店信息注册、营业状态、自动接单
 */
public interface IBookPresenter extends IPresenter {

    void queryAuto();

    void operate(boolean operate);

    void register(String address, String longitude, String latitude, String bookName);
}
