package com.melvaren.app.callback.bossmaininfo;

import com.melvaren.app.callback.BaseView;
import com.melvaren.lib.modcore.model.BookMember;
import com.melvaren.lib.modcore.model.Product;

import java.util.List;

/**
 * 老板首页的今日经营数据
 */
public interface BossMainInfoView extends BaseView {

    /**
     * 今日毛利及销量排行
     */
    void showSalesTop(double profit, List<Double> profitList, List<Product> itemsList);

    /**
     * 今日出货额
     *
     * @param scaleType 与昨日相比的趋势
     */
    void showSalesAmount(double amount, int scaleType);

    /**
     * 今日进货额
     *
     * @param scaleType 与昨日相比的趋势
     */
    void showPurchaseAmount(double amount, int scaleType);

    /**
     * 今日销售冠军
     */
    void showPerson(BookMember bookMember, double profit);

    /**
     * 销量排行 (不显示毛利时单独给出)
     */
    void showSalesTop(List<Double> profitList, List<Product> itemsList);
}
