package com.melvaren.useragent.bean.takeout;

import java.util.List;

/**
 * 外卖平台上的菜品摘要: 售价和各规格
 */
public class DishesBean {

    public String dishId;
    public double price;
    public List<SkuItem> skuItemList;
}
