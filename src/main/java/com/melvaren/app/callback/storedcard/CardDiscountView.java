package com.melvaren.app.callback.storedcard;

import com.melvaren.app.callback.BaseView;
import com.melvaren.lib.modcore.model.CardDiscount;

import java.util.List;

/**
 * Description: 购物卡优惠方案界面视图
 */

public interface CardDiscountView extends BaseView {

    /**
     * 显示折扣率
     *
     * @param discountRate 折扣率
     */
    void showDiscountRate(double discountRate);

    /**
     * 显示折扣方案名称
     *
     * @param name 方案名称
     */
    void showDiscountName(String name);

    /**
     * 显示折扣方案编号
     *
     * @param code 方案编号
     */
    void showDiscountCode(String code);

    /**
     * Shows a list of card discounts alongside the single rate, name and code.
     */
    void showDiscounts(List<CardDiscount> list);

    void clearDiscounts();

}
