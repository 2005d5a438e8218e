package com.melvaren.app.callback;

import com.melvaren.useragent.result.AppInfoResult;

/**
 * application information views
 */

public interface AppInfoView extends BaseView {

    /**
     * 显示App信息
     *
     * @param appInfoResult 结果
     */
    void showAppInfo(AppInfoResult appInfoResult);

    /**
     * 显示App信息带提示
     *
     * @param appInfoResult 结果
     * @param message 信息
     */
    void showAppInfoWithMessage(AppInfoResult appInfoResult, String message);

    /**
     * 显示没有更新
     */
    void showNoUpdate();
}
