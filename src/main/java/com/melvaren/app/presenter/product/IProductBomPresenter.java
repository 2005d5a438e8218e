/*
 * Declares a bill-of-materials presenter that saves a whole list of Bom entries in one call and
 * queries them by product UUID.
 */
package com.melvaren.app.presenter.product;

import com.melvaren.app.presenter.IPresenter;
import com.melvaren.lib.modcore.model.Bom;

import java.util.List;

/**
 * 材料清单的Presenter
 */
public interface IProductBomPresenter extends IPresenter {

    void addOrUpdateBom(List<Bom> bomList);

    void queryBom(String productUUId);
}
