package com.melvaren.app.presenter;

/**
 * Description: 挂单的Presenter
 */

public interface IStashManifestPresenter extends IPresenter {
    /**
     * 统计挂单数量
     */
    void calcStashManifestCount();

    /**
     * 加载挂单的数据
     */
    void loadStashManifest();

    /**
     * 删除某个流水
     *
     * @param manifestId 流水id
     */
    void deleteManifest(String manifestId);

}
