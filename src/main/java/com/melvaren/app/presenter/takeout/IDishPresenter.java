package com.melvaren.app.presenter.takeout;

import com.melvaren.app.presenter.IPresenter;
import com.melvaren.lib.modcore.model.Cuisine;
import com.melvaren.useragent.bean.takeout.SkuItem;
import java.util.ArrayList;
import java.util.List;

/**
 * 外卖菜品: 价格查询、上架、下架、删除
 */
public interface IDishPresenter extends IPresenter {

    void queryDishPrice(List<String> ids, int platform);

    void takeOn(int platform, ArrayList<Cuisine> cuisines, List<SkuItem> skuItems);

    void takeOff(ArrayList<Cuisine> cuisines, int platform);

    void deleteCuisine(Cuisine cuisine);
}
