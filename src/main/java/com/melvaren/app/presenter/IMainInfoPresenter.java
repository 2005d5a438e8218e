package com.melvaren.app.presenter;

/**
 * Home data is loaded by an int id, and destroyLoader is exposed to callers.
 */
public interface IMainInfoPresenter extends IPresenter {

    /**
     * 加载首页数据
     *
     * @param id 加载的id
     */
    void loadMainInfo(int id);

    /**
     * 加载管理数据
     */
    void loadManagerInfo();

    /**
     * 销毁 Loader
     */
    void destroyLoader();

}
