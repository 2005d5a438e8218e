package com.melvaren.useragent.result;

/**
 * 账户状态
 */
public class AccountStatusResult implements java.io.Serializable {

    private int weixinSl;

    public void setWeixinSl(int weixinSl) {
        this.weixinSl = weixinSl;
    }
}
