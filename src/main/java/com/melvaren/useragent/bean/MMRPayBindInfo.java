package com.melvaren.useragent.bean;

/**
 * 民生支付的开通信息, 状态 0 为已开通
 */
public class MMRPayBindInfo implements java.io.Serializable {

    public String bindId;
    public int merchantStatus;
    public int weChatPayStatus;
    public int aliPayStatus;
}
