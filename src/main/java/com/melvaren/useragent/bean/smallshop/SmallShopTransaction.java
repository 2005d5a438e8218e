package com.melvaren.useragent.bean.smallshop;

import java.util.List;

/**
 * 微店订单的一行, realPrice 单位为分
 */
public class SmallShopTransaction {

    public String goodsId;
    public String goods;
    public String category;
    public String categoryId;
    public String unit;
    public String unitId;
    public int unitDigits;
    public double count;
    public double realPrice;
    public String remark;
    public List<String> skuValueIds;
    public List<String> skuValueNames;
}
