package com.melvaren.app.callback.takeout;

import com.melvaren.app.callback.BaseView;

/**
 * Description: 订单状态操作
 */

public interface OrderStateView extends BaseView {

    /**
     * 显示订单操作结果
     *
     * @param success 是否成功
     * @param refresh 是否刷新列表
     * @param message 结果信息
     */
    void showOrderResult(boolean success, boolean refresh, String message);

    /**
     * 设置控制按钮状态
     *
     * @param isEnabled 按钮可用性
     */
    void setOrderState(boolean isEnabled);
}
