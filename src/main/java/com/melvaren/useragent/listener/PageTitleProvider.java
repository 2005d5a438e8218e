package com.melvaren.useragent.listener;

import com.melvaren.useragent.callback.RoleChangeListener;

/**
 * 主页Tab页：标题取自 getPageSuffix，并随当前角色变化更新（PermissionManager.addListener）
 */
public interface PageTitleProvider extends RoleChangeListener {
}
