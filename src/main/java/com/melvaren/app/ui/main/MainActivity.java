/*
 * Hosts the main tabbed screen. A RadioGroup of tabs selects pages in a non-swiping ViewPager
 * backed by an array of seven fragments, and staff users instead get a clerk fragment shown in a
 * separate container. onCreate finds views, builds or restores the fragment array, sets up tab
 * visibility and listeners, then starts the init presenter. Presenter callbacks then drive the
 * loading dialog and either load the home page or send the user back to login. Local broadcasts
 * either reset and reload the home page or flag the manifest tab for a sync. Tab switches,
 * broadcasts, state saving and destruction all read the shared fragments array and pagerAdapter.
 */
package com.melvaren.app.ui.main;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.melvaren.app.adapter.BookPagerAdapter;
import com.melvaren.app.application.AppPreferences;
import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.base.BaseFragment;
import com.melvaren.app.callback.AppInfoView;
import com.melvaren.app.callback.ExportView;
import com.melvaren.app.helper.BuildFlavorConfig;
import com.melvaren.app.listener.ResultCallback;
import com.melvaren.app.presenter.IInitPresenter;
import com.melvaren.app.presenter.IServicePresenter;
import com.melvaren.app.presenter.ISettingPresenter;
import com.melvaren.app.presenter.ISyncPresenter;
import com.melvaren.app.printer.PrinterManager;
import com.melvaren.app.res.common.R;
import com.melvaren.app.ui.feedback.FeedbackActivity;
import com.melvaren.app.ui.user.LoginActivity;
import com.melvaren.app.ui.user.UserInfoActivity;
import com.melvaren.app.util.DialogUtils;
import com.melvaren.app.widget.LoadingDialogs;
import com.melvaren.app.widget.NoScrollViewpager;
import com.melvaren.app.widget.dialog.DateFilterDialog;
import com.melvaren.app.widget.popup.OnPageHiddenListener;
import com.melvaren.lib.common.strings.NetworkUtils;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.lib.common.log.PerfTracer;
import com.melvaren.useragent.PermissionManager;
import com.melvaren.useragent.result.AppInfoResult;

import java.util.Set;

