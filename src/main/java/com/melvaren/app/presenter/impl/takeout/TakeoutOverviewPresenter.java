package com.melvaren.app.presenter.impl.takeout;

import android.content.Intent;
import android.support.annotation.NonNull;

import com.melvaren.app.callback.takeout.OrderDetailView;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.takeout.ITakeoutOverviewPresenter;
import com.melvaren.lib.modservice.service.takeout.BindService;
import com.melvaren.lib.modservice.service.takeout.OrderService;
import com.melvaren.useragent.bean.takeout.OrderManifest;
import com.melvaren.useragent.bean.takeout.TakeoutBindBean;

import java.util.ArrayList;

/**
 * 首页的外卖概况: 平台绑定后的首次同步、已完成订单的处理、未处理订单数
 */
public class TakeoutOverviewPresenter extends BasePresenter implements ITakeoutOverviewPresenter {

    private OrderDetailView mView;

    public TakeoutOverviewPresenter(@NonNull OrderDetailView view) {
        super(view);
        mView = view;
    }

    @Override
    public void checkTakeoutBindInfo() {
        BindService.startQueryBindInfo(mContext);
    }

    @Override
    public void dealFinishedOrder() {
        Intent intent = new Intent(mContext, OrderService.class);
        intent.setAction(OrderService.ACTION_PULL_COMPLETE_ORDER);
        mContext.startService(intent);
    }

    @Override
    public void getNotDealOrderCount() {
        OrderService.startGetNotDealWithCount(mContext);
    }

    @Override
    public String[] registerLocalReceivers() {
        return new String[]{BindService.ACTION_QUERY_BIND_INFO, BindService.ACTION_SYNC_AFTER_BIND,
                OrderService.ACTION_PULL_COMPLETE_ORDER, OrderService.ACTION_GET_NOT_DEAL_WITH_COUNT};
    }

    @Override
    public void onLocalReceive(Intent data) {
        if (mView == null) {
            return;
        }
        String action = data.getAction();
        if (BindService.ACTION_QUERY_BIND_INFO.equals(action)) {
            ArrayList<TakeoutBindBean> binds = data.getParcelableArrayListExtra(BindService.EXTRA_KEY_TAKEOUT_BIND);
            if (data.getBooleanExtra(BindService.EXTRA_KEY_RESULT, false) && binds != null) {
                // 已绑定但还没同步过的平台, 同步一次平台数据
                for (TakeoutBindBean bind : binds) {
                    if (bind.syncTimes == 0) {
                        mView.onDateChooseClick();
                        BindService.startSyncAfterBind(mContext, bind.type);
                    }
                }
            }
        } else if (BindService.ACTION_SYNC_AFTER_BIND.equals(action)) {
            mView.setDetailLoading(data.getBooleanExtra(BindService.EXTRA_KEY_RESULT, false));
        } else if (OrderService.ACTION_PULL_COMPLETE_ORDER.equals(action)) {
            ArrayList<OrderManifest> orders = data.getParcelableArrayListExtra(OrderService.EXTRA_MANIFEST);
            if (data.getBooleanExtra(OrderService.EXTRA_RESULT, false) && orders != null) {
                for (OrderManifest order : orders) {
                    mView.showOrderDetail(order);
                }
            }
        } else if (OrderService.ACTION_GET_NOT_DEAL_WITH_COUNT.equals(action)) {
            mView.setDetailStatus(data.getIntExtra(OrderService.EXTRA_NOT_DEAL_WITH_ORDER_COUNT, 0));
        }
    }

    @Override
    public void onDestroyView() {
        mView = null;
        super.onDestroyView();
    }
}
