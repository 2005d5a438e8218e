package com.melvaren.app.callback;

/**
 * The outcome arrives as a success flag plus a tip text, both in one call.
 */
public interface ResultNotifyView extends BaseView {
    /**
     * 显示结果信息
     *
     * @param isSuccess 是否成功
     * @param tips      提醒
     */
    void showResult(boolean isSuccess, String tips);
}
