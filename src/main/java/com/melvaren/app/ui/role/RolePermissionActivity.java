/*
 * Lets the user grant or revoke a role's permissions, grouped in an expandable list, and sends the
 * edited role to the presenter. start passes the Role as a Parcelable extra, and initWidget reads
 * it back into the role field. loadPermissions then builds six groups of RolePermissionBean from
 * the role's boolean fields and expands each group that has at least one grant. Clicking a group
 * header sets every permission in that group on or off, and a single toggle from the adapter
 * changes one. Both paths write into role through applyPermission, which matches on the bean's
 * title. The finish menu item calls updateRolePermission, and setRoleFlag reports the result and
 * closes the screen.
 */
package com.melvaren.app.ui.role;

import com.melvaren.app.R;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.bean.RolePermissionBean;
import com.melvaren.app.callback.role.RoleView;
import com.melvaren.app.presenter.IPresenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.presenter.role.IRolePresenter;
import com.melvaren.app.ui.role.adapter.RolePermissionAdapter;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.lib.modcore.model.Role;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 角色权限界面.
 */
public class RolePermissionActivity extends BaseActivity implements ExpandableListView.OnGroupClickListener,
        RoleView, RolePermissionAdapter.OnPermissionChangeListener {
    /**
     * 启动角色权限界面
     */
    public static void start(Context context, @NonNull Role role) {
        // The key "extra.role" must match the one initWidget reads with getParcelableExtra.
        Intent intent = new Intent(context, RolePermissionActivity.class);
        intent.putExtra("extra.role", role);
        context.startActivity(intent);
    }


    private IRolePresenter rolePresenter;

    private ExpandableListView permissionListView;
    /**
     * Keys are group positions 0 to 5, in the same order as the titles in loadPermissions, because
     * onGroupClick looks groups up by groupPosition.
     */
    private Map<Integer, List<RolePermissionBean>> permissionGroups;
    private RolePermissionAdapter permissionAdapter;

    /**
     * The role that all edits are written into and that updateRolePermission sends. It is read
     * from the intent, so edits reach the caller's object only through the presenter.
     */
    private Role role;

    @Override
    public void showRoles(Role[] roles) {

    }

    @Override
    public void setRoleFlag(Boolean isSuccess) {
        // On success and on failure alike the screen closes after the toast.
        if (isSuccess) {
            ToastUtils.showToast(mContext, "权限设置成功");
        } else {
            ToastUtils.showToast(mContext, "权限设置失败");
        }
        finish();
    }

    @Override
    public void addPresenter(IPresenter presenter) {
        super.addPresenter(presenter);
        if (presenter instanceof IRolePresenter) {
            rolePresenter = (IRolePresenter) presenter;
        }
    }

    @Override
    protected String getPageId() {
        return "权限设置";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Presenters are created before the base onCreate, ahead of initWidget, which sets up the
        // screen that later uses rolePresenter.
        PresenterBinder.createPresenters(this, IRolePresenter.class);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_role_permission);

        // findWidget has to run first, because initWidget and setListener use permissionListView.
        findWidget();
        initWidget();
        setListener();
    }

    @Override
    protected void findWidget() {
        super.findWidget();
        permissionListView = (ExpandableListView) findViewById(R.id.role_permission_elv);
    }


    @Override
    protected void initWidget() {
        super.initWidget();

        // role is read before setTitle and loadPermissions, which both use it. The activity relies
        // on being started through start(), which puts the role in the extras.
        role = getIntent().getParcelableExtra("extra.role");
        setTitle(role.roleName + "权限设置");

        // The adapter starts with empty titles and groups so the list has an adapter right away;
        // loadPermissions fills it through updateData.
        permissionAdapter = new RolePermissionAdapter(this, new ArrayList<String>(), new HashMap<Integer,
                List<RolePermissionBean>>());
        permissionAdapter.setOnPermissionChangeListener(this);
        permissionListView.setAdapter(permissionAdapter);
        // A null indicator removes the default expand arrow from the group headers.
        permissionListView.setGroupIndicator(null);

        loadPermissions(role);
    }

    /**
     * 加载权限列表
     */
    private void loadPermissions(@NonNull Role role) {
        // The title at index i labels group key i in permissionGroups, so this array and the map
        // must keep the same order and count.
        String[] titles = new String[] {"开单", "仓库", "报表", "账本", "通讯录", "基础数据"};

        // Each bean starts from the role's current field value. Its title must equal a branch in
        // applyPermission, or toggling it changes nothing on role.
        List<RolePermissionBean> manifestPermissions = new ArrayList<>();
        manifestPermissions.add(new RolePermissionBean("进货", role.canAddPurchaseManifest));
        manifestPermissions.add(new RolePermissionBean("出货", role.canAddShipmentManifest));
        manifestPermissions.add(new RolePermissionBean("退单", role.canReturnManifest));
        manifestPermissions.add(new RolePermissionBean("删除", role.canDeleteManifest));

        List<RolePermissionBean> displayPermissions = new ArrayList<>();
        displayPermissions.add(new RolePermissionBean("成本价", role.displayCostPrice));
        displayPermissions.add(new RolePermissionBean("本月进货", role.displayThisMonthPurchase));
        displayPermissions.add(new RolePermissionBean("我的库存", role.displayInventory));
        displayPermissions.add(new RolePermissionBean("本月出货", role.displayThisMonthShipment));
        displayPermissions.add(new RolePermissionBean("移库", role.canTransferManifest));
        displayPermissions.add(new RolePermissionBean("拆装", role.canDismountManifest));
        displayPermissions.add(new RolePermissionBean("拼装", role.canAssemblingManifest));
        displayPermissions.add(new RolePermissionBean("盘点", role.canCountManifest));

        List<RolePermissionBean> analysisPermissions = new ArrayList<>();
        analysisPermissions.add(new RolePermissionBean("进货分析", role.displayPurchaseAnalysis));
        analysisPermissions.add(new RolePermissionBean("出货分析", role.displayShipmentAnalysis));
        analysisPermissions.add(new RolePermissionBean("毛利分析", role.displayProfitAnalysis));
        analysisPermissions.add(new RolePermissionBean("库存分析", role.displayInventoryAnalysis));
        analysisPermissions.add(new RolePermissionBean("客户分析", role.displayCustomerAnalysis));

        List<RolePermissionBean> accountPermissions = new ArrayList<>();
        accountPermissions.add(new RolePermissionBean("现金账户", role.displayCashAccount));
        accountPermissions.add(new RolePermissionBean("电子钱包", role.displayEWalletAccount));
        accountPermissions.add(new RolePermissionBean("债权账户", role.displayDebitAccount));
        accountPermissions.add(new RolePermissionBean("负债账户", role.displayCreditAccount));

        List<RolePermissionBean> contactPermissions = new ArrayList<>();
        contactPermissions.add(new RolePermissionBean("会员", role.displayCustomer));
        contactPermissions.add(new RolePermissionBean("供应商", role.displaySupplier));
        contactPermissions.add(new RolePermissionBean("成员", role.displayBookMember));

        // Group 5 has ten entries. The "仓库" label here is a permission title and is separate from
        // group title 1 of the same text.
        List<RolePermissionBean> basicDataPermissions = new ArrayList<>();
        basicDataPermissions.add(new RolePermissionBean("分类", role.canModifyCategory));
        basicDataPermissions.add(new RolePermissionBean("商品", role.canModifyGoods));
        basicDataPermissions.add(new RolePermissionBean("单位", role.canModifyUnit));
        basicDataPermissions.add(new RolePermissionBean("打印机", role.canUsePrinter));
        basicDataPermissions.add(new RolePermissionBean("规格", role.canModifySKU));
        basicDataPermissions.add(new RolePermissionBean("结算", role.canModifySettlementSrv));
        basicDataPermissions.add(new RolePermissionBean("储值卡", role.canModifyStoredCard));
        basicDataPermissions.add(new RolePermissionBean("仓库", role.canModifyWarehouse));
        basicDataPermissions.add(new RolePermissionBean("收银机", role.canModifyCashRegister));
        basicDataPermissions.add(new RolePermissionBean("角色", role.canModifyRole));

        // The map is rebuilt on every call, replacing the groups that onGroupClick reads.
        permissionGroups = new HashMap<>();
        permissionGroups.put(0, manifestPermissions);
        permissionGroups.put(1, displayPermissions);
        permissionGroups.put(2, analysisPermissions);
        permissionGroups.put(3, accountPermissions);
        permissionGroups.put(4, contactPermissions);
        permissionGroups.put(5, basicDataPermissions);

        permissionAdapter.updateData(Arrays.asList(titles), permissionGroups);

        // 打开所有已经授权的组
        if (hasOpenPermission(manifestPermissions)) {
            permissionListView.expandGroup(0);
        }
        if (hasOpenPermission(displayPermissions)) {
            permissionListView.expandGroup(1);
        }
        if (hasOpenPermission(analysisPermissions)) {
            permissionListView.expandGroup(2);
        }
        if (hasOpenPermission(accountPermissions)) {
            permissionListView.expandGroup(3);
        }
        if (hasOpenPermission(contactPermissions)) {
            permissionListView.expandGroup(4);
        }
        if (hasOpenPermission(basicDataPermissions)) {
            permissionListView.expandGroup(5);
        }

    }

    /**
     * 是否拥有已授权的权限
     */
    private boolean hasOpenPermission(List<RolePermissionBean> permissionBeans) {
        // Stops at the first granted bean. An empty list returns false, so its group stays
        // collapsed.
        boolean hasOpenPermission = false;
        for (RolePermissionBean permissionBean : permissionBeans) {
            if (permissionBean.mOpen) {
                hasOpenPermission = true;
                break;
            }
        }

        return hasOpenPermission;
    }

    @Override
    protected void setListener() {
        super.setListener();
        permissionListView.setOnGroupClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_finished, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long p) {
        // 未展开变成展开
        boolean expand = !expandableListView.isGroupExpanded(groupPosition);

        if (expand) {
            // The bean and the role field are updated together, so the checkbox state and the role
            // stay in step.
            for (RolePermissionBean permission : permissionGroups.get(groupPosition)) {
                permission.mOpen = true;
                applyPermission(permission, true);
            }
        } else {
            for (RolePermissionBean permission : permissionGroups.get(groupPosition)) {
                permission.mOpen = false;
                applyPermission(permission, false);
            }
        }

        // Redraws the child rows so the toggles show the new mOpen values.
        permissionAdapter.notifyDataSetChanged();

        // Returning false leaves the default expand or collapse to the ExpandableListView, so the
        // group's expanded state flips to match what was just applied.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag = true;

        // Only the finish item saves. Without a role presenter the tap does nothing but is still
        // reported as handled.
        if (item.getItemId() == R.id.menu_item_finished) {
            if (rolePresenter != null) {
                rolePresenter.updateRolePermission(role);
            }
        } else {
            // Every other item, such as the home button, goes to the base class, and its result is
            // returned.
            flag = super.onOptionsItemSelected(item);
        }

        return flag;
    }

    @Override
    public void onPermissionToggled(RolePermissionBean permissionBean, boolean open) {
        applyPermission(permissionBean, open);
    }

    /**
     * 应用权限到对象中
     */
    private void applyPermission(RolePermissionBean permission, boolean open) {
        // The branch is chosen by the visible title text, so these strings must match the labels
        // in loadPermissions character for character. A title that matches no branch falls through
        // and leaves role unchanged. For these Chinese labels, equalsIgnoreCase compares the same
        // way equals does.
        if ("进货".equalsIgnoreCase(permission.mPermissionTitle)) {
            role.canAddPurchaseManifest = open;
        } else if ("出货".equalsIgnoreCase(permission.mPermissionTitle)) {
            role.canAddShipmentManifest = open;
        } else if ("退单".equalsIgnoreCase(permission.mPermissionTitle)) {
            role.canReturnManifest = open;
        } else if ("删除".equalsIgnoreCase(permission.mPermissionTitle)) {
            role.canDeleteManifest = open;
        } else if ("成本价".equalsIgnoreCase(permission.mPermissionTitle)) {
            role.displayCostPrice = open;
        } else if ("本月进货".equalsIgnoreCase(permission.mPermissionTitle)) {
            role.displayThisMonthPurchase = open;
        } else if ("我的库存".equalsIgnoreCase(permission.mPermissionTitle)) {
            role.displayInventory = open;
        } else if ("本月出货".equalsIgnoreCase(permission.mPermissionTitle)) {
            role.displayThisMonthShipment = open;
        } else if ("移库".equalsIgnoreCase(permission.mPermissionTitle)) {
            role.canTransferManifest = open;
        } else if ("拆装".equalsIgnoreCase(permission.mPermissionTitle)) {
            role.canDismountManifest = open;
        } else if ("拼装".equalsIgnoreCase(permission.mPermissionTitle)) {
            role.canAssemblingManifest = open;
        } else if ("盘点".equalsIgnoreCase(permission.mPermissionTitle)) {
            role.canCountManifest = open;
        } else if ("进货分析".equalsIgnoreCase(permission.mPermissionTitle)) {
            role.displayPurchaseAnalysis = open;
        } else if ("出货分析".equalsIgnoreCase(permission.mPermissionTitle)) {
            role.displayShipmentAnalysis = open;
        } else if ("毛利分析".equalsIgnoreCase(permission.mPermissionTitle)) {
            role.displayProfitAnalysis = open;
        } else if ("库存分析".equalsIgnoreCase(permission.mPermissionTitle)) {
            role.displayInventoryAnalysis = open;
        } else if ("客户分析".equalsIgnoreCase(permission.mPermissionTitle)) {
            role.displayCustomerAnalysis = open;
        } else if ("现金账户".equalsIgnoreCase(permission.mPermissionTitle)) {
            role.displayCashAccount = open;
        } else if ("电子钱包".equalsIgnoreCase(permission.mPermissionTitle)) {
            role.displayEWalletAccount = open;
        } else if ("债权账户".equalsIgnoreCase(permission.mPermissionTitle)) {
            role.displayDebitAccount = open;
        } else if ("负债账户".equalsIgnoreCase(permission.mPermissionTitle)) {
            role.displayCreditAccount = open;
        } else if ("会员".equalsIgnoreCase(permission.mPermissionTitle)) {
            role.displayCustomer = open;
        } else if ("供应商".equalsIgnoreCase(permission.mPermissionTitle)) {
            role.displaySupplier = open;
        } else if ("成员".equalsIgnoreCase(permission.mPermissionTitle)) {
            role.displayBookMember = open;
        } else if ("分类".equalsIgnoreCase(permission.mPermissionTitle)) {
            role.canModifyCategory = open;
        } else if ("商品".equalsIgnoreCase(permission.mPermissionTitle)) {
            role.canModifyGoods = open;
        } else if ("单位".equalsIgnoreCase(permission.mPermissionTitle)) {
            role.canModifyUnit = open;
        } else if ("打印机".equalsIgnoreCase(permission.mPermissionTitle)) {
            role.canUsePrinter = open;
        } else if ("规格".equalsIgnoreCase(permission.mPermissionTitle)) {
            role.canModifySKU = open;
        } else if ("结算".equalsIgnoreCase(permission.mPermissionTitle)) {
            role.canModifySettlementSrv = open;
        } else if ("储值卡".equalsIgnoreCase(permission.mPermissionTitle)) {
            role.canModifyStoredCard = open;
        } else if ("仓库".equalsIgnoreCase(permission.mPermissionTitle)) {
            // This "仓库" is the basic-data permission label. Group titles are never passed here, so
            // it does not clash with the group header of the same text.
            role.canModifyWarehouse = open;
        } else if ("收银机".equalsIgnoreCase(permission.mPermissionTitle)) {
            role.canModifyCashRegister = open;
        } else if ("角色".equalsIgnoreCase(permission.mPermissionTitle)) {
            role.canModifyRole = open;
        }
    }
}
