package com.melvaren.app.presenter.impl.takeout;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.melvaren.app.callback.takeout.TakeoutBaseView;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.takeout.IXiaoMiPushPresenter;
import com.xiaomi.mipush.sdk.MiPushClient;

/**
 * 小米推送: 以当前店铺(账本)ID作为推送账号, 接收该店的外卖订单推送
 */
public class XiaoMiPushPresenter extends BasePresenter implements IXiaoMiPushPresenter {

    public XiaoMiPushPresenter(@NonNull TakeoutBaseView view) {
        super(view);
    }

    @Override
    public void setXiaoMiPushAccount(String accountBookId) {
        // 一台设备只接收一个店铺的推送: 先撤销之前设置的账号
        for (String account : MiPushClient.getAllUserAccount(mContext)) {
            if (!account.equals(accountBookId)) {
                MiPushClient.unsetUserAccount(mContext, account, null);
            }
        }
        if (!TextUtils.isEmpty(accountBookId)) {
            MiPushClient.setUserAccount(mContext, accountBookId, null);
        }
    }
}
