package com.melvaren.app.callback.role;

import com.melvaren.app.callback.BaseView;
import com.melvaren.lib.modcore.model.Role;

/**
 * setRoleFlag takes a boxed Boolean, so null can reach it.
 */
public interface RoleView extends BaseView {

    /**
     * 展示角色列表
     *
     * @param roles 角色列表
     */
    void showRoles(Role[] roles);

    /**
     * 设置角色标志
     *
     * @param flag 标志
     */
    void setRoleFlag(Boolean flag);

}
