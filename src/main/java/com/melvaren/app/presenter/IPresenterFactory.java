package com.melvaren.app.presenter;

import android.support.annotation.Nullable;

import com.melvaren.app.callback.BaseView;

/**
 * Description: 创建 Presenter
 */

public interface IPresenterFactory {

    /**
     * 构建实体
     *
     * @param view 视图
     * @return 实体
     */
    @Nullable
    IPresenter newPresenter(BaseView view, Class presenterClass);

}
