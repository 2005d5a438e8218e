package com.melvaren.app.presenter;

import com.melvaren.useragent.result.AppInfoResult;

/**
 * updatePreserveMonth takes a position, while getPreserveMonth returns an int. There are two app
 * update checks, one of them immediate.
 */
public interface ISettingPresenter extends IPresenter {


    /**
     * 获取流水保存时间
     *
     * @return 流水保存时间
     */
    int getPreserveMonth();

    /**
     * 检查是否有新版版App
     */
    void checkAppInfo();

    /**
     * 更新流水保存时间
     *
     * @param position 流水保存时间
     */
    void updatePreserveMonth(int position);

    /**
     * 是否登录
     *
     * @return true为登录
     */
    boolean isLogin();

    /**
     * 检查是否有新的App版本
     */
    void checkAppInfoImmediately();

    /**
     * 下载新版App
     *
     * @param appInfo App信息
     */
    void downloadNewVersionApp(AppInfoResult appInfo);

    /**
     * 安装新版版App
     *
     * @param fileName apk名称
     */
    void installApk(String fileName);

    /**
     * 判断是否是店主
     *
     * @return true或false
     */
    boolean isOwner();
}
