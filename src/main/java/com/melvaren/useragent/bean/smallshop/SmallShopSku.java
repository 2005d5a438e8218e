/*
 * Plain data holder for one small-shop SKU, with public fields and no behavior.
 */
package com.melvaren.useragent.bean.smallshop;

import java.util.List;

public class SmallShopSku {

    public String merchantId;
    public String goodsId;
    public int discountType;
    /**
     * Boxed fields such as price and id may be null when unset, while the primitive discountType
     * defaults to 0.
     */
    public Double price;
    public SmallShopGoods goods;

    public List<SmallShopSkuSpecificationDTO> skuSpecificationDTOList;
    public Integer id;
    public Double salePrice;
    public Double inventory;
    public Integer onShelf;
    public String bindId;
}
