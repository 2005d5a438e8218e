package com.melvaren.app.callback.takeout;

import com.melvaren.app.callback.BaseView;

/**
 * 选项相关
 */

public interface OptionView extends BaseView {

    /**
     * 设置刷新
     *
     * @param refreshEnabled 是否
     */
    void setRefreshing(boolean refreshEnabled);

    /**
     * 设置空状态
     *
     * @param emptyIsVisible 是否
     */
    void setEmptyState(boolean emptyIsVisible);

    /**
     * 设置提交按钮
     *
     * @param isEnabled 按钮是否可点击
     */
    void setSubmitEnabled(boolean isEnabled);

    /**
     * 设置取消按钮
     *
     * @param isEnabled 按钮是否可点击
     */
    void setCancelEnabled(boolean isEnabled);

}
