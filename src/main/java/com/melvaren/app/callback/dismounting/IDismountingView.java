package com.melvaren.app.callback.dismounting;

/**
 * 与 {@link com.melvaren.app.callback.dismountingmanifest.DismountingView} 相同的界面接口
 */
public interface IDismountingView extends com.melvaren.app.callback.dismountingmanifest.DismountingView {
}
