package com.melvaren.app.presenter.sku;

import com.melvaren.app.presenter.IPresenter;
import com.melvaren.lib.modcore.model.SKUType;
import com.melvaren.lib.modcore.model.SKUValue;
import java.util.List;

/**
 * 规格值: 按规格类型读取规格值, 计算规格值的组合
 */
public interface ISkuValuePresenter extends IPresenter {

    void loadSkuValue(SKUType... skuTypes);

    List<List<SKUValue>> calculateSkuValueComposition(List<List<SKUValue>> allSkuValues);
}
