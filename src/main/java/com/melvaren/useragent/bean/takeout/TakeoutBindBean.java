package com.melvaren.useragent.bean.takeout;

/**
 * 外卖平台的绑定 (type: 1 美团, 2 饿了么)
 */
public class TakeoutBindBean {

    public int type;
    public int syncTimes;
}
