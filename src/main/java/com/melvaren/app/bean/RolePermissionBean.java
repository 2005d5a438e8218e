package com.melvaren.app.bean;

/**
 * 角色权限列表中的一项: 权限名称和是否开启
 */
public class RolePermissionBean {

    public String mPermissionTitle;

    public boolean mOpen;

    public RolePermissionBean(String permissionTitle, boolean open) {
        mPermissionTitle = permissionTitle;
        mOpen = open;
    }
}
