package com.melvaren.useragent.callback;

import com.melvaren.lib.modcore.model.Role;

/**
 * 当前角色变化的监听
 */
public interface RoleChangeListener {

    void onRoleChanged(Role role);
}
