package com.melvaren.app.presenter.sku;

import com.melvaren.app.presenter.IPresenter;

/**
 * 全部规格类型及其规格值
 */
public interface IProductSkuBeanPresenter extends IPresenter {

    void querySkuTypeAndSkuValue();
}
