package com.melvaren.app.callback.storedcard;

import com.melvaren.app.callback.BaseView;
import com.melvaren.lib.modcore.model.CardDiscount;

import java.util.List;

/**
 * Description: 购物卡优惠方案列表 视图
 */

public interface CardDiscountListView extends BaseView {

    /**
     * 增加 购物卡优惠方案
     */
    void addDiscount(CardDiscount cardDiscount);

    /**
     * 设置 购物卡优惠方案列表
     *
     * @param discounts 优惠方案
     */
    void setDiscounts(List<CardDiscount> discounts);

    /**
     * 显示折扣方案提示信息
     *
     * @param message 信息
     */
    void showDiscountMessage(String message);

    /**
     * groupPositions is varargs, so callers may pass no positions, one or several.
     */
    void showDiscountsAt(List<CardDiscount> list, int... groupPositions);

    /**
     * The message is passed as a String next to three separate discount lists.
     */
    void showDiscountGroups(List<CardDiscount> added, List<CardDiscount> updated, List<CardDiscount> deleted, String message);

    void clearDiscountList();

}
