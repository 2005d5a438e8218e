package com.melvaren.app.presenter.sku;

/**
 * Description: 获取规格类型的Presenter
 */
public interface ISkuTypePresenter {

    /**
     * Unlike the other presenters here, this one does not extend IPresenter.
     */
    void loadSkuType();
}
