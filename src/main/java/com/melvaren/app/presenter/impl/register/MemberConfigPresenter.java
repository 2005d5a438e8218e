package com.melvaren.app.presenter.impl.register;

import android.content.Intent;
import android.support.annotation.NonNull;

import com.melvaren.app.callback.member.MemberConfigView;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.register.IMemberConfigPresenter;
import com.melvaren.lib.modservice.service.MMRDataControlService;
import com.melvaren.useragent.bean.MMRMemberConfig;

/**
 * 描述: 会员配置信息P实现类
 */
public class MemberConfigPresenter extends BasePresenter implements IMemberConfigPresenter {

    /**
     * Held separately from the base-class reference so the typed view calls below need no cast.
     */
    MemberConfigView mView;

    /**
     * 唯一构造函数
     *
     * @param view 会员配置信息View接口
     */
    public MemberConfigPresenter(@NonNull MemberConfigView view) {
        super(view);
        mView = view;
    }

    @Override
    public void onLocalReceive(Intent intent) {
        if (mView == null) {
            return;
        }

        // Must match the action returned by registerLocalReceivers, or this branch is never
        // reached.
        if ("action.getMMRMemberConfig".equals(intent.getAction())) {
            // A missing extra reads as failure, and the config may then be null, so the view gets
            // both values.
            boolean result = intent.getBooleanExtra("extra.result", false);
            MMRMemberConfig memberConfig = intent.getParcelableExtra("extra.memberconfig");

            mView.showMemberConfig(result, memberConfig);
        }
    }

    @Override
    public String[] registerLocalReceivers() {
        return new String[]{
                "action.getMMRMemberConfig"
        };
    }

    @Override
    public void startGetMemberConfig() {
        // The no-argument request always passes force as false.
        startGetMemberConfig(false);
    }

    @Override
    public void startGetMemberConfig(boolean force) {
        MMRDataControlService.requestMemberConfig(mContext, force);
    }
}
