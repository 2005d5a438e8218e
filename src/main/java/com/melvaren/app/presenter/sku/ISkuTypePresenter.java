package com.melvaren.app.presenter.sku;

import com.melvaren.app.presenter.IPresenter;

/**
 * Description: 获取规格类型的Presenter
 */
public interface ISkuTypePresenter extends IPresenter {

    /**
     * Unlike the other presenters here, this one does not extend IPresenter.
     */
    void loadSkuType();
}
