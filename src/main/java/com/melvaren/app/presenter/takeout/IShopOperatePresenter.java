package com.melvaren.app.presenter.takeout;

import com.melvaren.app.presenter.IPresenter;

/**
 * 外卖店铺的营业状态和营业时间
 */
public interface IShopOperatePresenter extends IPresenter {

    void queryOperateState();

    void setTime(String time);
}
