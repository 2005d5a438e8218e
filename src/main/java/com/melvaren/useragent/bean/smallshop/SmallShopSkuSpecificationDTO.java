package com.melvaren.useragent.bean.smallshop;

/**
 * 微店商品规格的一项 (SmallShopSku 的 skuSpecificationDTOList)
 */
public class SmallShopSkuSpecificationDTO {
}
