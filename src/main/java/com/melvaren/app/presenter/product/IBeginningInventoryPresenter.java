package com.melvaren.app.presenter.product;

import com.melvaren.app.presenter.IPresenter;

public interface IBeginningInventoryPresenter extends IPresenter {
    void loadBeginningInventory(String productUuid);
}
