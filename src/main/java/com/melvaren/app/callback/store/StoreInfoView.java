package com.melvaren.app.callback.store;

/**
 * 与 {@link com.melvaren.app.callback.guidepage.StoreInfoView} 相同的界面接口
 */
public interface StoreInfoView extends com.melvaren.app.callback.guidepage.StoreInfoView {
}
