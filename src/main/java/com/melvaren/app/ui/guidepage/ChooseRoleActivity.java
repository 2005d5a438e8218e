/*
 * A guide step where the user chooses a role: boss, manager or clerk. On open, the member config
 * is queried, and if it reports zero books, a dialog offers to buy access. Next routes by role:
 * boss requires a member config whose end time has not passed (otherwise the upgrade page opens),
 * boss and manager create a new account book and then open the store type page, and clerk opens
 * the QR scan page. Back loads the account book list, and the number of books decides between
 * offering logout and offering to leave store setup. Any child page that returns RESULT_OK makes
 * this page return RESULT_OK and finish.
 */
package com.melvaren.app.ui.guidepage;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.callback.accountbook.AccountBookView;
import com.melvaren.app.callback.accountbook.CreateAccountBookView;
import com.melvaren.app.callback.SyncSettingView;
import com.melvaren.app.callback.member.MemberConfigView;
import com.melvaren.app.helper.BuildFlavorConfig;
import com.melvaren.app.module.resources.R;
import com.melvaren.app.presenter.ILogoutPresenter;
import com.melvaren.app.presenter.IPresenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.presenter.accountbook.IAccountBookPresenter;
import com.melvaren.app.presenter.accountbook.ICreateAccountBookPresenter;
import com.melvaren.app.presenter.register.IMemberConfigPresenter;
import com.melvaren.app.ui.loginsplash.LoginSplashActivity;
import com.melvaren.app.ui.professional.UpgradeProfessionalActivity;
import com.melvaren.app.util.DialogUtils;
import com.melvaren.app.widget.ButtonTouchListener;
import com.melvaren.app.widget.LoadingDialogs;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.lib.modcore.model.AccountBooksInfo;
import com.melvaren.useragent.bean.MMRMemberConfig;

import java.util.List;
import java.util.Set;

/**
 * 描述：选择当前用户角色（是老板、店长还是店员）
 */
