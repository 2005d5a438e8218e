package com.melvaren.app.bean;

/**
 * 首页店铺切换列表中的一项
 */
public class StoreBean {

    private String id = "";

    private String name;

    private int iconResId;

    private boolean enable = true;

    public StoreBean(String name, int iconResId) {
        this.name = name;
        this.iconResId = iconResId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public int getIconResId() {
        return iconResId;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
