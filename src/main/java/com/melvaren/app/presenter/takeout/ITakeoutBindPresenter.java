package com.melvaren.app.presenter.takeout;

import com.melvaren.app.presenter.IPresenter;

/**
 * 外卖平台绑定
 */
public interface ITakeoutBindPresenter extends IPresenter {

    void bindTakeoutPlatform(int resource);

    void unbindTakeoutPlatform(int resource);

    void queryTakeoutBindInfo();
}
