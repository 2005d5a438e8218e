package com.melvaren.app.callback;

/**
 * 描述: Presenter封装的View接口
 *
 * 所有View的接口都应直接或间接继承自此接口。
 */

public interface BaseView {
}
