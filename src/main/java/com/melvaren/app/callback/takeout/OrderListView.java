package com.melvaren.app.callback.takeout;

import com.melvaren.app.callback.BaseView;
import com.melvaren.useragent.bean.takeout.OrderManifest;

import java.util.List;

/**
 * Description: 外卖订单 订单的显示
 */

public interface OrderListView extends BaseView {

    /**
     * 显示订单列表
     *
     * @param requestSuccess 请求结果
     * @param list           订单列表
     * @param total          订单总数
     */
    void showOrders(boolean requestSuccess, List<OrderManifest> list, int total);

    /**
     * 显示订单消息
     *
     * @param success 请求结果
     * @param message 消息
     */
    void showOrderMessage(boolean success, String message);

}
