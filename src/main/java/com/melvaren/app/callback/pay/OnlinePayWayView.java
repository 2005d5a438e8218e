package com.melvaren.app.callback.pay;

import com.melvaren.app.callback.BaseView;
import com.melvaren.useragent.bean.MMRPayBindInfo;

/**
 * 在线支付方式 (扫码收款) 的开通信息
 */
public interface OnlinePayWayView extends BaseView {

    /**
     * @param success  是否查询成功
     * @param desc     失败原因
     * @param bindInfo 开通信息
     */
    void showBindInfo(boolean success, String desc, MMRPayBindInfo bindInfo);
}