public class ChooseRoleActivity extends BaseActivity implements View.OnClickListener,
        AccountBookView, CreateAccountBookView, SyncSettingView, MemberConfigView {

    /**
     * Each role has a tap target and a choose marker. The visible marker is the only selection
     * state, and Next reads it.
     */
    private ImageView bossIv;
    private ImageView bossChooseIv;
    private ImageView managerIv;
    private ImageView managerChooseIv;
    private ImageView clerkIv;
    private ImageView clerkChooseIv;
    private Button nextBt;
    private TextView returnTv;

    private Dialog loadingDialog;

    /**
     * These fields are assigned in addPresenter.
     */
    ICreateAccountBookPresenter createBookPresenter;
    IAccountBookPresenter accountBookPresenter;
    ILogoutPresenter logoutPresenter;
    private IMemberConfigPresenter memberConfigPresenter;

    /**
     * Stays null until showMemberConfig succeeds. On Next, a null config counts as no valid
     * membership for the boss role.
     */
    private MMRMemberConfig memberConfig;

    /**
     * Any earlier dialog is dismissed before a new one is created, so only one loading dialog is
     * ever tracked. The result arrives in onCreateAccountBookResult.
     */
    private void createStore() {
        DialogUtils.dismissDialog(loadingDialog);
        loadingDialog = LoadingDialogs.createDialog(mContext, "创建店铺");
        createBookPresenter.createNewAccountBook();
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, ChooseRoleActivity.class);
        context.startActivity(intent);
    }

    private void confirmLogout() {
        DialogUtils.showConfirmDialog(mContext, "温馨提示", "是否退出并返回登录页?", "退出",
                "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The logout outcome comes back through setSyncEnabled.
                        logoutPresenter.logout();
                    }
                }, null);
    }

    private void confirmExitStoreSetup() {
        DialogUtils.showConfirmDialog(mContext, "温馨提示", "是否退出店铺新建?", "退出",
                "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only closes this page and sets no result.
                        finish();
                    }
                }, null);
    }

    @Override
    protected String getPageId() {
        return "选择角色";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PresenterBinder.createPresenters(this, ICreateAccountBookPresenter.class, IAccountBookPresenter.class,
                ILogoutPresenter.class, IMemberConfigPresenter.class);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_page_choose_role);

        findWidget();
        initWidget();
        setListener();

        // This dialog is dismissed in showMemberConfig once the query answers.
        loadingDialog = LoadingDialogs.createDialog(this, "正在查询");
        memberConfigPresenter.startGetMemberConfig(true);
    }

    @Override
    protected void findWidget() {
        super.findWidget();
        bossIv = (ImageView) findViewById(R.id.guide_role_boss_iv);
        bossChooseIv = (ImageView) findViewById(R.id.guide_role_boss_choose_iv);
        managerIv = (ImageView) findViewById(R.id.guide_role_manager_iv);
        managerChooseIv = (ImageView) findViewById(R.id.guide_role_manager_choose_iv);
        clerkIv = (ImageView) findViewById(R.id.guide_role_clerk_iv);
        clerkChooseIv = (ImageView) findViewById(R.id.guide_role_clerk_choose_iv);
        returnTv = (TextView) findViewById(R.id.return_guide_choose_role_tv);
        nextBt = (Button) findViewById(R.id.guide_role_next_bt);
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        // The boss role is the default selection.
        bossChooseIv.setVisibility(View.VISIBLE);
        managerChooseIv.setVisibility(View.GONE);
        clerkChooseIv.setVisibility(View.GONE);
    }

    @Override
    protected void setListener() {
        super.setListener();
        bossIv.setOnClickListener(this);
        managerIv.setOnClickListener(this);
        clerkIv.setOnClickListener(this);
        nextBt.setOnClickListener(this);
        returnTv.setOnClickListener(this);
        returnTv.setOnTouchListener(new ButtonTouchListener());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Covers both the QR page (request 0) and the store type page (request 1). A RESULT_OK
        // from either is passed up to this page's caller before finishing.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * 返回键：加载店铺列表，根据店铺数量确认退出
     */
    @Override
    public void onBackPressed() {
        // The return text stays disabled until onAccountBooksLoaded turns it back on, which blocks
        // repeated loads. super.onBackPressed is never called, so back only closes the page
        // through the dialogs that follow.
        returnTv.setEnabled(false);
        accountBookPresenter.loadAccountBookList();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.guide_role_boss_iv) {
            bossChooseIv.setVisibility(View.VISIBLE);
            managerChooseIv.setVisibility(View.GONE);
            clerkChooseIv.setVisibility(View.GONE);
        } else if (viewId == R.id.guide_role_manager_iv) {
            managerChooseIv.setVisibility(View.VISIBLE);
            bossChooseIv.setVisibility(View.GONE);
            clerkChooseIv.setVisibility(View.GONE);
        } else if (viewId == R.id.guide_role_clerk_iv) {
            // In mode-two builds the clerk role cannot be picked, and the marker stays on the
            // previous role.
            if (BuildFlavorConfig.isModeTwo()) {
                ToastUtils.showToast(mContext, "店掌柜外卖版不支持选择\"店员\"角色");
            } else {
                clerkChooseIv.setVisibility(View.VISIBLE);
                bossChooseIv.setVisibility(View.GONE);
                managerChooseIv.setVisibility(View.GONE);
            }
        } else if (viewId == R.id.guide_role_next_bt) {
            // The markers are kept mutually exclusive, so when neither boss nor manager is marked,
            // the clerk role is assumed.
            boolean isManager = managerChooseIv.getVisibility() == View.VISIBLE;
            boolean isBoss = bossChooseIv.getVisibility() == View.VISIBLE;

            if (isBoss) {
                // endTime is compared with the current time in epoch milliseconds. For example, an
                // endTime equal to or earlier than now counts as expired and opens the upgrade
                // page instead of creating a store.
                if (memberConfig == null || memberConfig.endTime <= System.currentTimeMillis()) {
                    UpgradeProfessionalActivity.launch(this);
                } else {
                    createStore();
                }
            } else if (isManager) {
                createStore();
            } else {
                // Request code 0 is handled in onActivityResult.
                GuideScanQrCodeActivity.startForResult(this, 0);
            }
        } else if (viewId == R.id.return_guide_choose_role_tv) {
            onBackPressed();
        }
    }

    @Override
    protected void onLocalReceive(Intent intent) {
        super.onLocalReceive(intent);
        String action = intent.getAction();
        // The broadcast sent after the boss role is activated continues the flow by creating the
        // store.
        if ("action.activateBossRoleFinished".equals(action)) {
            createStore();
        }
    }

    @Override
    public Set<String> registerLocalReceivers() {
        Set<String> actions = super.registerLocalReceivers();
        // The action is added to the set from super, so the inherited actions are still
        // registered.
        actions.add("action.activateBossRoleFinished");

        return actions;
    }

    @Override
    public void addPresenter(IPresenter presenter) {
        super.addPresenter(presenter);
        if (presenter instanceof ICreateAccountBookPresenter) {
            createBookPresenter = (ICreateAccountBookPresenter) presenter;
        } else if (presenter instanceof IAccountBookPresenter) {
            accountBookPresenter = (IAccountBookPresenter) presenter;
        } else if (presenter instanceof ILogoutPresenter) {
            logoutPresenter = (ILogoutPresenter) presenter;
        } else if (presenter instanceof IMemberConfigPresenter) {
            memberConfigPresenter = (IMemberConfigPresenter) presenter;
        }
    }

    @Override
    public void onAccountBooksLoaded(String currentBookId, List<AccountBooksInfo> books) {
        returnTv.setEnabled(true);

        // 根据店铺数量确定流程
        final int size = books.size();
        // Zero books leads to the logout prompt. One book leads to logout only when its book type
        // matches the fixed string, ignoring case, and otherwise to the exit prompt. Two or more
        // books always lead to the exit prompt.
        if (size == 0) {
            confirmLogout();
        } else if (size == 1) {
            if ("系统注册初始化001".equalsIgnoreCase(books.get(0).getBookInfo().getBookType())) {
                confirmLogout();
            } else {
                confirmExitStoreSetup();
            }
        } else {
            confirmExitStoreSetup();
        }
    }

    /**
     * 退出登录结果回调
     */
    @Override
    public void setSyncEnabled(boolean isChecked) {
        // This callback carries the logout result. True means logout succeeded: the login splash
        // page opens and this page closes.
        DialogUtils.dismissDialog(loadingDialog);
        if (isChecked) {
            LoginSplashActivity.start(mContext);
            finish();
        } else {
            ToastUtils.showToast(mContext, "退出登录失败");
        }
    }

    @Override
    public void showMemberConfig(boolean isSuccess, MMRMemberConfig config) {
        DialogUtils.dismissDialog(loadingDialog);
        // On failure memberConfig keeps its previous value, and no dialog is shown.
        if (isSuccess) {
            memberConfig = config;

            // A null config skips the prompt. A bookCount of zero shows a dialog whose button
            // opens the upgrade page.
            if (config != null && config.bookCount == 0) {
                String negButton = "去购买";
                String message = "您暂无行业版使用权限，请登录店掌柜官网www.shopkeeper.example进行购买";

                DialogUtils.showMessageWithButtonAndListener(this, "温馨提示",
                        message, negButton, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                UpgradeProfessionalActivity.launch(ChooseRoleActivity.this);
                            }
                        });
            }
        }
    }

    @Override
    public void onCreateAccountBookResult(boolean isSuccess, String message) {
        DialogUtils.dismissDialog(loadingDialog);
        if (isSuccess) {
            // Request code 1. When that page returns RESULT_OK, onActivityResult finishes this
            // page.
            ChooseStoreTypeActivity.startForResult(this, 1);
        } else {
            ToastUtils.showToast(mContext, message);
        }
    }
}
