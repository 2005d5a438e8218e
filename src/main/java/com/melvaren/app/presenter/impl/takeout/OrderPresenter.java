package com.melvaren.app.presenter.impl.takeout;

import android.content.Intent;
import android.support.annotation.NonNull;

import com.melvaren.app.callback.takeout.OrderListView;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.takeout.IOrderPresenter;
import com.melvaren.lib.modservice.service.takeout.OrderService;
import com.melvaren.useragent.bean.takeout.OrderManifest;

import java.util.ArrayList;
import java.util.List;

/**
 * 外卖订单列表: 查询订单及接单、取消、配送、退款等操作
 */
public class OrderPresenter extends BasePresenter implements IOrderPresenter {

    /**
     * 不分页时一次查询的条数
     */
    private static final int QUERY_ALL_LIMIT = 100;

    private OrderListView mView;

    /**
     * 最近一次查询的订单类型, 订单操作完成后按它刷新
     */
    private int mOrderType;

    public OrderPresenter(@NonNull OrderListView view) {
        super(view);
        mView = view;
    }

    @Override
    public void query(int orderType, int limit, int page) {
        mOrderType = orderType;
        OrderService.startQuery(mContext, orderType, limit, page * limit);
    }

    @Override
    public void query(int orderType) {
        query(orderType, QUERY_ALL_LIMIT, 0);
    }

    @Override
    public void insertManifest() {
        OrderService.startInsertManifest(mContext);
    }

    @Override
    public void backManifest() {
        OrderService.startBackManifest(mContext);
    }

    @Override
    public void receiverOrder(OrderManifest order) {
        OrderService.startConfirm(mContext, order.resource, order.orderId, mOrderType);
    }

    @Override
    public void cancel(OrderManifest order, String reason) {
        OrderService.startCancel(mContext, order.resource, order.orderId, reason, mOrderType);
    }

    @Override
    public void deliveringOrder(OrderManifest order) {
        OrderService.startDelivering(mContext, order.resource, order.orderId, String.valueOf(order.logisticsCode), mOrderType);
    }

    @Override
    public void deliveringFinish(OrderManifest order) {
        OrderService.startDeliveringFinish(mContext, order.resource, order.orderId, String.valueOf(order.logisticsCode), mOrderType);
    }

    @Override
    public void deliveringCancel(OrderManifest order) {
        OrderService.endDeliveringCancel(mContext, order.resource, order.orderId, String.valueOf(order.logisticsCode), mOrderType);
    }

    @Override
    public void agreeOrder(String orderId, int resource) {
        OrderService.startAgreeRefund(mContext, resource, orderId, mOrderType);
    }

    @Override
    public void rejectOrder(OrderManifest order, String reason) {
        OrderService.startRejectRefund(mContext, order.resource, order.orderId, reason, mOrderType);
    }

    @Override
    public String[] registerLocalReceivers() {
        return new String[]{OrderService.ACTION_QUERY, OrderService.ACTION_CONFIRM, OrderService.ACTION_Cancel,
                OrderService.ACTION_DELIVERING, OrderService.ACTION_DELIVERING_FINISH,
                OrderService.ACTION_DELIVERING_CANCEL, OrderService.ACTION_AGREE_REFUND,
                OrderService.ACTION_REJECT_REFUND};
    }

    @Override
    public void onLocalReceive(Intent data) {
        if (mView == null) {
            return;
        }
        boolean result = data.getBooleanExtra(OrderService.EXTRA_RESULT, false);
        if (OrderService.ACTION_QUERY.equals(data.getAction())) {
            List<OrderManifest> orders = data.getParcelableArrayListExtra(OrderService.EXTRA_MANIFEST);
            if (orders == null) {
                orders = new ArrayList<>();
            }
            mView.showOrders(result, orders, data.getIntExtra(OrderService.EXTRA_ORDER_TYPE, 0));
        } else {
            String desc = data.getStringExtra(OrderService.EXTRA_DESC);
            mView.showOrderMessage(result, desc == null ? "操作失败" : desc);
            if (result) {
                query(mOrderType);
            }
        }
    }

    @Override
    public void onDestroyView() {
        mView = null;
        super.onDestroyView();
    }
}
