package com.melvaren.useragent.bean.smallshop;

/**
 * 微店中一个商品规格的库存、上架状态和价格 (元)
 */
public class SmallShopProductItem {

    public long itemId;
    public int inventory;
    public int onShelf;
    public double price;
    public double salePrice;
}
