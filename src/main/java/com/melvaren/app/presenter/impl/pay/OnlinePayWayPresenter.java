/*
 * Asks OnlineAccountService for the online account's bind information and relays the broadcast
 * result, a success flag, a description and the serialized bind info, to the view. getBindUrl
 * builds a page address under ServerConfig.PAY_URL from pay type, bind id and stage, falling back
 * to an audit page.
 */
package com.melvaren.app.presenter.impl.pay;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.melvaren.app.callback.pay.OnlinePayWayView;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.pay.IOnlinePayWayPresenter;
import com.melvaren.lib.modservice.service.OnlineAccountService;
import com.melvaren.useragent.bean.MMRPayBindInfo;
import com.melvaren.useragent.api.ServerConfig;

public class OnlinePayWayPresenter extends BasePresenter implements IOnlinePayWayPresenter {

    @Nullable private OnlinePayWayView mView;

    public OnlinePayWayPresenter(@NonNull OnlinePayWayView view) {
        super(view);
        mView = view;
    }

    @Override
    public void getMsBindInfo() {
        OnlineAccountService.startQueryBindInfo(mContext);
    }

    @Override
    public String getBindUrl(int payType, String bindId, int stage) {
        String resultUrl = "";
        switch (payType) {
            case 1:
                // Type 1 passes the stage through unchanged as the status parameter.
                resultUrl = ServerConfig.PAY_URL + "cmbc/regist.jsp?bindId=" + bindId + "&UA=Android&status=" + stage;
                break;
            case 2:

                // Types 2 and 3 build a URL only for stage 0 or 1, and invert it: stage 1 sends
                // status "0", stage 0 sends "1"; type 2 with stage 1 gives
                // "cmbc/wxbind.jsp?bindId=<id>&UA=Android&status=0".
                if (stage == 1 || stage == 0) {
                    String status = stage == 1 ? "0" : "1";
                    resultUrl = ServerConfig.PAY_URL + "cmbc/wxbind.jsp?bindId=" + bindId + "&UA=Android&status=" + status;
                }

                break;
            case 3:
                if (stage == 1 || stage == 0) {
                    String status = stage == 1 ? "0" : "1";
                    resultUrl = ServerConfig.PAY_URL + "cmbc/alipaybind.jsp?bindId=" + bindId + "&UA=Android&status=" + status;
                }
                break;
            default:
                /** desc: 与上面的逻辑一样 */
                break;
        }

        // Reached for unknown pay types and for types 2 or 3 with another stage; type 3 with stage
        // 2 gives "cmbc/auditNotice.jsp?status=2", which carries no bind id.
        if (TextUtils.isEmpty(resultUrl)) {
            // 如果仍然不能获取添加地址 跳转到审核地址
            resultUrl = ServerConfig.PAY_URL + "cmbc/auditNotice.jsp?status=" + stage;
        }

        return resultUrl;
    }

    @Override
    public String[] registerLocalReceivers() {
        String[] actions = new String[1];
        actions[0] = "action.queryBindInfo";
        return actions;
    }

    @Override
    public void onLocalReceive(Intent intent) {
        if (mView == null) {
            return;
        }

        String action = intent.getAction();
        if ("action.queryBindInfo".equals(action)) {
            // 查询绑定信息
            boolean result = intent.getBooleanExtra("extra.result", false);
            String desc = intent.getStringExtra("extra.resultDesc");
            // getSerializableExtra returns null when the extra is absent, and the cast then passes
            // null to the view.
            MMRPayBindInfo bindInfo = (MMRPayBindInfo) intent.getSerializableExtra("extra.bindInfo");
            mView.showBindInfo(result, desc, bindInfo);
        }

    }

}
