package com.melvaren.useragent.result;

/**
 * 微店接口的结果
 */
public class SmallShopResult implements java.io.Serializable {

    public boolean success;
    public String message;
    public int code;
    public String qrCode;
    public String name;
    public String data;
}
