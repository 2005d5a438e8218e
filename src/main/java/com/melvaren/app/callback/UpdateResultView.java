package com.melvaren.app.callback;

/**
 * 更新结果Views
 */

public interface UpdateResultView extends BaseView {

    /**
     * 显示更新结果
     *
     * @param isSuccess 是否成功
     * @param message   结果信息
     */
    void showUpdateResult(boolean isSuccess, String message);
}
