package com.melvaren.useragent.bean.smallshop;

import java.util.List;

/**
 * 微店的订单 (由 fastjson 从服务器的数据生成)
 */
public class SmallShopOrder {

    public String id;
    public String name;
    public String phone;
    public String address;
    public String remark;
    public int status;
    public int payType;
    public String desk;
    public String deliveryCompany;
    public String deliveryNo;
    public List<SmallShopTransaction> entries;
}
