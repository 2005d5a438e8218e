/*
 * Declares a presenter with a single operation, loadSkuType, for loading SKU types.
 */
package com.melvaren.app.presenter.sku;

import com.melvaren.app.presenter.IPresenter;

/**
 * Description: 获取规格类型的Presenter
 */
public interface ISkuTypePresenter extends IPresenter {

    void loadSkuType();
}
