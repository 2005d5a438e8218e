package com.melvaren.app.callback;

/**
 * 同步设置view
 */
public interface SyncSettingView extends BaseView {

    /**
     * 设置同步按钮
     *
     * @param isSynced 是否同步
     */
    void setSyncEnabled(boolean isSynced);
}
