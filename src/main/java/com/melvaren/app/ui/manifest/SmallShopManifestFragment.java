/*
 * Lists small-shop online orders in a swipeable list, with optional status tabs, a date tip over
 * the list, paged loading and a swipe action that ships an order. onCreateView binds the views;
 * onActivityCreated then sets up the tabs and listeners and starts lazy loading, which seeds the
 * shared queryParams bundle. Each query goes through requestManifests to the manifest presenter.
 * The presenter's onManifestsLoaded callback feeds showManifests and the adapter. Shipping runs
 * from the swipe menu to DeliverActivity, back through onActivityResult to the shop presenter, and
 * showResult reloads the current tab on success. One loading dialog field is dismissed when orders
 * or a shipping result arrive, and when the view is torn down.
 */
package com.melvaren.app.ui.manifest;

import com.melvaren.app.R;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.melvaren.app.callback.DialogView;
import com.melvaren.app.callback.presenter.ManifestView;
import com.melvaren.app.callback.shop.ResultView;
import com.melvaren.app.callback.table.TableUsageView;
import com.melvaren.app.presenter.IManifestPresenter;
import com.melvaren.app.presenter.ISyncPresenter;
import com.melvaren.app.presenter.smallshop.ISmallShopManifestPresenter;
import com.melvaren.app.presenter.table.ITableUsagePresenter;
import com.melvaren.app.ui.DeliverActivity;
import com.melvaren.app.ui.manifest.adapter.ManifestAdapter;
import com.melvaren.app.util.DensityUtils;
import com.melvaren.app.util.DialogUtils;
import com.melvaren.app.widget.LoadingDialogs;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.TableUsage;

import java.util.List;

/**
 * The fragment implements the refresh, scroll, click and presenter callback interfaces itself, so
 * every listener and view callback below runs on this instance.
 */
