package com.melvaren.app.callback;

import com.melvaren.app.presenter.IPresenter;

/**
 * view基础接口
 */
public interface BaseView {

    /**
     * Every view accepts presenters here and can be closed through finish.
     */
    void addPresenter(IPresenter presenter);

    void finish();
}
