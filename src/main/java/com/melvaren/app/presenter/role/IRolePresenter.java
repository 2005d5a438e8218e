package com.melvaren.app.presenter.role;

import com.melvaren.app.presenter.IPresenter;
import com.melvaren.lib.modcore.model.Role;

public interface IRolePresenter extends IPresenter {
    void queryAllRoles();
    void updateRolePermission(Role r);
}
