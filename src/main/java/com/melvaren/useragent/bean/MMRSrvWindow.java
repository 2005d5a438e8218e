package com.melvaren.useragent.bean;

/**
 * 服务窗的一项
 */
public class MMRSrvWindow {

    public String windowName;
    public String imageUrl;
    public String serverHref;
}