public class SmallShopManifestFragment extends ManifestFilterBase implements SwipeRefreshLayout.OnRefreshListener,
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener, DialogView, ManifestView, ResultView,TableUsageView {

    /**
     * These presenters are not assigned in this class, and every use calls them without a null
     * check. They must be set before lazy loading, tab selection, refresh or delivery runs.
     */
    protected ISmallShopManifestPresenter smallShopManifestPresenter;
    protected IManifestPresenter manifestPresenter;
    protected ISyncPresenter syncPresenter;
    protected ITableUsagePresenter tableUsagePresenter;

    private View rootView;
    private TextView emptyTextView;
    private TabLayout tabLayout;
    private SwipeRefreshLayout refreshLayout;
    private SwipeMenuListView manifestListView;
    private TextView dataTipTextView;

    /**
     * The footer is created on the first load-more and reused. It is attached while a page loads
     * and taken down when a non-empty page arrives or a time choice is made.
     */
    private TextView loadMoreFooter;
    private ManifestAdapter manifestAdapter;
    private Dialog loadingDialog = null;

    /**
     * This filter bundle is null until onLazyLoad or filterManifests sets it, and requestManifests
     * writes orderStatus into it without checking.
     */
    private Bundle queryParams;
    /**
     * Tabs 0, 1 and 2 map to order status 2, 4 and 8. A value of -1 means the tabs are hidden, so
     * no status is written and the swipe menu gets no creator.
     */
    private int currentTabIndex;
    /**
     * The color is resolved in initTabs and used only for the load-more footer text.
     */
    private int fontGrayColor;


    public static SmallShopManifestFragment newInstance() {
        return new SmallShopManifestFragment();
    }

    /**
     * Tab初始化
     */
    private void initTabs() {
        Resources resources = getResources();
        boolean showStatus = resources.getBoolean(R.bool.show_small_shop_status);
        // A resource flag decides whether status tabs exist. The first tab is added as selected
        // before bindListeners sets the listener, so that selection starts no request of its own.
        if (showStatus) {
            currentTabIndex = 0;
            tabLayout.setVisibility(View.VISIBLE);
            tabLayout.addTab(tabLayout.newTab().setText("待发货"), true);
            tabLayout.addTab(tabLayout.newTab().setText("待收货"));
            tabLayout.addTab(tabLayout.newTab().setText("已完成"));
        } else {
            currentTabIndex = -1;
            tabLayout.setVisibility(View.GONE);
        }
        fontGrayColor = ContextCompat.getColor(activity, R.color.font_gray);
        refreshLayout.setColorSchemeResources(android.R.color.holo_red_light);
        // These are the start and end offsets of the refresh spinner, in pixels.
        refreshLayout.setProgressViewOffset(false, 56, 128);
    }

    /**
     * 绑定事件
     */
    private void bindListeners() {
        manifestListView.setOnScrollListener(this);
        manifestListView.setOnItemClickListener(this);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                currentTabIndex = tab.getPosition();
                // The query is posted 300 ms later instead of running inline. Each selection posts
                // its own runnable, and the runnable reads currentTabIndex when it runs, so quick
                // switches each send a query for the latest tab.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestManifests();
                    }
                },300);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        refreshLayout.setOnRefreshListener(this);
    }

    /**
     * 按当前Tab的订单状态加载订单
     */
    private void requestManifests() {
        // Any earlier loading dialog is closed first, so only the newest one stays referenced.
        DialogUtils.dismissDialog(loadingDialog);
        loadingDialog = LoadingDialogs.createDialog(getContext(), "加载中..");
        // The orderStatus key is overwritten in place, so a bundle handed in through
        // filterManifests also gets the current tab's status. With index -1 the bundle is sent as
        // it is.
        if (currentTabIndex == 0) {
            queryParams.putInt("orderStatus", 2);
        } else if (currentTabIndex == 1) {
            queryParams.putInt("orderStatus", 4);
        } else if (currentTabIndex == 2) {
            queryParams.putInt("orderStatus", 8);
        }
        manifestPresenter.screenManifest(queryParams);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 初始化
        initTabs();
        // 绑定事件
        bindListeners();
        //懒加载
        lazyLoad();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_small_shop_manifest,null);
        this.emptyTextView = (TextView)this.rootView.findViewById(R.id.small_shop_no_manifest_tv);
        this.tabLayout = (TabLayout)this.rootView.findViewById(R.id.small_shop_tab);
        this.refreshLayout = (SwipeRefreshLayout)this.rootView.findViewById(R.id.small_shop_refresh_layout);
        this.manifestListView = (SwipeMenuListView)this.rootView.findViewById(R.id.small_shop_manifest_lv);
        this.dataTipTextView = (TextView)this.rootView.findViewById(R.id.small_shop_manifest_data_tv);
        return this.rootView;
    }

    @Override
    public void onDestroyView() {
        DialogUtils.dismissDialog(this.loadingDialog);
        super.onDestroyView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 列表数据
        List<?> baseList = manifestAdapter.getItems();

        // Positions at or past the item count belong to the load-more footer. String rows are date
        // rows, and the instanceof test skips them.
        if (position >= baseList.size()) {
            return;
        }
        Object temp = baseList.get(position);
        if (temp instanceof Manifest) {
            Manifest manifest = (Manifest) temp;
            ManifestDetailActivity.start(activity, manifest);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

        // 日期的显示 和 FooterView的显示
        if (totalItemCount > 0) {
            dataTipTextView.setVisibility(View.VISIBLE);
            Object object;
            // firstVisibleItem can point past the item list at the footer. Item 0 is then used
            // instead, or null for an empty list, which leaves the tip text unchanged.
            if (firstVisibleItem >= manifestAdapter.getItems().size()) {
                // 底部的loading view
                object = manifestAdapter.getItems().isEmpty() ? null : manifestAdapter.getItems().get(0);
            } else {
                object = manifestAdapter.getItems().get(firstVisibleItem);
            }
            if (object instanceof String) {
                String date = (String) object;
                dataTipTextView.setText(date);
            } else if (object instanceof Manifest) {
                for (int i = firstVisibleItem - 1; i >= 0; i--) {
                    Object temp = manifestAdapter.getItems().get(i);
                    if (temp instanceof String) {
                        String date = (String) temp;
                        dataTipTextView.setText(date);
                        break;
                    }
                }
            }
        } else {
            dataTipTextView.setVisibility(View.GONE);
        }

        // ListView滚动到底部时，需要处理加载更多
        ListAdapter adapter = view.getAdapter();
        if (null != adapter) {
            int count = adapter.getCount();
            // Load-more fires when the list is scrolled off the top and the last visible row is
            // within three of the end, counting footer rows. Example: a count of 20 with last
            // visible 17 triggers it. A first visible position of 0 never does, so a list that
            // fits on screen does not page.
            if (0 != view.getFirstVisiblePosition() && (view.getLastVisiblePosition() >= (count - 3))) {
                // 加载更多数据
                boolean load = manifestPresenter.loadMoreManifest();
                // The footer is added only when the presenter accepts the load and none is
                // attached, so repeated scroll events do not stack footers.
                if (load && manifestListView.getFooterViewsCount() == 0) {
                    if (loadMoreFooter == null) {
                        loadMoreFooter = new TextView(getContext());
                        loadMoreFooter.setText("加载中..");
                        loadMoreFooter.setGravity(Gravity.CENTER);
                        Resources resources = getResources();
                        loadMoreFooter.setTextColor(fontGrayColor);
                        loadMoreFooter.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.font_caption));
                        int padding = resources.getDimensionPixelSize(R.dimen.padding_middle);
                        loadMoreFooter.setPadding(0, padding, 0, padding);
                    }
                    manifestListView.addFooterView(loadMoreFooter);
                }
            }
        }
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        syncPresenter.startSync();
    }

    @Override
    public void showDialog(int code, String msg) {
        // Every code stops the refresh spinner; codes other than 0, 1 and 2 do nothing else.
        refreshLayout.setRefreshing(false);
        if (code == 1) {
            ToastUtils.show(activity, R.string.refresh_failed_no_internet);
        } else if (code == 0) {
            ToastUtils.show(activity, R.string.refresh_failed_no_user_info);
        } else if (code == 2) {
            ToastUtils.showText(activity, msg);
        }
    }

    /**
     * This replaces the whole filter bundle, and requestManifests then adds the current tab's
     * status before querying.
     */
    public void filterManifests(Bundle queryParams) {
        this.queryParams = queryParams;
        requestManifests();
    }

    @Override
    public void onDateChooseClick() {

    }

    @Override
    public void onTimeChooseClick() {
        // Removal is only attempted once addFooterView has wrapped the adapter in a
        // HeaderViewListAdapter, which this check tests.
        if (manifestListView.getFooterViewsCount() != 0) {
            ListAdapter adapter = manifestListView.getAdapter();
            if (null != adapter && adapter instanceof HeaderViewListAdapter) {
                manifestListView.removeFooterView(loadMoreFooter);
            }
        }
    }

    @Override
    public void showResult(boolean bool, String msg) {
        // This callback follows a delivery. Success reloads the current tab; failure shows the
        // message.
        DialogUtils.dismissDialog(loadingDialog);
        if (bool) {
            requestManifests();
        } else {
            ToastUtils.showText(activity, msg);
        }
    }

    @Override
    public void showTableUsage(boolean bool, String msg, TableUsage tableUsage) {
        //不实现
    }

    @Override
    public void onReturnResult(boolean bool, String msg, boolean isBohao) {
        //不实现
    }

    @Override
    public void showTableUsages(List<TableUsage> list) {
        //填充到 ListView
        showManifests(null);
        manifestAdapter.setTableUsages(list);
    }

    @Override
    public void showTableUsageStatus(boolean bool, String msg) {

    }

    @Override
    public void showTableUsageDetail(boolean bool, String msg, TableUsage tableUsage) {

    }

    @Override
    public void showConfirmDialog() {

    }

    @Override
    public void showCancelDialog() {

    }

    /**
     * 加载订单列表
     */
    @Override
    public void onManifestsLoaded(List<Manifest> manifests) {
        DialogUtils.dismissDialog(loadingDialog);
        // An empty page disables pull-to-refresh and leaves any footer attached. A non-empty page
        // re-enables refresh and takes the footer down.
        if (manifests.isEmpty()) {
            emptyTextView.setVisibility(View.VISIBLE);
            refreshLayout.setEnabled(false);
        } else {
            emptyTextView.setVisibility(View.GONE);
            refreshLayout.setEnabled(true);
            if (manifestListView.getFooterViewsCount() != 0) {
                ListAdapter adapter = manifestListView.getAdapter();
                if (null != adapter && adapter instanceof HeaderViewListAdapter) {
                    manifestListView.removeFooterView(loadMoreFooter);
                }
            }
        }
        showManifests(manifests);

    }

    public void showManifests(List<Manifest> list) {
        // The menu creator is reset on every show so it matches the current tab: tab 0 gets a
        // delivery action and the other tabs get none.
        setupSwipeMenu(manifestListView);
        if (manifestAdapter == null) {
            manifestAdapter = new ManifestAdapter(activity, list, manifestListView);
            manifestListView.setAdapter(manifestAdapter);
        } else {
            if (manifestListView.getAdapter() == null) {
                manifestListView.setAdapter(manifestAdapter);
            }
            manifestAdapter.setManifests(list);
            // Setting the adapter again rebuilds the list from the top, so the first row shown is
            // put back: a page loaded at the bottom keeps the user's place.
            int firstShown = manifestListView.getFirstVisiblePosition();
            manifestListView.setAdapter(manifestAdapter);
            manifestListView.setSelection(firstShown);
        }
    }

    /**
     * 懒加载
     */
    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();
        // 加载列表
        queryParams = new Bundle();
        // This is the fixed base filter for the list; requestManifests adds orderStatus later.
        queryParams.putInt("thirdPartyType", 4096);
        queryParams.putInt("manifestType", 1);
        Resources resources = getResources();
        boolean showTableStatus = resources.getBoolean(R.bool.ManifestListFragment_load_table_usage);
        // Queries start here only when this flag is set. Table usage answers arrive in
        // showTableUsages.
        if (showTableStatus) {
            // 获取桌态列表
            tableUsagePresenter.queryCurrentTableUsage();
            // 查询待付款订单
            manifestPresenter.queryAwaitPayManifest(true);
        }
    }

    /**
     * 释放数据
     */
    @Override
    public void resetLoadState() {
        // Presenter cleanup is skipped when nothing was loaded, and the base state is reset either
        // way.
        if (isLoaded()) {
            manifestPresenter.resetFilterCondition();
            manifestPresenter.destroyLoader();
        }
        super.resetLoadState();
    }

    @Override
    public String getPageId() {
        return "在线订单";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10000 is the request code the swipe menu passes to DeliverActivity. The delivered order
        // returns as a parcelable extra, and the shop presenter answers through showResult.
        if (requestCode == 10000 && resultCode == Activity.RESULT_OK && data != null) {
            Manifest manifest = data.getParcelableExtra("extra.manifest");
            if (manifest == null) return;
            loadingDialog = LoadingDialogs.createDialog(getContext(), "加载中..");
            smallShopManifestPresenter.deliverManifest(manifest);
        }
    }

    /**
     * 初始化SwipeMenuListView
     */
    private void setupSwipeMenu(final SwipeMenuListView listView) {
        listView.setMenuCreator(createMenuCreator());
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu swipeMenu, int index) {
                // position indexes the adapter's item list directly, so it may be a date row; only
                // Manifest rows open delivery.
                int itemId = swipeMenu.getMenuItem(index).getId();
                Object object = manifestAdapter.getItems().get(position);
                switch (itemId) {
                    case 0:
                        // 发货
                        if (object instanceof Manifest) {
                            Manifest manifest = (Manifest) object;
                            DeliverActivity.start(SmallShopManifestFragment.this, 10000, manifest);
                        }
                        break;
                    default:
                        break;
                }
                // The menu is closed and the click reported as handled for every item id.
                listView.smoothCloseMenu();
                return true;
            }
        });
    }

    protected SwipeMenuCreator createMenuCreator() {
        // Only the first tab gets a creator, and it adds the delivery item only to rows whose
        // adapter view type is 1. Any other tab returns null.
        if (currentTabIndex == 0) {
            return new SwipeMenuCreator() {
                @Override
                public void create(SwipeMenu swipeMenu) {
                    if (swipeMenu.getViewType() == 1) {
                        SwipeMenuItem item1 = new SwipeMenuItem(activity);
                        item1.setBackground(R.color.x_dark_gray);
                        item1.setWidth(DensityUtils.dpToPx(activity, 70.0F));
                        item1.setIcon(R.drawable.more_open_delivery);
                        item1.setId(0);
                        swipeMenu.addMenuItem(item1);
                    }
                }
            };
        }
        return null;
    }

}
