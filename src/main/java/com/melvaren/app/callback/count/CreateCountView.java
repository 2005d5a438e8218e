package com.melvaren.app.callback.count;

/**
 * 与 {@link com.melvaren.app.callback.countmanifest.CreateCountView} 相同的界面接口
 */
public interface CreateCountView extends com.melvaren.app.callback.countmanifest.CreateCountView {
}
