/*
 * Hosts three manifest list children in one container and shows one at a time, while a header with
 * a type popup, a search box and a further-filter popup builds one shared Bundle of query
 * arguments. Choosing a type picks the visible child and sets the type keys. Search and the filter
 * popup's confirm add more keys, then performQuery hands the whole Bundle to whichever child is
 * visible. Header colours and title visibility follow PermissionManager.isStaff and are applied
 * again on role changes. Children are built on the first lazy load, or recovered from saved state
 * in onCreateView, and becoming invisible returns everything to the unfiltered all-manifests list.
 */
package com.melvaren.app.ui.main;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melvaren.app.base.BaseFragment;
import com.melvaren.app.library.res.R;
import com.melvaren.app.ui.manifest.ManifestFilterBase;
import com.melvaren.app.ui.manifest.ManifestListFragment;
import com.melvaren.app.ui.manifest.WarehouseManifestListFragment;
import com.melvaren.app.ui.manifest.PreInsertManifestActivity;
import com.melvaren.app.ui.manifest.ReturnManifestActivity;
import com.melvaren.app.ui.manifest.SaleManifestActivity;
import com.melvaren.app.ui.manifest.SmallShopManifestFragment;
import com.melvaren.app.ui.table.TableBoardActivity;
import com.melvaren.app.util.DialogHelper;
import com.melvaren.app.widget.ManifestScreenPopup;
import com.melvaren.app.widget.ManifestTypePopup;
import com.melvaren.app.widget.dialog.DateFilterDialog;
import com.melvaren.app.widget.dialog.TimeRangeDialog;
import com.melvaren.lib.common.strings.KeyboardUtils;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.Role;
import com.melvaren.useragent.PermissionManager;
import com.melvaren.useragent.listener.PageTitleProvider;

/**
 * 描述: 流水Fragment
 */

