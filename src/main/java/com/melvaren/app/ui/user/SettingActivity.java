/*
 * Shows the store settings page and routes each row tap to another screen or to an in-page choice.
 * Three presenters are created before super.onCreate and stored by addPresenter. initWidget uses
 * the setting presenter for owner-dependent visibility and the stored keep period; in the catering
 * flavor it also shows a loading dialog while querying the operating state and the member
 * configuration. One WheelSelectView serves two pickers, and onCompleteClicked tells them apart by
 * the chosen label. The takeout and business-mode options need an unexpired member configuration;
 * otherwise the preferences are reset to takeout off and fast-food mode.
 */
package com.melvaren.app.ui.user;

import com.melvaren.app.R;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvaren.app.application.AppPreferences;
import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.callback.AppInfoView;
import com.melvaren.app.callback.member.MemberConfigView;
import com.melvaren.app.callback.takeout.OrderStateView;
import com.melvaren.app.helper.BuildFlavorConfig;
import com.melvaren.app.presenter.IPresenter;
import com.melvaren.app.presenter.ISettingPresenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.presenter.register.IMemberConfigPresenter;
import com.melvaren.app.presenter.takeout.IShopOperatePresenter;
import com.melvaren.app.ui.book.BookOperateActivity;
import com.melvaren.app.ui.book.BookTimeActivity;
import com.melvaren.app.ui.professional.UpgradeProfessionalActivity;
import com.melvaren.app.util.DialogUtils;
import com.melvaren.app.widget.LoadingDialogs;
import com.melvaren.app.widget.WheelSelectView;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.useragent.bean.MMRMemberConfig;
import com.melvaren.useragent.result.AppInfoResult;

