package com.melvaren.useragent.callback;

/**
 * Sync callback.
 */
public interface SyncCallback {

    /**
     * callback after sync start.
     */
    void onStart();

    /**
     * callback after sync finish.
     */
    void onFinish();


}
