package com.melvaren.app.presenter.impl.takeout;

import android.content.Intent;
import android.support.annotation.NonNull;

import com.melvaren.app.callback.takeout.TakeoutBindView;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.takeout.ITakeoutBindPresenter;
import com.melvaren.lib.modservice.service.takeout.BindService;
import com.melvaren.useragent.bean.takeout.TakeoutBindBean;

import java.util.ArrayList;

/**
 * 外卖平台的绑定、解绑，及绑定后首次同步平台数据
 */
public class TakeoutBindPresenter extends BasePresenter implements ITakeoutBindPresenter {

    private TakeoutBindView mView;

    public TakeoutBindPresenter(@NonNull TakeoutBindView view) {
        super(view);
        mView = view;
    }

    @Override
    public void bindTakeoutPlatform(int resource) {
        BindService.startBindPlatform(mContext, resource);
    }

    @Override
    public void unbindTakeoutPlatform(int resource) {
        BindService.startUnbindPlatform(mContext, resource);
    }

    @Override
    public void queryTakeoutBindInfo() {
        BindService.startQueryBindInfo(mContext);
    }

    @Override
    public String[] registerLocalReceivers() {
        return new String[]{BindService.ACTION_QUERY_BIND_INFO, BindService.ACTION_BIND_PLATFORM,
                BindService.ACTION_UNBIND_PLATFORM, BindService.ACTION_SYNC_AFTER_BIND};
    }

    @Override
    public void onLocalReceive(Intent data) {
        if (mView == null) {
            return;
        }
        String action = data.getAction();
        boolean result = data.getBooleanExtra(BindService.EXTRA_KEY_RESULT, false);
        if (BindService.ACTION_QUERY_BIND_INFO.equals(action)) {
            ArrayList<TakeoutBindBean> list = data.getParcelableArrayListExtra(BindService.EXTRA_KEY_TAKEOUT_BIND);
            mView.showBindList(result, list);
            if (result && list != null) {
                // 已绑定但还没同步过的平台, 同步一次平台数据
                for (TakeoutBindBean bean : list) {
                    if (bean.syncTimes == 0) {
                        mView.showBindEmpty();
                        BindService.startSyncAfterBind(mContext, bean.type);
                    }
                }
            }
        } else if (BindService.ACTION_BIND_PLATFORM.equals(action)
                || BindService.ACTION_UNBIND_PLATFORM.equals(action)) {
            // 成功时带回平台授权页面的地址
            mView.showBindMessage(result, data.getStringExtra(BindService.EXTRA_KEY_URL));
        } else if (BindService.ACTION_SYNC_AFTER_BIND.equals(action)) {
            mView.setBindLoading(result);
        }
    }

    @Override
    public void onDestroyView() {
        mView = null;
        super.onDestroyView();
    }
}
