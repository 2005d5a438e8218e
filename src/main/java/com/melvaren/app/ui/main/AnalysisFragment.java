/*
 * Shows the store analysis page: a radar chart of five operating scores, inventory turnover, sale
 * rate, and rows of entries that open the per-topic analysis activities. Before attaching, it
 * creates an IManagerInfoPresenter, which addPresenter keeps. onLazyLoad shows a loading dialog
 * and asks that presenter for data. showManageInfo then fills the text views, feeds the radar
 * chart and starts its animation. Tapping a radar side opens a guide dialog, built once, whose
 * five-page ViewPager and five dot indicators are kept in step through onPageSelected. Role
 * changes received while resumed show or hide the three entry rows.
 */
package com.melvaren.app.ui.main;

import com.melvaren.app.R;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvaren.app.base.BaseFragment;
import com.melvaren.app.callback.ManageInfoView;
import com.melvaren.app.presenter.IManagerInfoPresenter;
import com.melvaren.app.presenter.IPresenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.ui.analysis.AnalysisCustomActivity;
import com.melvaren.app.ui.analysis.AnalysisInventoryActivity;
import com.melvaren.app.ui.analysis.AnalysisProfitActivity;
import com.melvaren.app.ui.analysis.AnalysisPurchaseActivity;
import com.melvaren.app.ui.analysis.AnalysisShipmentActivity;
import com.melvaren.app.util.DateUtils;
import com.melvaren.app.util.DialogUtils;
import com.melvaren.app.util.MoneyUtils;
import com.melvaren.app.widget.ButtonTouchListener;
import com.melvaren.app.widget.LoadingDialogs;
import com.melvaren.app.widget.RadarView;
import com.melvaren.app.widget.permission.MMRLinearLayout;
import com.melvaren.lib.modcore.model.ManageInfo;
import com.melvaren.lib.modcore.model.Role;
import com.melvaren.useragent.PermissionManager;
import com.melvaren.useragent.listener.PageTitleProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * 分析界面
 */
