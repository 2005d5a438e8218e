package com.melvaren.app.presenter.takeout;

import com.melvaren.app.presenter.IPresenter;
import com.melvaren.useragent.bean.takeout.OrderManifest;

/**
 * 外卖订单
 */
public interface IOrderPresenter extends IPresenter {

    void query(int orderType, int limit, int page);

    void query(int orderType);

    void insertManifest();

    void backManifest();

    void receiverOrder(OrderManifest order);

    void cancel(OrderManifest order, String reason);

    void deliveringOrder(OrderManifest order);

    void deliveringFinish(OrderManifest order);

    void deliveringCancel(OrderManifest order);

    void agreeOrder(String orderId, int resource);

    void rejectOrder(OrderManifest order, String reason);
}
