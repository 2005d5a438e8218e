package com.melvaren.app.callback;

/**
 * 进度控制器接口
 */

public interface ProgressView extends BaseView {

    /**
     * 开始
     */
    void showStart();

    /**
     * 暂停
     */
    void showPause();

    /**
     * 恢复
     */
    void showResume();

    /**
     * 停止
     */
    void showStop();
}