public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, ResultCallback, AppInfoView, ExportView,
        HomeFragment.OnAccountBookSwitchListener, ShopManagerFragment.DashBoardCallback {
    /**
     * Used to look fragments up by pager index when switching tabs or resetting pages.
     */
    private BookPagerAdapter pagerAdapter;
    /**
     * Array position equals the pager page index, and onCheckedChanged maps tab ids onto these
     * positions.
     */
    private BaseFragment[] fragments;
    /**
     * Created on first use in showClerkFragment, or recovered by its "clerk" tag after the
     * activity is recreated.
     */
    private ClerkMainFragment clerkFragment;

    protected IInitPresenter initPresenter;
    protected ISettingPresenter settingPresenter;
    protected ISyncPresenter syncPresenter;
    protected IServicePresenter servicePresenter;

    private View rootView;
    private NoScrollViewpager viewPager;
    private RadioGroup tabGroup;
    private RadioButton contactsRadio;
    private RadioButton manifestRadio;
    private RadioButton accountRadio;
    private RadioButton inventoryRadio;
    private RadioButton analysisRadio;
    private View fragmentContainer;
    private View managerLine;

    /**
     * Shared by the export, loading and error callbacks; it may be null, so each use checks it or
     * goes through DialogUtils.
     */
    private Dialog loadingDialog;

    // 控制双击退出的计数器
    private int backPressCount = 0;

    private AlertDialog updateDialog;
    /**
     * Holds the update found by showAppInfo until the storage permission is granted, so
     * onPermissionGranted can pass it to the download.
     */
    private AppInfoResult appInfo;

    public static void start(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected Set<String> registerLocalReceivers() {
        // Adds three actions to the base set so that onLocalReceive gets these broadcasts.
        Set<String> set = super.registerLocalReceivers();
        set.add("action.newManifest");
        set.add("action.activateBossRoleFinished");
        set.add("action.switchMainPageType");
        return set;
    }

    @Override
    protected void onLocalReceive(Intent intent) {
        super.onLocalReceive(intent);
        String action = intent.getAction();
        if ("action.activateBossRoleFinished".equals(action)) { // 激活老板身份服务处理完毕
            tabGroup.check(R.id.tab_home_rb);
            // When the stored main page type for this book and user is not the default, the home
            // page is left as is and the user is offered a jump to the user info page. Otherwise
            // the home fragment is reset and reloaded through showLoading.
            if (!AppPreferences.isMainPageTypeDefault(getBookAndUserId())) {
                // 提示到个人信息页面激活老板身份
                DialogUtils.showConfirmDialog(mContext
                        , "温馨提示"
                        , "您已拥有老板权限，但尚未激活老板身份，如需进入老板模式，请前往个人信息页面设置"
                        , "取消"
                        , "去激活"
                        , new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }
                        , new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                UserInfoActivity.start(mContext);
                            }
                        });
            } else {
                fragments[0].resetLoadState();
                showLoading();
            }
        } else if ("action.newManifest".equals(action)) { // 新单据广播
            // If the manifest tab is already showing, only a toast appears. Otherwise the
            // activated flag marks the tab, and onCheckedChanged starts a sync and clears the flag
            // when the tab is picked.
            if (manifestRadio.isChecked()) {
                ToastUtils.showMessage(this, "有新的货单，请及时同步");
            } else {
                manifestRadio.setActivated(true);
            }
        } else if ("action.switchMainPageType".equals(action)) {
            // 切换主页面类型
            fragments[0].resetLoadState();
            showLoading();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Fragments are saved only if every one is added. One unadded fragment out of seven sets
        // the saved length to 0, and initFragments then builds a fresh set.
        int len = fragments.length;
        for (int i = 0; i < fragments.length; i++) {
            if (!fragments[i].isAdded()) {
                len = 0;
                break;
            }
        }
        outState.putInt("extra.fragmentLen", len); // 记录页面数量
        // 存储fragment
        for (int i = 0; i < len; i++) {
            // The keys "MainActivity0", "MainActivity1" and so on must match the keys
            // initFragments reads back.
            getSupportFragmentManager().putFragment(outState, "MainActivity" + String.valueOf(i), fragments[i]);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Marks first launch as done as soon as the main screen opens.
        AppPreferences.setFirstLaunch(false);

        // findWidget must run first, since initFragments sets the adapter on viewPager.
        // setListener runs last, so the home tab check inside initWidget does not fire
        // onCheckedChanged during creation.
        findWidget();
        initFragments(savedInstanceState);
        initWidget();
        setListener();

        // The trace begun here is ended in onDestroy.
        PerfTracer.begin();
        initPresenter.init();
    }

    /* 获取Fragment */
    private void initFragments(Bundle savedInstanceState) {
        // 记录页面数量
        int fLen = savedInstanceState == null ? 0 : savedInstanceState.getInt("extra.fragmentLen");
        // A null bundle or a saved length of 0 gives a fresh set of seven. Otherwise the saved
        // fragments are restored under the same keys, and the array length equals the saved count.
        if (fLen == 0) { // 如果为0，重新创建fragment
            fragments = new BaseFragment[]{
                    new HomeFragment()
                    , new ManifestFragment()
                    , new InventoryFragment()
                    , new AnalysisFragment()
                    , new AccountBalanceFragment()
                    , new ContactsListFragment()
                    , new TakeoutSettingFragment()
            };
        } else { // 如果不为0，获取存储的fragment
            fragments = new BaseFragment[fLen];
            for (int i = 0; i < fLen; i++) {
                fragments[i] = (BaseFragment) getSupportFragmentManager().
                        getFragment(savedInstanceState, "MainActivity" + String.valueOf(i));
            }
        }
        pagerAdapter = new BookPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // A limit of 7 covers the six other pages, so the pager keeps every page's fragment
        // attached while switching tabs.
        viewPager.setOffscreenPageLimit(7);
    }

    /* 初始化页面 */
    @Override
    protected void initWidget() {
        super.initWidget();

        if (mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(false);
        }

        // Read once per call and drives tab visibility. The default type shows contacts and hides
        // account and inventory. The resource booleans can hide account and inventory even when
        // the type is not default.
        boolean isMainPageTypeDefault = AppPreferences.isMainPageTypeDefault(getBookAndUserId());

        // On later calls from showLoading the listener is set, so this check also switches the
        // pager to the home page.
        tabGroup.check(R.id.tab_home_rb);
        setActionBarVisibility(View.GONE);

        if (isMainPageTypeDefault) {
            contactsRadio.setVisibility(View.VISIBLE);
        } else {
            contactsRadio.setVisibility(View.GONE);
        }

        Resources resources = getResources();
        if (resources.getBoolean(R.bool.main_tab_show_account_rb) && !isMainPageTypeDefault) {
            accountRadio.setVisibility(View.VISIBLE);
        } else {
            accountRadio.setVisibility(View.GONE);
        }

        if (resources.getBoolean(R.bool.main_tab_show_inventory_rb) && !isMainPageTypeDefault) {
            inventoryRadio.setVisibility(View.VISIBLE);
        } else {
            inventoryRadio.setVisibility(View.GONE);
        }

        // The analysis tab is hidden only in mode two.
        if (BuildFlavorConfig.isModeTwo()) {
            analysisRadio.setVisibility(View.GONE);
        } else {
            analysisRadio.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void findWidget() {
        super.findWidget();

        rootView = findViewById(R.id.main_root_view_rl);
        viewPager = (NoScrollViewpager) findViewById(R.id.view_pager);
        tabGroup = (RadioGroup) findViewById(R.id.main_icon_rg);
        managerLine = findViewById(R.id.manager_line_view);
        fragmentContainer = findViewById(R.id.fragment_container);
        manifestRadio = (RadioButton) findViewById(R.id.tab_manifest_rb);
        accountRadio = (RadioButton) findViewById(R.id.tab_account_rb);
        inventoryRadio = (RadioButton) findViewById(R.id.tab_inventory_rb);
        contactsRadio = (RadioButton) findViewById(R.id.tab_contacts_rb);

        analysisRadio = (RadioButton) findViewById(R.id.tab_analysis);
    }

    /* 设置监听事件 */
    @Override
    protected void setListener() {
        tabGroup.setOnCheckedChangeListener(this);
    }

    @Override
    protected String getPageId() {
        return "MainActivity";
    }

    @Override
    public void showAppInfo(final AppInfoResult result) {
        // Puts the version name from the result into the dialog message.
        String msg = String.format("检测到新版本(%s)", result.getVersionName());
        updateDialog = DialogUtils.showUpdateDialog(this, msg, null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the positive button keeps the result and asks for storage
                        // permission; any click dismisses the dialog.
                        if (v.getId() == R.id.update_dialog_positive_btn) {
                            appInfo = result;
                            requestPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                                    , "下载新版本需要读取SD卡权限");
                        }
                        DialogUtils.dismissDialog(updateDialog);
                    }
                });
    }

    @Override
    protected void onPermissionGranted(String[] permissions) {
        // Only the first permission in the array is checked. A storage grant starts the download
        // of the update kept in appInfo, and every other grant goes to the base class.
        if (permissions.length > 0 && android.Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[0])) { // 下载新版本软件
            settingPresenter.downloadNewVersionApp(appInfo);
        } else {
            super.onPermissionGranted(permissions);
        }
    }

    @Override
    public void showNoUpdate() {
    }

    @Override
    public void showAppInfoWithMessage(AppInfoResult result, String filePath) {
        // Called with the downloaded file path, which is passed straight to the install step.
        settingPresenter.installApk(filePath);
    }

    @Override
    public void onResult(Object result) {
        // Dispatches on the result's type. A date filter is shown anchored to the root view, a
        // page-hidden listener is handed the root view, and any other type is ignored.
        if (result instanceof DateFilterDialog) {
            DateFilterDialog dateFilter = (DateFilterDialog) result;
            dateFilter.showIn(rootView);
        } else if (result instanceof OnPageHiddenListener) {
            ((OnPageHiddenListener) result).onPageHidden(rootView);
        }
    }

    @Override
    public void showExportPath(String path) {
        if (loadingDialog != null) loadingDialog.dismiss();
        // After the data export the user must log in again. Clicking the dialog button opens login
        // and closes this screen.
        DialogUtils.showMessageWithListener(mContext, "数据升级", "请重新登录完成数据升级", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LoginActivity.start(mContext);
                finish();
            }
        });
    }

    @Override
    public void showExportResult(boolean exported, String path, final String message) {
        DialogUtils.dismissDialog(loadingDialog);
        // On success the loading dialog is replaced by a non-cancelable initializing dialog. On
        // failure the user can send feedback containing the error message or exit, and both
        // choices close this screen.
        if (exported) {
            loadingDialog = LoadingDialogs.createDialog(mContext, "初始化..");
            loadingDialog.setCancelable(false);
        } else {
            DialogInterface.OnClickListener onPositive = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    FeedbackActivity.startWithMessage(mContext, message); // 带错误数据的反馈
                    finish();
                }
            };

            DialogInterface.OnClickListener onNegative = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            };

            // The presenter's message is shown with a support hint appended.
            String content = message + "(如果您多次升级失败，可加Q群123456789联系客服)";
            DialogUtils.showConfirmDialog(mContext, null, content, "去反馈", "退出", onPositive, onNegative);
        }
    }

    @Override
    public void showLoading() {
        // Any open loading dialog is dismissed before the background service starts.
        DialogUtils.dismissDialog(loadingDialog);

        servicePresenter.startBackgroundService();

        // Non-staff users rerun initWidget so the tabs match the current main page type, load the
        // home page and hide the clerk container. Staff users get the clerk fragment instead.
        if (!PermissionManager.isStaff()) {
            initWidget();
            fragments[0].lazyLoad();
            fragmentContainer.setVisibility(View.GONE);
        } else {
            showClerkFragment();
        }

        // The update check runs only with a network connection; its outcome comes back through
        // showAppInfo or showNoUpdate.
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            settingPresenter.checkAppInfo();
        }
    }

    @Override
    public void showEmptyData() {
        if (loadingDialog != null) loadingDialog.dismiss();
        DialogUtils.showMessageWithListener(mContext, "初始化", "加载店铺失败", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LoginActivity.start(mContext);
                finish();
            }
        });
    }

    @Override
    public void showExportDone() {
        if (loadingDialog != null) loadingDialog.dismiss();
        DialogUtils.showMessageWithListener(mContext, "初始化", "初始化失败", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LoginActivity.start(mContext);
                finish();
            }
        });
    }

    @Override
    public void hideLoading() {
        // Creates the non-cancelable upgrading dialog only when none exists, so repeated calls
        // reuse one dialog.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialogs.createDialog(mContext, "正在升级,请稍候..");
            loadingDialog.setCancelable(false);
        }
    }

    /**
     * 启动分析Tab页
     */
    @Override
    public void showAnalysisTab() {
        tabGroup.check(R.id.tab_analysis);
    }

    @Override
    protected void onDestroy() {
        // Every page is reset, printer devices are cleared and the performance trace is closed
        // before the base teardown.
        for (BaseFragment fragment : fragments) {
            fragment.resetLoadState();
        }
        PrinterManager.getInstance().clearDevices();
        PerfTracer.end();
        super.onDestroy();
    }

    @Override
    public void onAccountBookSelected(final String bookId) {
        // Switching account book marks every pager page for reload, whichever book was chosen.
        int count = pagerAdapter.getCount();
        for (int i = 0; i < count; i++) {
            pagerAdapter.getFragment(i).resetLoadState();
        }
    }

    private void showClerkFragment() {
        // All tab pages are reset because the clerk view takes over the screen.
        for (BaseFragment fragment : fragments) {
            fragment.resetLoadState();
        }

        managerLine.setVisibility(View.GONE);
        fragmentContainer.setVisibility(View.VISIBLE);

        FragmentManager fm = getSupportFragmentManager();

        // Reuses the field first, then a fragment the manager still holds under the "clerk" tag,
        // and only then creates a new one.
        if (clerkFragment == null) {
            clerkFragment = (ClerkMainFragment) fm.findFragmentByTag("clerk");
            if (clerkFragment == null) {
                clerkFragment = new ClerkMainFragment();
            }
        }

        FragmentTransaction orderFt = fm.beginTransaction();
        // Shows the fragment if it is already attached; otherwise adds it with the tag, so the
        // lookup above can find it later.
        if (clerkFragment.isAdded()) {
            orderFt.show(clerkFragment);
        } else {
            orderFt.add(R.id.fragment_container, clerkFragment, "clerk");
        }
        // Lets the transaction commit even after onSaveInstanceState has run, where a plain commit
        // would throw. Such a change may be lost if the activity is restored.
        orderFt.commitAllowingStateLoss();


    }

    @Override
    public void onBackPressed() {
        // For staff with the clerk container hidden, back returns to the home tab and shows the
        // container again instead of counting toward exit.
        if (PermissionManager.isStaff() && !fragmentContainer.isShown()) {
            tabGroup.check(R.id.tab_home_rb);
            // 店员模式需要做单独处理
            fragmentContainer.setVisibility(View.VISIBLE);
            return;
        }
        // The first press shows a hint and resets the counter 2000 ms later. A second press within
        // that window reaches 2 and asks the presenter to finish the app. Presses at 0 s and 1.5 s
        // exit; presses at 0 s and 2.5 s show the hint again.
        backPressCount++;
        if (backPressCount < 2) {
            ToastUtils.showHint(mContext, "再按一次退出应用");
            mTitleTv.postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressCount = 0;
                }
            }, 2000L);
        } else {
            initPresenter.requestFinishApp();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        mToolbar.setNavigationIcon(null);
        // Tab ids map to pager pages: home 0, manifest 1, inventory 2, analysis 3, account 4,
        // contacts 5, settings 6. Any other id falls back to 0.
        int index = 0;
        if (checkedId == R.id.tab_home_rb) {
            index = 0;
        } else if (checkedId == R.id.tab_manifest_rb) {
            index = 1;
            // A pending new manifest flag triggers a sync when the tab is picked, then clears the
            // flag.
            if (manifestRadio.isActivated()) {
                syncPresenter.startSync();
                manifestRadio.setActivated(false);
            }
        } else if (checkedId == R.id.tab_inventory_rb) {
            index = 2;
        } else if (checkedId == R.id.tab_analysis) {
            index = 3;
        } else if (checkedId == R.id.tab_contacts_rb) {
            index = 5;
        } else if (checkedId == R.id.tab_account_rb) {
            index = 4;
        } else if (checkedId == R.id.tab_settings_rb) {
            index = 6;
        }
        int oldIndex = viewPager.getCurrentItem();
        // Reports the page switch from the old page id to the new one.
        PerfTracer.switchPage(pagerAdapter.getFragment(oldIndex).getPageId(),
                pagerAdapter.getFragment(index).getPageId(), pagerAdapter.getFragment(index).getPageId());
        // Passing false switches without the scroll animation.
        viewPager.setCurrentItem(index, false);
        // The selected page is loaded lazily. If it is already attached, onInvisible is then
        // called on it as well.
        fragments[index].lazyLoad();
        if (fragments[index].isAdded()) {
            fragments[index].onInvisible();
        }
    }
}
