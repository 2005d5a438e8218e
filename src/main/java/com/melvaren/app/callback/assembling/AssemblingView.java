package com.melvaren.app.callback.assembling;

/**
 * 与 {@link com.melvaren.app.callback.assemblingmanifest.AssemblingView} 相同的界面接口
 */
public interface AssemblingView extends com.melvaren.app.callback.assemblingmanifest.AssemblingView {
}
