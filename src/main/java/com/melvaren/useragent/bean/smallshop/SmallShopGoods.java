package com.melvaren.useragent.bean.smallshop;

/**
 * 微店商品 (SmallShopSku 的 goods)
 */
public class SmallShopGoods {
}