public class ManifestFragment extends BaseFragment implements View.OnClickListener, TextView.OnEditorActionListener,
        DateFilterDialog.DatePickerListener, TimeRangeDialog.OnChooseListener, ManifestScreenPopup
        .OnScreenChooseListener, ManifestScreenPopup.OnScreenConfirmListener,
        ManifestTypePopup.OnTypeSelectedListener, PageTitleProvider {

    /**
     * The flag goes into the arguments, where updateViews reads it to show or hide the back
     * button, treating a missing key as false.
     */
    public static ManifestFragment newInstance(boolean backButtonShow) {

        Bundle args = new Bundle();
        args.putBoolean("extra.backBtnShow", backButtonShow);
        ManifestFragment fragment = new ManifestFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Child most recently passed to showFragment; onLazyLoad forwards lazyLoad to it, but
     * performQuery picks its target by isVisible instead.
     */
    private ManifestFilterBase currentFragment;

    private ManifestListFragment allFragment;
    private WarehouseManifestListFragment wareHouseFragment;
    private SmallShopManifestFragment smallShopFragment;

    /**
     * Recovers the children using the keys written by onSaveInstanceState. If allFragment is still
     * null afterwards, all three are created and added to manifest_fl in one transaction,
     * replacing any recovered warehouse or small-shop reference. The listener is attached on every
     * call, so a recovered allFragment also gets one.
     */
    private void initFragments(@Nullable Bundle savedInstanceState) {
        FragmentManager childFragmentManager = getChildFragmentManager();

        if (savedInstanceState != null) { // 提取存在的
            allFragment = (ManifestListFragment) childFragmentManager.getFragment(savedInstanceState, "extra.allFragment");
            // The split literals join to exactly the keys used in onSaveInstanceState; the two
            // must stay identical or restoring falls back to new children.
            wareHouseFragment = (WarehouseManifestListFragment) childFragmentManager.getFragment(savedInstanceState, "extra" +
                    ".wareHouseFragment");
            smallShopFragment = (SmallShopManifestFragment) childFragmentManager.getFragment(savedInstanceState, "extra" +
                    ".smallShopFragment");
        }

        if (allFragment == null) {
            FragmentTransaction transaction = childFragmentManager.beginTransaction();

            allFragment = new ManifestListFragment();
            wareHouseFragment = WarehouseManifestListFragment.newInstance(32);
            smallShopFragment = SmallShopManifestFragment.newInstance();

            transaction.add(R.id.manifest_fl, allFragment)
                    .add(R.id.manifest_fl, wareHouseFragment)
                    .add(R.id.manifest_fl, smallShopFragment)
                    .commit();
        }

        // currentFragment is only null on the first run, so a later call keeps showing the child
        // chosen before.
        if (currentFragment == null) {
            currentFragment = allFragment;
        }


        showFragment(currentFragment);

        allFragment.setListener(new ManifestListFragment.OnManifestActionListener() {
            @Override
            public void onAddRequested() { // 跳转到零售开单界面
                SaleManifestActivity.startFromEdit(getContext(), true);
            }

            @Override
            public void onManifestSelected(Manifest manifest) { // 打开退货界面
                ReturnManifestActivity.start(getContext(), manifest);
            }
        });

    }

    /**
     * One transaction hides all three children and shows the target. It uses
     * commitAllowingStateLoss so it does not throw when called after state is saved, as
     * onRoleChanged and onInvisible can do. All three must be non-null, so this may only run after
     * initFragments. The chosen child then receives onInvisible.
     */
    private void showFragment(ManifestFilterBase fragment) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        transaction.hide(allFragment).hide(wareHouseFragment).hide(smallShopFragment);

        transaction.show(fragment);
        transaction.commitAllowingStateLoss();

        // resetLoadState runs on every child, not just the hidden ones, after each switch.
        allFragment.resetLoadState();
        wareHouseFragment.resetLoadState();
        smallShopFragment.resetLoadState();

        currentFragment = fragment;

        if (currentFragment != null) {
            currentFragment.onInvisible();
        }
    }

    private View rootView;
    private View backBtn;
    private TextView typeTv;
    private LinearLayout searchLayout;
    private EditText searchEdit;
    private ImageView cancelSearchIv;
    private TextView manifestTv;
    private LinearLayout headLayout;

    private ManifestTypePopup typePopup; // 流水类型
    private ManifestScreenPopup manifestPopup; // 更多筛选条件

    private DateFilterDialog dateFilter;
    private TimeRangeDialog payWayFilter;

    private FrameLayout titleContainer;
    private TextView secondTitleTv;
    private TextView titleContentTv;

    private View shadowView;

    /**
     * Filter keys build up here across type selection, search and popup confirm; only resetParams
     * and onInvisible replace it, which drops every earlier filter.
     */
    private Bundle queryArgs;

    private void resetParams() {
        queryArgs = new Bundle();
        typeTv.setText("");

        updateViews();
    }

    private void bindListeners() {
        backBtn.setOnClickListener(this);
        typeTv.setOnClickListener(this);
        manifestTv.setOnClickListener(this);
        rootView.findViewById(R.id.manifest_pre_insert_tv).setOnClickListener(this);
        rootView.findViewById(R.id.manifest_table_board_tv).setOnClickListener(this);

        searchEdit.setOnEditorActionListener(this);
        cancelSearchIv.setOnClickListener(this);

        // Registers for role changes, which arrive in onRoleChanged.
        PermissionManager.addListener(this);
    }

    /**
     * Both popups share shadowView. Each dismiss listener unselects its own trigger and hides the
     * shadow, so the header returns to rest however the popup closes.
     */
    private void initPopups() {
        typePopup = new ManifestTypePopup(activity);
        typePopup.setListener(this);
        typePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                typeTv.setSelected(false);
                shadowView.setVisibility(View.GONE);
            }
        });

        manifestPopup = new ManifestScreenPopup(activity, this, this);
        manifestPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                manifestTv.setSelected(false);
                shadowView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Styles the header for the current role. Non-staff get a primary-coloured bar with white
     * text, and white SRC_IN tints on the trigger arrows and the search background. Staff get a
     * white bar, a colour state list, and tints cleared. A bool resource then decides whether the
     * whole filter header or only a second title is shown.
     */
    private void updateViews() {
        titleContentTv.setText("");

        backBtn.setVisibility(View.GONE);

        // Without arguments the back button stays GONE from the line above.
        if (getArguments() != null) {
            boolean backBtnShow = getArguments().getBoolean("extra.backBtnShow", false);
            if (backBtnShow) {
                backBtn.setVisibility(View.VISIBLE);
            } else {
                backBtn.setVisibility(View.GONE);
            }
        }

        // Index 2 of getCompoundDrawables is the right-hand drawable, and may be null if the
        // layout sets none.
        Drawable compoundDrawable = typeTv.getCompoundDrawables()[2];
        Drawable searchBackground = searchLayout.getBackground();
        Drawable manifestDrawable = manifestTv.getCompoundDrawables()[2];

        if (!PermissionManager.isStaff()) { // 老板身份
            // 标题
            titleContainer.setVisibility(View.GONE);
            headLayout.setBackgroundResource(R.color.primary);

            typeTv.setTextColor(Color.WHITE); // #FFFFFFFF
            if (compoundDrawable!=null) compoundDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

            if (searchBackground != null) searchBackground.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

            manifestTv.setTextColor(Color.WHITE);
            if (manifestDrawable!=null) manifestDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

        } else { // 员工身份
            titleContainer.setVisibility(View.VISIBLE);
            headLayout.setBackgroundResource(R.color.white);

            ColorStateList stateList = getResources().getColorStateList(R.color.font_main_and_red);
            typeTv.setTextColor(stateList);
            if (compoundDrawable!=null) {
                compoundDrawable.clearColorFilter();
            }

            if (searchBackground != null) searchBackground.clearColorFilter();

            manifestTv.setTextColor(stateList);
            if (manifestDrawable!=null) {
                manifestDrawable.clearColorFilter();
            }


        }

        // When true this hides headLayout entirely, whatever role styling was applied above.
        if (activity.getResources().getBoolean(R.bool.manifest_second_title_visible)) {
            secondTitleTv.setVisibility(View.VISIBLE);
            headLayout.setVisibility(View.GONE);
        } else {
            secondTitleTv.setVisibility(View.GONE);
            headLayout.setVisibility(View.VISIBLE);
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only binds views; the children are created here only when restoring saved state, and
        // otherwise by onLazyLoad.
        rootView = inflater.inflate(R.layout.fragment_manifest, container, false);

        typeTv = (TextView) rootView.findViewById(R.id.screen_manifest_type_tv);
        searchLayout = (LinearLayout) rootView.findViewById(R.id.search_manifest_ll);
        searchEdit = (EditText) rootView.findViewById(R.id.search_manifest_tv);
        cancelSearchIv = (ImageView) rootView.findViewById(R.id.cancel_search_iv);
        manifestTv = (TextView) rootView.findViewById(R.id.screen_manifest_tv);

        headLayout = (LinearLayout) rootView.findViewById(R.id.screen_head_ll);

        shadowView = rootView.findViewById(R.id.shadow_manifest_view);

        titleContainer = (FrameLayout) rootView.findViewById(R.id.common_title_container);
        secondTitleTv = (TextView) rootView.findViewById(R.id.manifest_second_title_tv);
        backBtn = titleContainer.findViewById(R.id.common_title_back_btn);
        titleContentTv = (TextView) titleContainer.findViewById(R.id.common_title_content_tv);

        if (savedInstanceState != null) {
            initFragments(savedInstanceState);
        }

        return rootView;
    }

    /**
     * Stores the child references under the keys initFragments reads back, skipping any that are
     * still null, as before the first lazy load.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            FragmentManager childFragmentManager = getChildFragmentManager();
            if (allFragment!=null)
                childFragmentManager.putFragment(outState, "extra.allFragment", allFragment);
            if (wareHouseFragment!=null)
                childFragmentManager.putFragment(outState, "extra.wareHouseFragment", wareHouseFragment);
            if (smallShopFragment!=null)
                childFragmentManager.putFragment(outState, "extra.smallShopFragment", smallShopFragment);
        }
    }

    /**
     * Dialogs and popups need the activity, and resetParams and updateViews need the views from
     * onCreateView, so this runs after both exist.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        dateFilter = new DateFilterDialog(activity, this);
        payWayFilter = new TimeRangeDialog(activity, this);

        resetParams();
        bindListeners();
        initPopups();
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden on every click, including clicks whose id matches no branch.
        KeyboardUtils.hideKeyboard(activity, rootView);

        int i = v.getId();
        if (i == R.id.common_title_back_btn) {
            getActivity().onBackPressed();

        } else if (i == R.id.screen_manifest_type_tv) {
            if (!typePopup.isShowing()) {
                // The type popup's extra entries are shown only to non-staff users.
                typePopup.setExtraVisible(PermissionManager.isStaff() != true);
                typeTv.setSelected(true);
                typePopup.show(headLayout);

                shadowView.setVisibility(View.VISIBLE);
            } else {
                typeTv.setSelected(false);
                typePopup.dismiss();

            }


        } else if (i == R.id.screen_manifest_tv) {
            if (!manifestPopup.isShowing()) {
                manifestTv.setSelected(true);
                // For type values 64, 128, 32, 512 and 1024 the amount, credit-state and pay-way
                // sections are hidden. Types 256 and 4096, which also switch children in
                // onTypeSelected, keep them visible.
                int selectedType = typePopup.getSelectedType();
                if (64 == selectedType
                        || 128 == selectedType
                        || 32 == selectedType
                        || 512 == selectedType
                        || 1024 == selectedType) {
                    manifestPopup.setAmountVisible(false);
                    manifestPopup.setCreditStateVisible(false);
                    manifestPopup.setPayWayVisible(false);
                } else {
                    manifestPopup.setAmountVisible(true);
                    manifestPopup.setCreditStateVisible(true);
                    manifestPopup.setPayWayVisible(true);
                }
                manifestPopup.show(headLayout);

                shadowView.setVisibility(View.VISIBLE);
            } else {
                manifestTv.setSelected(true);
                manifestPopup.dismiss();
            }
        } else if (i == R.id.manifest_pre_insert_tv) {
            PreInsertManifestActivity.start(getContext());
        } else if (i == R.id.manifest_table_board_tv) {
            TableBoardActivity.start(getContext());
        } else if (i == R.id.cancel_search_iv) {
            searchEdit.setText("");
            queryArgs.putString("searchString", "");
            performQuery();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the IME search action is consumed; other actions return false so the default
        // handling still runs.
        if (EditorInfo.IME_ACTION_SEARCH == actionId) {
            KeyboardUtils.hideKeyboard(activity, rootView);

            String queryString = searchEdit.getText().toString().trim();

            queryArgs.putString("searchString", queryString);
            performQuery();
            return true;
        }
        return false;
    }

    /**
     * The all-manifests child takes applyFilter while the other two take filterManifests; if none
     * is visible, the query is silently skipped.
     */
    private void performQuery() {
        if (allFragment.isVisible()) {
            allFragment.applyFilter(queryArgs);
        } else if (wareHouseFragment.isVisible()) {
            wareHouseFragment.filterManifests(queryArgs);
        } else if (smallShopFragment.isVisible()) {
            smallShopFragment.filterManifests(queryArgs);
        }
    }

    /**
     * Both longs are cast to int before reaching the popup, so values outside the int range wrap.
     */
    @Override
    public void onTimeRangeSelected(long startTime, long endTime) {
        manifestPopup.setTimeRange((int) startTime, (int) endTime);
    }

    /**
     * The dialog gives months counted from 1, while GregorianCalendar counts from 0; for example
     * startMonth 3 becomes 2, which the calendar reads as March. Each result is midnight local
     * time at the start of that day.
     */
    @Override
    public void onAmountRangeSelected(int startYear, int startMonth, int startDay, int endYear, int endMonth, int endDay) {
        manifestPopup.setDateRange(new java.util.GregorianCalendar(startYear, startMonth - 1, startDay).getTimeInMillis(),
                new java.util.GregorianCalendar(endYear, endMonth - 1, endDay).getTimeInMillis());
    }

    /**
     * Type values 64, 128, 32, 512, 1024 and 256 go to the warehouse child with manifestType set
     * to the type, thirdPartyType 8192 and orderStatus 1. Type 4096 goes to the small-shop child,
     * with thirdPartyType 4096 and manifestType 1, leaving any earlier orderStatus in place. Every
     * other value goes to the all-manifests child. Keys are added on top of existing ones, so
     * search and popup filters carry over.
     */
    @Override
    public void onTypeSelected(int type, String typeName) {
        typeTv.setText(typeName);
        if (type==64
                ||type==128
                ||type==32
                ||type==512
                ||type==1024
                ||type==256) { // 仓库

            showFragment(wareHouseFragment);

            queryArgs.putInt("manifestType", type);
            queryArgs.putInt("thirdPartyType", 8192);
            queryArgs.putInt("orderStatus", 1);
            wareHouseFragment.filterManifests(queryArgs);
        } else if (type==4096) { // 小店

            showFragment(smallShopFragment);

            queryArgs.putInt("thirdPartyType", type);
            queryArgs.putInt("manifestType", 1);
            smallShopFragment.filterManifests(queryArgs);
        } else { // 零售

            showFragment(allFragment);

            queryArgs.putInt("manifestType", type);
            queryArgs.putInt("thirdPartyType", 8192);
            queryArgs.putInt("orderStatus", 1);
            allFragment.applyFilter(queryArgs);
        }

    }

    /**
     * Overwrites the eight popup keys and keeps the type and search keys already in the Bundle.
     */
    @Override
    public void onConfirm(String dateStart, String dateEnd, String timeStart, String timeEnd,
                          String amountStart, String amountEnd, int payWayId, int creditState) {
        queryArgs.putString("minAmount", amountStart);
        queryArgs.putString("maxAmount", amountEnd);
        queryArgs.putString("beginTime", timeStart);
        queryArgs.putString("endTime", timeEnd);
        queryArgs.putString("beginDate", dateStart);
        queryArgs.putString("endDate", dateEnd);
        queryArgs.putInt("payWay", payWayId);
        queryArgs.putInt("credit", creditState);

        performQuery();
    }

    /**
     * Ignored unless resumed; staff users are also sent back to the all-manifests child.
     */
    @Override
    public void onRoleChanged(Role role) {
        if (isResumed()) {
            updateViews();
            if (allFragment!=null&& PermissionManager.isStaff()) showFragment(allFragment);
        }
    }

    /**
     * The first call builds fresh children, passing null so nothing is restored. Later calls only
     * forward lazyLoad to the current child.
     */
    @Override
    protected void onLazyLoad() {
        if (allFragment==null) {
            initFragments(null);
            typeTv.setText("");
        } else {
            if (currentFragment == null) currentFragment = allFragment;
            currentFragment.lazyLoad();
        }

    }

    /**
     * Clears the Bundle, the type selection, the search text and the filter popup, then shows the
     * all-manifests list. This uses typePopup and manifestPopup, so it requires onActivityCreated
     * to have run.
     */
    @Override
    public void onInvisible() {
        super.onInvisible();
        queryArgs = new Bundle();
        typePopup.resetSelection();

        searchEdit.setText("");

        manifestPopup.reset();

        showFragment(allFragment);
        // Type 1 matches neither special set, so it takes the last branch, setting manifestType 1,
        // thirdPartyType 8192 and orderStatus 1, then calling applyFilter.
        if (allFragment.isAdded()) onTypeSelected(1, "");
    }

    /**
     * Children are reset only once loaded, because before the first lazy load they may not exist.
     */
    @Override
    public void resetLoadState() {
        if (isLoaded()) {
            allFragment.resetLoadState();
            wareHouseFragment.resetLoadState();
            smallShopFragment.resetLoadState();
        }
        super.resetLoadState();
    }

    @Override
    public String getPageId() {
        return "";
    }

    @Override
    public String getPageSuffix() {
        return "ManifestFragment";
    }

    /**
     * The filter popup asks for a date range; the result comes back in onAmountRangeSelected.
     */
    @Override
    public void onDateChooseClick() {
        DialogHelper.showDialog(getActivity(), dateFilter);
    }

    /**
     * payWayFilter is a TimeRangeDialog, whose result arrives in onTimeRangeSelected.
     */
    @Override
    public void onTimeChooseClick() {
        DialogHelper.showDialog(getActivity(), payWayFilter);
    }
}