public class AnalysisFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener,
        ManageInfoView, PageTitleProvider {

    /**
     * 根视图
     */
    private View rootView;

    /**
     * 五边形View，显示门店经营指数
     */
    private RadarView radarView;

    /**
     * 指南弹窗
     */
    private Dialog guideDialog;

    /**
     * 指南弹窗里的ViewPager
     */
    private ViewPager guideViewPager;

    /**
     * 指南弹窗里的点指示器
     */
    private List<View> pointViews;

    /**
     * 库存周转天数
     */
    private TextView turnoverTv;

    /**
     * Shows info.saleRate as formatted by MoneyUtils.formatMoney in showManageInfo.
     */
    private TextView saleRateTv;

    /**
     * 更新日期
     */
    private TextView updateDateTv;

    /**
     * 返回按钮
     */
    private ImageView backBtn;

    /**
     * 进销分析
     */
    private LinearLayout purchaseShipmentLayout;

    /**
     * 利润库存分析
     */
    private LinearLayout profitInventoryLayout;

    /**
     * 客户店员分析
     */
    private LinearLayout customClerkLayout;

    /**
     * Held so a later onLazyLoad can dismiss the previous dialog before creating a new one, and so
     * showManageInfo can close it when data arrives.
     */
    private Dialog loadingDialog;

    /**
     * Filled by addPresenter; onLazyLoad calls it without a null check, so it must be set before
     * the first lazy load.
     */
    private IManagerInfoPresenter managerInfoPresenter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is inflated without attaching to the container; the fragment manager adds the
        // returned view itself.
        rootView = inflater.inflate(R.layout.fragment_analysis, container, false);

        updateDateTv = (TextView) rootView.findViewById(R.id.analysis_index_update_date_tv);
        turnoverTv = (TextView) rootView.findViewById(R.id.analysis_item_turnover);
        saleRateTv = (TextView) rootView.findViewById(R.id.analysis_item_saleRate);
        backBtn = (ImageView) rootView.findViewById(R.id.fragment_analysis_title_back_iv);
        purchaseShipmentLayout = (LinearLayout) rootView.findViewById(R.id.analysis_purchase_shipment);
        profitInventoryLayout = (LinearLayout) rootView.findViewById(R.id.analysis_profit_inventory);
        customClerkLayout = (LinearLayout) rootView.findViewById(R.id.analysis_custom_clerk);

        // Must run after the findViewById calls above, because initViews uses backBtn and
        // rootView.
        initViews();

        return rootView;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the guide dialog's dots in step with the page the user swipes to.
        updatePointIndicator(position);
    }

    @Override
    public void onClick(View view) {
        // Entry rows get this listener only when they are bound as clickable, so the clerk row
        // never reaches this method.
        int id = view.getId();
        if (id == R.id.analysis_item_purchase) { // 进货分析
            startActivity(new Intent(getActivity(), AnalysisPurchaseActivity.class));
        } else if (id == R.id.analysis_item_shipment) { // 出货分析
            startActivity(new Intent(getActivity(), AnalysisShipmentActivity.class));
        } else if (id == R.id.analysis_item_profit) { // 毛利分析
            startActivity(new Intent(getActivity(), AnalysisProfitActivity.class));
        } else if (id == R.id.analysis_item_inventory) { // 库存分析
            // Inventory and customer analysis open through the target activities' own start
            // helpers with the activity field, while the other three build a plain Intent.
            AnalysisInventoryActivity.start(activity);
        } else if (id == R.id.analysis_item_custom) { // 客户分析
            AnalysisCustomActivity.start(activity);
        } else if (id == R.id.analysis_dialog_positive_btn) { // 关闭指南弹窗
            // The guide dialog is only dismissed, not discarded, so the next showGuideDialog
            // reuses the same dialog and pager.
            DialogUtils.dismissDialog(guideDialog);
        } else if (id == R.id.fragment_analysis_title_back_iv) { // 返回
            getActivity().finish();
        }
    }

    @Override
    public void showManageInfo(ManageInfo info) {
        // The loading dialog is closed first, so it goes away even if filling the views below
        // throws.
        DialogUtils.dismissDialog(loadingDialog);

        // 更新日期
        String updateDate;
        // An updateDate of 0 means the server gave no date, so the label falls back to the start
        // date of the current week.
        if (info.updateDate == 0) {
            updateDate = DateUtils.getWeekStartDate();
        } else {
            updateDate = DateUtils.formatDate(info.updateDate);
        }

        // The label ends with a fixed midnight time and a note that the data refreshes every
        // Monday. The turnover on the next line is cast to int, so 12.8 days shows as "12天".
        updateDateTv.setText("更新于" + updateDate + " 0:00 (每周一更新)");
        // 周转天数与销售比率
        turnoverTv.setText((int) info.inventoryTurnover + "天");
        saleRateTv.setText(MoneyUtils.formatMoney(info.saleRate));
        // 五边形动画
        float[] animValueArr = {
                (float) (info.assetEffiency * 0.6 + 0.4),
                (float) (info.debtCapacity * 0.6 + 0.4),
                (float) (info.profitability * 0.6 + 0.4),
                (float) (info.cashGet * 0.6 + 0.4),
                (float) (info.billingLevel * 0.6 + 0.4),
        };
        // Each of the five scores is mapped by x * 0.6 + 0.4, so 0 becomes 0.4, 0.5 becomes 0.7
        // and 1 becomes 1.0. A zero score still draws 40% of the radius. The index is rounded half
        // up by adding 0.5 before the int cast: 72.5 gives 73 and 72.4 gives 72.
        radarView.setData((int) (info.getManageIndex() + 0.5), animValueArr);
        // The animation is posted to the view's queue, so it starts after the view has processed
        // the new data and any pending layout pass.
        radarView.post(new Runnable() {
            @Override
            public void run() {
                radarView.startAnimation();
            }
        });
    }

    @Override
    public void onRoleChanged(Role role) {
        // Role updates that arrive while the fragment is not resumed are ignored and leave the
        // rows as they were.
        if (isResumed()) {
            // A row stays visible if either of its two analyses is allowed and is removed from
            // layout (GONE) only when both are denied.
            if (role.displayPurchaseAnalysis || role.displayShipmentAnalysis) {
                purchaseShipmentLayout.setVisibility(View.VISIBLE);
            } else {
                purchaseShipmentLayout.setVisibility(View.GONE);
            }

            if (role.displayProfitAnalysis || role.displayInventoryAnalysis) {
                profitInventoryLayout.setVisibility(View.VISIBLE);
            } else {
                profitInventoryLayout.setVisibility(View.GONE);
            }

            if (role.displayCustomerAnalysis) {
                customClerkLayout.setVisibility(View.VISIBLE);
            } else {
                customClerkLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public String getPageId() {
        return "分析";
    }

    @Override
    public void addPresenter(IPresenter presenter) {
        // The base class is called first so it still receives every presenter; this override only
        // keeps a typed reference to the manager-info one.
        super.addPresenter(presenter);
        if (presenter instanceof IManagerInfoPresenter) {
            managerInfoPresenter = (IManagerInfoPresenter) presenter;
        }
    }

    @Override
    protected void onLazyLoad() {
        // Dismissing before creating means repeated lazy loads never leave an older dialog on
        // screen without a reference.
        DialogUtils.dismissDialog(loadingDialog);
        loadingDialog = LoadingDialogs.createDialog(getActivity(), "正在加载");
        managerInfoPresenter.loadAnalysisInfo();
    }

    /**
     * 显示分析指南弹窗
     */
    @SuppressLint("InflateParams")
    private void showGuideDialog(int position) {
        // The dialog, pager and dot list are built only on the first call. Later calls only change
        // the page and show the dialog again.
        if (guideDialog == null) {
            View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_analysis, null);

            // Exactly five dots, matching the five pages that GuidePagerAdapter builds, so
            // updatePointIndicator indexes both with the same position.
            pointViews = new ArrayList<>();
            pointViews.add(rootView.findViewById(R.id.first_point_view));
            pointViews.add(rootView.findViewById(R.id.second_point_view));
            pointViews.add(rootView.findViewById(R.id.third_point_view));
            pointViews.add(rootView.findViewById(R.id.forth_point_view));
            pointViews.add(rootView.findViewById(R.id.fifth_point_view));

            // The confirm button routes through onClick, which dismisses guideDialog.
            rootView.findViewById(R.id.analysis_dialog_positive_btn).setOnClickListener(this);

            // guideViewPager must be assigned before the adapter is constructed, because the
            // adapter inflates each page against it as the parent.
            guideViewPager = (ViewPager) rootView.findViewById(R.id.analysis_guide_vp);
            guideViewPager.setAdapter(new GuidePagerAdapter(getActivity()));
            // Registers the fragment itself, so onPageSelected drives the dot indicator.
            guideViewPager.addOnPageChangeListener(this);
            guideViewPager.setCurrentItem(position);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setView(rootView);
            guideDialog = builder.create();
        }
        // Runs on every call, including the first, so reopening the dialog jumps to the page for
        // the side that was tapped.
        guideViewPager.setCurrentItem(position);
        guideDialog.show();
    }

    /**
     * Fills the icon and title of one entry row and decides whether it reacts to taps.
     */
    private void bindItem(AnalysisItem item) {
        ((ImageView) item.itemView.findViewById(R.id.analysis_item_icon)).setImageResource(item.iconRes);
        ((TextView) item.itemView.findViewById(R.id.analysis_item_title)).setText(item.titleRes);
        TextView textView = (TextView) item.itemView.findViewById(R.id.analysis_item_content);
        // Non-clickable rows show their content text and have any click listener removed.
        if (!item.clickable) {
            textView.setVisibility(View.VISIBLE);
            item.itemView.setOnClickListener(null);
        } else {
            // Clickable rows send taps to onClick, which dispatches on the row's view id, and get
            // ButtonTouchListener for touch feedback.
            item.itemView.setOnClickListener(this);
            item.itemView.setOnTouchListener(new ButtonTouchListener());
        }
    }

    /**
     * Paints the dot at position red and all others gray. A position outside 0 to 4 leaves every
     * dot gray.
     */
    private void updatePointIndicator(int position) {
        for (int i = 0; i < pointViews.size(); i++) {
            if (i == position) {
                pointViews.get(i).setBackgroundResource(R.drawable.shape_circle_red);
            } else {
                pointViews.get(i).setBackgroundResource(R.drawable.shape_circle_gray);
            }
        }
    }

    /**
     * Binds the six entry rows, sets up the back button and radar view, and registers for
     * permission changes. The rows are bound before the visibility rules in onRoleChanged can
     * apply.
     */
    private void initViews() {
        initPurchaseItem();
        initShipmentItem();
        initProfitItem();
        initInventoryItem();
        initCustomItem();
        initClerkItem();

        // Without arguments the back button keeps the visibility set in the layout. The key read
        // here is the one newInstance writes.
        if (getArguments() != null) {
            if (getArguments().getBoolean("extra.backBtnShow", false)) {
                backBtn.setVisibility(View.VISIBLE);
            } else {
                backBtn.setVisibility(View.GONE);
            }
        }
        backBtn.setOnClickListener(this);

        radarView = (RadarView) rootView.findViewById(R.id.analysis_radar_view);
        radarView.setOnSideClickListener(new RadarView.OnSideClickListener() {
            @Override
            public void onSideClick(int clickSide) {
                // 点击的边与指南页的顺序相反
                int currentItem = clickSide == 0 ? 0 : 5 - clickSide;
                // Radar sides run opposite to the guide pages, except side 0: side 0 opens page 0,
                // 1 opens page 4, 2 opens 3, 3 opens 2 and 4 opens 1.
                showGuideDialog(currentItem);
            }
        });

        // Registers this fragment with PermissionManager as a listener.
        PermissionManager.addListener(this);

    }

    private void initPurchaseItem() {
        AnalysisItem item = new AnalysisItem();
        item.itemView = (ViewGroup) rootView.findViewById(R.id.analysis_item_purchase);
        // The permission id is applied only when the layout inflated this row as an
        // MMRLinearLayout. Each of the next four init methods follows the same pattern with its
        // own id.
        if (item.itemView instanceof MMRLinearLayout) {
            ((MMRLinearLayout) item.itemView).setCheckPermission(13);
        }
        item.iconRes = R.drawable.ic_analysis_purchase;
        item.titleRes = R.string.purchase_analysis;
        item.clickable = true;
        bindItem(item);
    }

    private void initShipmentItem() {
        AnalysisItem item = new AnalysisItem();
        item.itemView = (ViewGroup) rootView.findViewById(R.id.analysis_item_shipment);
        if (item.itemView instanceof MMRLinearLayout) {
            ((MMRLinearLayout) item.itemView).setCheckPermission(14);
        }
        item.iconRes = R.drawable.ic_analysis_shipment;
        item.titleRes = R.string.shipment_analysis;
        item.clickable = true;
        bindItem(item);
    }

    private void initProfitItem() {
        AnalysisItem item = new AnalysisItem();
        item.itemView = (ViewGroup) rootView.findViewById(R.id.analysis_item_profit);
        if (item.itemView instanceof MMRLinearLayout) {
            ((MMRLinearLayout) item.itemView).setCheckPermission(15);
        }
        item.iconRes = R.drawable.ic_analysis_profit;
        item.titleRes = R.string.gross_profit_analysis;
        item.clickable = true;
        bindItem(item);
    }

    private void initInventoryItem() {
        AnalysisItem item = new AnalysisItem();
        item.itemView = (ViewGroup) rootView.findViewById(R.id.analysis_item_inventory);
        if (item.itemView instanceof MMRLinearLayout) {
            ((MMRLinearLayout) item.itemView).setCheckPermission(16);
        }
        item.iconRes = R.drawable.ic_analysis_stock;
        item.titleRes = R.string.inventory_analysis;
        item.clickable = true;
        bindItem(item);
    }

    private void initCustomItem() {
        AnalysisItem item = new AnalysisItem();
        item.itemView = (ViewGroup) rootView.findViewById(R.id.analysis_item_custom);
        if (item.itemView instanceof MMRLinearLayout) {
            ((MMRLinearLayout) item.itemView).setCheckPermission(17);
        }
        item.iconRes = R.drawable.ic_analysis_customer;
        item.titleRes = R.string.custom_analysis;
        item.clickable = true;
        bindItem(item);
    }

    /**
     * The clerk row has no permission check and is bound as not clickable, so it shows its content
     * text and onClick has no branch for it.
     */
    private void initClerkItem() {
        AnalysisItem item = new AnalysisItem();
        item.itemView = (ViewGroup) rootView.findViewById(R.id.analysis_item_clerk);
        item.iconRes = R.drawable.ic_analysis_clerk;
        item.titleRes = R.string.clerk_analysis;
        item.clickable = false;
        bindItem(item);
    }

    /**
     * Builds all five guide pages up front and hands the same cached views to the pager.
     */
    private class GuidePagerAdapter extends PagerAdapter {

        private List<View> pageViews;

        private LayoutInflater inflater;

        public GuidePagerAdapter(Context context) {
            pageViews = new ArrayList<>();
            inflater = LayoutInflater.from(context);

            // Both string arrays must hold at least five entries, or the loop below throws
            // ArrayIndexOutOfBoundsException.
            String[] titleArray = getResources().getStringArray(R.array.analysis_guide_title);
            String[] contentArray = getResources().getStringArray(R.array.analysis_guide_content);
            int[] indexDrawableArray = new int[]{
                    R.drawable.pic_analysis_guidepage_1,
                    R.drawable.pic_analysis_guidepage_2,
                    R.drawable.pic_analysis_guidepage_3,
                    R.drawable.pic_analysis_guidepage_4,
                    R.drawable.pic_analysis_guidepage_5
            };

            for (int i = 0; i < 5; i++) {
                // Inflating against guideViewPager with attachToRoot false gives the page the
                // pager's layout params without adding it. instantiateItem adds it later.
                View itemView = inflater.inflate(R.layout.dialog_analysis_guide_page, guideViewPager, false);
                ImageView backgroundImage = (ImageView) itemView.findViewById(R.id.analysis_guide_bg_iv);
                TextView titleView = (TextView) itemView.findViewById(R.id.analysis_guide_title_tv);
                TextView contentView = (TextView) itemView.findViewById(R.id.analysis_guide_content_tv);

                backgroundImage.setImageResource(indexDrawableArray[i]);
                titleView.setText(titleArray[i]);
                contentView.setText(contentArray[i]);
                pageViews.add(itemView);
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; it stays in pageViews and is added again when the pager
            // brings the page back.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page view itself is returned as the key, which is why isViewFromObject can
            // compare by identity.
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Holds the values bindItem needs for one entry row: its view, string and drawable resource
     * ids, and whether it opens a screen.
     */
    private class AnalysisItem {
        ViewGroup itemView;
        int titleRes;
        int iconRes;
        boolean clickable;
    }

    @Override
    public String getPageSuffix() {
        // Uses the `activity` field from the base class, so it needs the fragment to be attached.
        return activity.getString(R.string.finance_analysis);
    }

    /**
     * 创建AnalysisFragment实例
     *
     * @param backBtnShow 是否显示返回按钮
     * @return AnalysisFragment实例
     */
    public static AnalysisFragment newInstance(boolean backBtnShow) {
        Bundle bundle = new Bundle();
        // initViews reads this same key, defaulting to false when it is absent.
        bundle.putBoolean("extra.backBtnShow", backBtnShow);

        AnalysisFragment fragment = new AnalysisFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        // Presenters are created before super.onAttach, so they are in place before any base
        // attach logic runs.
        PresenterBinder.createPresenters(this, IManagerInfoPresenter.class);
        super.onAttach(context);
    }
}
