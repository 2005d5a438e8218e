package com.melvaren.app.presenter.smallshop;

import com.melvaren.app.presenter.IPresenter;
import com.melvaren.lib.modcore.model.SKUType;
import com.melvaren.lib.modcore.model.SKUValue;
import java.util.ArrayList;

/**
 * 把规格同步到小麦铺
 */
public interface ISmallShopDataPresenter extends IPresenter {

    void addSku(SKUType skuType, ArrayList<SKUValue> values);

    void updateSku(SKUType skuType, ArrayList<SKUValue> values);
}
