package com.melvaren.useragent.bean;

/**
 * 用户的会员信息
 */
public class MMRMember implements java.io.Serializable {

    public String userId;
    public int level;
    public int status;
    public String endTime;
    public long endTimestamp;
}
