package com.melvaren.app.presenter.impl.takeout;

import android.content.Intent;
import android.support.annotation.NonNull;

import com.melvaren.app.callback.takeout.OptionView;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.takeout.IBookPresenter;
import com.melvaren.lib.modservice.service.takeout.BookService;

/**
 * 外卖店铺: 注册门店信息、营业状态、自动接单
 */
public class BookPresenter extends BasePresenter implements IBookPresenter {

    private OptionView mView;

    public BookPresenter(@NonNull OptionView view) {
        super(view);
        mView = view;
    }

    @Override
    public void queryAuto() {
        BookService.startQueryAutoReceive(mContext);
    }

    @Override
    public void operate(boolean operate) {
        BookService.startOperate(mContext, operate);
    }

    @Override
    public void register(String address, String longitude, String latitude, String bookName) {
        BookService.startRegister(mContext, address, latitude, longitude, bookName);
    }

    @Override
    public String[] registerLocalReceivers() {
        return new String[]{"action.queryAuto", "action.serAutoReceive", "action.operate", "action.register"};
    }

    @Override
    public void onLocalReceive(Intent data) {
        if (mView == null) {
            return;
        }
        String action = data.getAction();
        if ("action.queryAuto".equals(action)) {
            // 查询到的自动接单状态
            mView.setEmptyState(data.getBooleanExtra("auto_receive", false));
        } else if ("action.serAutoReceive".equals(action)) {
            mView.setRefreshing(data.getBooleanExtra("res", false));
        } else if ("action.operate".equals(action)) {
            mView.setSubmitEnabled(data.getBooleanExtra("res", false));
        } else if ("action.register".equals(action)) {
            mView.setCancelEnabled(data.getBooleanExtra("res", false));
        }
    }

    @Override
    public void onDestroyView() {
        mView = null;
        super.onDestroyView();
    }
}