/**
 * <p>店铺设置界面</p>
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener, AppInfoView, MemberConfigView, OrderStateView, WheelSelectView.OnCompleteClickedListener {

    /** 基本信息区域 */
    private LinearLayout basicInfoLayout = null;
    /**
     * This divider is hidden and shown together with the clear-data row.
     */
    private View basicInfoDivider = null;
    /** 清除数据区域 */
    private LinearLayout safeCenterInitDataLayout = null;
    /** 成本核算区域 */
    private LinearLayout storeCostCalculateLayout = null;
    /** 员工管理区域*/
    private LinearLayout clerkManagerLayout = null;
    /** 保留时间 */
    private LinearLayout preserveMonthLayout = null;
    /**
     * Shows the label for the current keep period, as chosen by getPreserveMonthIndex.
     */
    private TextView preserveMonthTv = null;
    /** 删除账本区域*/
    private LinearLayout deleteStoreLayout = null;

    private TextView storeCostCalculateTv = null;
    /**
     * A single picker shared by the keep-period choice and the business-mode choice.
     */
    private WheelSelectView wheelSelectView = null;
    /**
     * 餐饮版额外设置项
     */
    private LinearLayout cateringExtraLayout = null;
    /**
     * The catering rows are operating state, order time, the takeout switch and business mode;
     * their container is made visible only in the catering flavor.
     */
    private LinearLayout businessLayout = null;
    private TextView businessTv = null;
    private LinearLayout orderTimeLayout = null;
    /**
     * A tap enables takeout only for an unexpired member; otherwise the box is forced unchecked.
     */
    private CheckBox useTakeoutCb = null;
    private LinearLayout businessModeLayout = null;
    private TextView businessModeTv = null;

    /**
     * Set by addPresenter; initWidget skips the login and keep-period block while this is null.
     */
    private ISettingPresenter settingPresenter = null;

    private IShopOperatePresenter shopOperatePresenter = null;

    /**
     * Presenter
     */
    protected IMemberConfigPresenter memberConfigPresenter = null;

    /**
     * The last member configuration passed to showMemberConfig. It is null until one arrives, and
     * null is treated like an expired membership.
     */
    private MMRMemberConfig memberConfig = null;

    /** 加载Dialog */
    private Dialog loadingDialog = null;

    /**
     * 保留时间对应的月数
     */
    private static final int[] preserveMonthValues = {0, 3, 6, 9, 12, Integer.MAX_VALUE};
    /**
     * These labels match preserveMonthValues by index: position 2 shows "保留近6个月" and stores 6.
     * isPreserveMonthOption also uses these labels to recognise the keep-period picker.
     */
    private static final String[] preserveMonthLabels = {"极速模式", "保留近3个月", "保留近6个月", "保留近9个月", "保留近12个月", "全部(速度较慢)"};

    /**
     * Index 0 is fast-food mode. getBusinessModeIndex and onCompleteClicked both rely on this
     * order.
     */
    private static final String[] businessModeNames = {"快餐模式", "正餐模式"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The presenters are created before super.onCreate and initWidget calls them, so this call
        // has to run first.
        PresenterBinder.createPresenters(this, ISettingPresenter.class, IShopOperatePresenter.class, IMemberConfigPresenter.class);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting);

        findWidget();
        initWidget();
        setListener();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any loading dialog still open and drops the reference to it.
        DialogUtils.dismissDialog(loadingDialog);
        loadingDialog = null;
    }

    @Override
    protected void findWidget() {
        super.findWidget();
        basicInfoLayout = (LinearLayout) findViewById(R.id.settings_basic_info_ll);
        basicInfoDivider = findViewById(R.id.activity_setting_basic_info_divider_view);
        safeCenterInitDataLayout = (LinearLayout) findViewById(R.id.activity_safe_center_init_data_ly);
        storeCostCalculateLayout = (LinearLayout) findViewById(R.id.settings_store_cost_calculate_ll);
        clerkManagerLayout = (LinearLayout) findViewById(R.id.settings_clerk_manager_ll);
        preserveMonthLayout = (LinearLayout) findViewById(R.id.setting_preserve_month_ll);
        preserveMonthTv = (TextView) findViewById(R.id.setting_preserve_month_tv);
        deleteStoreLayout = (LinearLayout) findViewById(R.id.settings_delete_store_ll);

        storeCostCalculateTv = (TextView) findViewById(R.id.settings_store_cost_calculate_tv);
        wheelSelectView = (WheelSelectView) findViewById(R.id.settings_preserve_month_wsv);
        /**
         * 餐饮版特殊
         */
        cateringExtraLayout = (LinearLayout) findViewById(R.id.catering_extra_ly);
        businessLayout = (LinearLayout) findViewById(R.id.business_ly);
        businessTv = (TextView) findViewById(R.id.business_tv);
        orderTimeLayout = (LinearLayout) findViewById(R.id.order_time_ly);
        useTakeoutCb = (CheckBox) findViewById(R.id.use_takeout_cb);
        businessModeLayout = (LinearLayout) findViewById(R.id.business_mode_ly);
        businessModeTv = (TextView) findViewById(R.id.business_mode_tv);
    }

    @Override
    protected String getPageId() {
        return "店铺设置";
    }

    @Override
    protected void initWidget() {
        super.initWidget();

        setTitle(getString(R.string.setting));

        if (settingPresenter != null) {
            boolean isLogin = settingPresenter.isLogin();
            boolean isOwner = settingPresenter.isOwner();

            // Only a logged-in non-owner loses the clear-data row; a logged-out user still sees
            // it.
            if (isLogin && !isOwner) {
                safeCenterInitDataLayout.setVisibility(View.GONE);
                basicInfoDivider.setVisibility(View.GONE);
            } else {
                safeCenterInitDataLayout.setVisibility(View.VISIBLE);
                basicInfoDivider.setVisibility(View.VISIBLE);
            }

            // The index comes from the stored month count; for example, a stored 5 rounds up to
            // the 6-month label.
            preserveMonthTv.setText(preserveMonthLabels[getPreserveMonthIndex()]);
        }

        /**
         * 餐饮版特殊数据
         */
        if (BuildFlavorConfig.isCatering()) {
            // This dialog is dismissed in showOrderResult once the operating-state query answers.
            loadingDialog = LoadingDialogs.createDialog(mContext);
            cateringExtraLayout.setVisibility(View.VISIBLE);
            /**
             * 查询营业状态
             */
            shopOperatePresenter.queryOperateState();
            /**
             * 查询会员配置
             */
            memberConfigPresenter.startGetMemberConfig();
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.settings_basic_info_ll) {
            BookInfoActivity.start(mContext);
        } else if (viewId == R.id.activity_safe_center_init_data_ly) {
            // The same screen is opened with argument 1 for the delete-store row.
            ClearDataActivity.start(mContext, 0);
        } else if (viewId == R.id.settings_store_cost_calculate_ll) {
            // 成本核算入口无操作
        } else if (viewId == R.id.settings_clerk_manager_ll) {
            ClerkManageActivity.start(mContext);
        } else if (viewId == R.id.settings_delete_store_ll) {
            ClearDataActivity.start(mContext, 1);
        } else if (viewId == R.id.setting_preserve_month_ll) {
            wheelSelectView.setTitleAndItems("选择保留时间", preserveMonthLabels);
            // Preselects the stored keep period in the picker.
            wheelSelectView.setCurrentItem(getPreserveMonthIndex());
            wheelSelectView.show();
        } else if (viewId == R.id.business_ly) {
            BookOperateActivity.start(mContext);
        } else if (viewId == R.id.order_time_ly) {
            BookTimeActivity.start(mContext);
        } else if (viewId == R.id.use_takeout_cb) {
            // The CheckBox has already toggled when this runs. A missing or expired membership
            // (endTime not after the current time in milliseconds) undoes the toggle, stores false
            // and opens the upgrade screen.
            if (memberConfig == null || memberConfig.endTime <= System.currentTimeMillis()) {
                useTakeoutCb.setChecked(false);
                AppPreferences.setUseTakeout(false);
                UpgradeProfessionalActivity.launch(mContext);
            } else {
                // For a member, the new checked state is stored as it is.
                AppPreferences.setUseTakeout(useTakeoutCb.isChecked());
            }
        } else if (viewId == R.id.business_mode_ly) {
            // Uses the same membership test as the takeout switch; non-members are sent to the
            // upgrade screen instead of the picker.
            if (memberConfig == null || memberConfig.endTime <= System.currentTimeMillis()) {
                UpgradeProfessionalActivity.launch(mContext);
            } else {
                wheelSelectView.setTitleAndItems("选择店铺模式", businessModeNames);
                wheelSelectView.setCurrentItem(getBusinessModeIndex());
                wheelSelectView.show();
            }
        }
    }

    @Override
    public void onCompleteClicked(int position, String valueText) {
        // Because the picker is shared, the chosen label decides which setting changes; the
        // business-mode labels never match a keep-period label.
        if (isPreserveMonthOption(valueText)) {
            // position indexes the array whose labels were shown; for example, 4 gives 12 months.
            int preserveMonth = preserveMonthValues[position];
            settingPresenter.updatePreserveMonth(preserveMonth);
            preserveMonthTv.setText(valueText);
        } else {
            // Stores true only for position 0, the fast-food entry.
            AppPreferences.setFastFoodMode(businessModeNames[position].equalsIgnoreCase("快餐模式"));
            businessModeTv.setText(valueText);
        }
    }

    @Override
    protected void setListener() {
        super.setListener();
        basicInfoLayout.setOnClickListener(this);
        safeCenterInitDataLayout.setOnClickListener(this);
        storeCostCalculateLayout.setOnClickListener(this);
        preserveMonthLayout.setOnClickListener(this);
        clerkManagerLayout.setOnClickListener(this);
        deleteStoreLayout.setOnClickListener(this);
        storeCostCalculateTv.setOnClickListener(this);
        // Completion of either picker arrives in onCompleteClicked.
        wheelSelectView.setOnCompleteClickedListener(this);
        businessLayout.setOnClickListener(this);
        orderTimeLayout.setOnClickListener(this);
        useTakeoutCb.setOnClickListener(this);
        businessModeLayout.setOnClickListener(this);
    }

    @Override
    public void showAppInfo(AppInfoResult result) {

    }

    @Override
    public void showAppInfoWithMessage(AppInfoResult result, String message) {

    }

    @Override
    public void showNoUpdate() {

    }

    @Override
    public void showMemberConfig(boolean isEmpty, MMRMemberConfig config) {
        memberConfig = config;
        // Membership counts only while endTime is after the current time.
        boolean isMember = memberConfig != null && memberConfig.endTime > System.currentTimeMillis();
        applyBusinessState(isMember);
    }

    @Override
    public void showOrderResult(boolean result, boolean isBusiness, String msg) {
        // Closes the dialog opened in initWidget whether or not the query succeeded.
        DialogUtils.dismissDialog(loadingDialog);
        if (result) {
            if (isBusiness) {
                businessTv.setText("营业中");
            } else {
                businessTv.setText("休息");
            }
        } else {
            ToastUtils.showToast(mContext, "店铺数据查询失败");
        }
    }

    @Override
    public void setOrderState(boolean isBusiness) {

    }

    @Override
    public void addPresenter(IPresenter presenter) {
        super.addPresenter(presenter);
        // Each presenter is stored by its interface; a presenter matching none of them is handled
        // only by the base class.
        if (presenter instanceof ISettingPresenter) {
            this.settingPresenter = (ISettingPresenter) presenter;
        } else if (presenter instanceof IShopOperatePresenter) {
            shopOperatePresenter = (IShopOperatePresenter) presenter;
        } else if (presenter instanceof IMemberConfigPresenter) {
            memberConfigPresenter = (IMemberConfigPresenter) presenter;
        }
    }

    private void applyBusinessState(boolean isMember) {
        if (isMember) {
            // Members see their saved choices, while non-members have both preferences reset, not
            // only the display.
            useTakeoutCb.setChecked(AppPreferences.isUseTakeout());
            businessModeTv.setText(AppPreferences.isFastFoodMode() ? "快餐模式" : "正餐模式");
        } else {
            useTakeoutCb.setChecked(false);
            AppPreferences.setUseTakeout(false);
            businessModeTv.setText("快餐模式");
            AppPreferences.setFastFoodMode(true);
        }
    }

    /**
     * Returns the first index whose month count is at least the stored value. So 0 gives 0, 7
     * gives 3 (9 months), and anything above 12 gives 5, because every int is at most
     * Integer.MAX_VALUE.
     */
    private int getPreserveMonthIndex() {
        int preserveMonth = settingPresenter.getPreserveMonth();
        for (int i = 0; i < preserveMonthValues.length; i++) {
            if (preserveMonth <= preserveMonthValues[i]) {
                return i;
            }
        }
        return preserveMonthValues.length - 1;
    }

    private boolean isPreserveMonthOption(String text) {
        // The match ignores case but must cover the full label text.
        for (String option : preserveMonthLabels) {
            if (option.equalsIgnoreCase(text)) {
                return true;
            }
        }
        return false;
    }

    private int getBusinessModeIndex() {
        // Returns index 0 or 1 of businessModeNames.
        return AppPreferences.isFastFoodMode() ? 0 : 1;
    }

}
