/*
 * Shows the list of roles and opens the permission screen for the role the user taps.
 * rolePresenter is set only when addPresenter receives an IRolePresenter, and initWidget uses it
 * to ask for every role. The answer comes back through the RoleView callback showRoles, which
 * filters the array and installs a new RoleAdapter on the ListView. A tap reads the Role at that
 * row and hands it to RolePermissionActivity.start.
 */
package com.melvaren.app.ui.role;

import com.melvaren.app.R;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.callback.role.RoleView;
import com.melvaren.app.presenter.IPresenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.presenter.role.IRolePresenter;
import com.melvaren.app.ui.role.adapter.RoleAdapter;
import com.melvaren.lib.modcore.model.Role;

import java.util.ArrayList;
import java.util.List;

/**
 * 角色界面. 用于显示角色列表
 */

public class RoleActivity extends BaseActivity implements AdapterView.OnItemClickListener, RoleView {

    private ListView roleListView;

    private IRolePresenter rolePresenter;

    @Override
    public void showRoles(Role[] roles) {
        // Builds a fresh list on each call, so a repeated callback replaces the shown rows instead
        // of appending to them.
        List<Role> roleList = new ArrayList<>();

        for (Role role : roles) {
            // 跳过此 UUID 的角色
            if (!"10A2AC84-F430-11E6-A00D-33E1647AF413".equals(role.roleUUID)) {
                roleList.add(role);
            }
        }

        RoleAdapter adapter = new RoleAdapter(this, roleList);
        roleListView.setAdapter(adapter);
    }

    @Override
    public void setRoleFlag(Boolean isSuccess) {/* 该页面仅显示角色 */}

    @Override
    public void addPresenter(IPresenter presenter) {
        super.addPresenter(presenter);
        if (presenter instanceof IRolePresenter) {
            rolePresenter = (IRolePresenter) presenter;
        }
    }

    @Override
    protected String getPageId() {
        return "角色";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Presenters are created before the base onCreate runs, ahead of initWidget, which needs
        // rolePresenter.
        PresenterBinder.createPresenters(this, IRolePresenter.class);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_role);

        findWidget();
        initWidget();
        setListener();
    }

    @Override
    protected void findWidget() {
        super.findWidget();
        roleListView = (ListView) findViewById(R.id.role_lv);
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        mTitleTv.setText("角色");
        // With no role presenter bound, no query is made and the list stays empty.
        if (rolePresenter != null) {
            rolePresenter.queryAllRoles();
        }
    }

    @Override
    protected void setListener() {
        super.setListener();
        roleListView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object object = roleListView.getItemAtPosition(position);
        // The instanceof check also rejects rows that do not hold a Role, such as a null item.
        if (object instanceof Role) {
            RolePermissionActivity.start(this, (Role) object);
        }
    }
}
