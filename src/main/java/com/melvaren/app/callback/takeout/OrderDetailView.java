/*
 * Callback for a takeout order detail screen: it shows the order, switches loading, takes an
 * integer order status and has a date-choose click hook.
 */
package com.melvaren.app.callback.takeout;

import com.melvaren.app.callback.BaseView;
import com.melvaren.useragent.bean.takeout.OrderManifest;

/**
 * Description: 外卖订单详情
 */

public interface OrderDetailView extends BaseView {

    /**
     * 显示订单详情
     *
     * @param order 订单信息
     */
    void showOrderDetail(OrderManifest order);

    void setDetailLoading(boolean isLoading);

    void setDetailStatus(int orderStatus);

    void onDateChooseClick();
}
