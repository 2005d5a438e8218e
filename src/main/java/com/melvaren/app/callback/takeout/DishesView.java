package com.melvaren.app.callback.takeout;

import com.melvaren.app.callback.BaseView;
import com.melvaren.useragent.bean.takeout.DishesBean;

import java.util.List;

/**
 * Description: 菜品视图
 */

public interface DishesView extends BaseView {

    /**
     * 显示菜品列表
     *
     * @param list 菜品
     */
    void showDishes(List<DishesBean> list);

    /**
     * 菜品上架结果
     */
    void onTakeOnResult(boolean success);

    /**
     * 菜品下架结果
     */
    void onTakeOffResult(boolean success);

    /**
     * 删除菜品结果
     */
    void onCuisineDeleted(boolean result);

    /**
     * 菜品同步到外卖平台的结果
     */
    void onDishesSynced(boolean result);

}
