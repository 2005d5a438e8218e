package com.melvaren.useragent.bean;

/**
 * 行政区划（省、市、区、街道）的一项。
 */
public class AddressBean {

    public String id;
    public String name;

    public AddressBean(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
