package com.melvaren.app.callback.join;

/**
 * 与 {@link com.melvaren.app.callback.qrcode.JoinStoreView} 相同的界面接口
 */
public interface JoinStoreView extends com.melvaren.app.callback.qrcode.JoinStoreView {
}
