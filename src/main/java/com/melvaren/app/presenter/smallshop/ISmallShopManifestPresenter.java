package com.melvaren.app.presenter.smallshop;

import com.melvaren.app.presenter.IPresenter;
import com.melvaren.lib.modcore.model.Manifest;

/**
 * 小麦铺订单发货
 */
public interface ISmallShopManifestPresenter extends IPresenter {

    void deliverManifest(Manifest manifest);
}
