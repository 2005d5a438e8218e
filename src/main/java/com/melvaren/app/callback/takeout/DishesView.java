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
     * 设置菜品刷新
     *
     * @param isBegin 是否开始刷新
     */
    void setDishesLoading(boolean isBegin);

    /**
     * 设置菜品提示切换
     */
    void setDishesEmpty(boolean isEmpty);

    /**
     * 设置菜品 主按钮可用性
     *
     * @param enable 是否可用
     */
    void setDishesEnabled(boolean enable);

}
