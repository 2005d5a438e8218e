/*
 * Presenter contract to start or reset sync.
 */
package com.melvaren.app.presenter;

/**
 * Description: 同步
 */

public interface ISyncPresenter extends IPresenter {

    /**
     * Result codes 0 to 3: no user info, no internet, sync failed, sync succeeded.
     */
    int RESULT_TYPE_NO_USER_INFO = 0;
    int RESULT_TYPE_NO_INTERNET = 1;
    int RESULT_TYPE_SYNC_FAILED = 2;
    int RESULT_TYPE_SYNC_SUCCESS = 3;

    /**
     * 同步
     */
    void startSync();

    /**
     * 重置
     */
    void reset();

}
