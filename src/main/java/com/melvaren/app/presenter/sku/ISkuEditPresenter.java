package com.melvaren.app.presenter.sku;

import com.melvaren.app.presenter.IPresenter;
import com.melvaren.lib.modcore.model.SKUType;
import com.melvaren.lib.modcore.model.SKUValue;

/**
 * 编辑一个规格类型及其规格值
 */
public interface ISkuEditPresenter extends IPresenter {

    void loadSkuValue(SKUType skuType);

    void addSkuValue(String value);

    void removeSkuValue(SKUValue value);

    void save();
}
