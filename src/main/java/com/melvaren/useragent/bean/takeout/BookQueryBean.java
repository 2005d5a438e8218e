package com.melvaren.useragent.bean.takeout;

/**
 * 外卖店铺的营业信息
 */
public class BookQueryBean {

    public int openStatus;
    public String openTime;
}
