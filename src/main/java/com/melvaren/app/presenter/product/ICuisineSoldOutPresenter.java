package com.melvaren.app.presenter.product;

import com.melvaren.app.presenter.IPresenter;
import com.melvaren.lib.modcore.model.ProductItem;
import java.util.List;

public interface ICuisineSoldOutPresenter extends IPresenter {
    void loadAllCuisineList();
    void queryAllCuisineCategory();
    void updateAllSoldOutList(List<ProductItem> allSoldOutList, int soldOutType);
}
