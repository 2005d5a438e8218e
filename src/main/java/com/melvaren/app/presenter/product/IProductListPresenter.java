package com.melvaren.app.presenter.product;

import com.melvaren.app.presenter.IPresenter;

public interface IProductListPresenter extends IPresenter {
    void loadProductListInfo(int productType);
}
