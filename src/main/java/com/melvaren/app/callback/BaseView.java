/*
 * Base contract that the other view interfaces extend: a presenter is attached to the view, and
 * the view can be closed.
 */
package com.melvaren.app.callback;

import com.melvaren.app.presenter.IPresenter;

/**
 * view基础接口
 *
 * 描述: Presenter封装的View接口
 *
 * 所有View的接口都应直接或间接继承自此接口。
 */
public interface BaseView {

    void addPresenter(IPresenter presenter);

    void finish();
}
