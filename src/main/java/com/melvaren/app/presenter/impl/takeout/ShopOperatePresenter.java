package com.melvaren.app.presenter.impl.takeout;

import android.content.Intent;
import android.support.annotation.NonNull;

import com.melvaren.app.callback.takeout.OrderStateView;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.takeout.IShopOperatePresenter;
import com.melvaren.lib.modservice.service.takeout.BookService;

/**
 * 外卖店铺的营业状态和营业时间
 */
public class ShopOperatePresenter extends BasePresenter implements IShopOperatePresenter {

    private OrderStateView mView;

    public ShopOperatePresenter(@NonNull OrderStateView view) {
        super(view);
        mView = view;
    }

    @Override
    public void queryOperateState() {
        BookService.startQueryBook(mContext);
    }

    @Override
    public void setTime(String time) {
        BookService.startSetTime(mContext, time);
    }

    @Override
    public String[] registerLocalReceivers() {
        return new String[]{"action.queryBook", "action.setTime"};
    }

    @Override
    public void onLocalReceive(Intent data) {
        if (mView == null) {
            return;
        }
        String action = data.getAction();
        boolean result = data.getBooleanExtra("res", false);
        if ("action.queryBook".equals(action)) {
            mView.showOrderResult(result, data.getBooleanExtra("open_status", false),
                    data.getStringExtra(BookService.EXTRA_KEY_ENTRY_TIME));
        } else if ("action.setTime".equals(action)) {
            mView.setOrderState(result);
        }
    }

    @Override
    public void onDestroyView() {
        mView = null;
        super.onDestroyView();
    }
}
