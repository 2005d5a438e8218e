/*
 * Shows one kind of warehouse document in a pull-to-refresh RecyclerView with paged loading;
 * newInstance chooses the kind by passing a type code. onAttach requests the manifest and sync
 * presenters, and addPresenter keeps them by interface. onActivityCreated reads the type, sets the
 * empty text and layout, and binds scrolling and refresh. Lazy loading queries with that type, and
 * the presenter answers through onManifestsLoaded, which swaps the empty and list views and fills
 * the single adapter. A tap opens a detail screen chosen by the document's own type.
 */
package com.melvaren.app.ui.manifest;

import com.melvaren.app.R;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvaren.app.callback.DialogView;
import com.melvaren.app.callback.presenter.ManifestView;
import com.melvaren.app.presenter.IManifestPresenter;
import com.melvaren.app.presenter.IPresenter;
import com.melvaren.app.presenter.ISyncPresenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.ui.counting.CountDetailActivity;
import com.melvaren.app.ui.manifest.adapter.CountManifestAdapter;
import com.melvaren.app.util.DialogUtils;
import com.melvaren.app.widget.LoadingDialogs;
import com.melvaren.app.widget.draggable.CanPullRecyclerView;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.lib.modcore.model.Manifest;

import java.util.List;

/**
 * 单独显示 盘点单，移、拆、组装 单子
 */

public class WarehouseManifestListFragment extends ManifestFilterBase implements SwipeRefreshLayout.OnRefreshListener,DialogView, ManifestView, CountManifestAdapter.OnManifestClickListener {


    private IManifestPresenter manifestPresenter;
    private ISyncPresenter syncPresenter;

    private Dialog loadingDialog;
    private View rootView;
    private TextView emptyTextView;
    private CanPullRecyclerView recyclerView;

    private SwipeRefreshLayout refreshLayout;
    private LinearLayoutManager layoutManager;

    private CountManifestAdapter manifestAdapter;
    private Bundle queryParams;
    /**
     * This type code comes from the fragment arguments and is 0 when none were given. It drives
     * both the query and the empty text.
     */
    private int manifestTypeFilter;

    public static WarehouseManifestListFragment newInstance(int manifestType) {
        WarehouseManifestListFragment fragment = new WarehouseManifestListFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("extra.manifestTypeFilter", manifestType);
        fragment.setArguments(arguments);
        return fragment;
    }

    private void showLoading() {
        DialogUtils.dismissDialog(loadingDialog);
        // Closing the old dialog first keeps at most one loading dialog referenced.
        loadingDialog = LoadingDialogs.createDialog(activity, "加载中");
    }

    /**
     * 初始化视图
     */
    private void initView() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            manifestTypeFilter = arguments.getInt("extra.manifestTypeFilter");
        }
        updateEmptyText();
        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        refreshLayout.setColorSchemeResources(android.R.color.holo_red_light);
    }

    private void updateEmptyText() {
        // Codes 64, 128 and 32 each pick a text; 32 and every other value share the same text.
        if (manifestTypeFilter == 64) {
            emptyTextView.setText("暂无盘点单");
        } else if (manifestTypeFilter == 128) {
            emptyTextView.setText("暂无移库单");
        } else if (manifestTypeFilter == 32) {
            emptyTextView.setText("暂无仓单");
        } else {
            emptyTextView.setText("暂无仓单");
        }
    }

    private void bindListeners() {

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                RecyclerView.Adapter adapter = WarehouseManifestListFragment.this.recyclerView.getAdapter();
                if (adapter != null) {
                    int totalItemCount = adapter.getItemCount();
                    int lastVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                    // More rows load when the last completely visible row is the final one.
                    // Example: with 10 items, row 9 fully shown triggers it. The dialog opens
                    // before the call and is closed in onManifestsLoaded.
                    if (lastVisibleItemPosition == totalItemCount - 1) {
                        // 加载更多数据
                        showLoading();
                        manifestPresenter.loadMoreManifest();
                    }
                }
            }
        });

        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void showDialog(int code, String msg) {
        refreshLayout.setRefreshing(false);
        if (code == 1) {
            ToastUtils.show(activity, R.string.refresh_failed_no_internet);
        } else if (code == 0) {
            ToastUtils.show(activity, R.string.refresh_failed_no_user_info);
        } else if (code == 2) {
            ToastUtils.showText(activity, msg);
        }
    }

    public void filterManifests(Bundle queryParams) {
        this.queryParams = queryParams;
        // Unlike the initial load, this query shows no loading dialog.
        manifestPresenter.screenManifest(this.queryParams);
    }

    @Override
    public void onReturnResult(boolean bool, String msg, boolean isBohao) {
        //不实现
    }


    @Override
    public void addPresenter(IPresenter taskPresenter) {
        // The base class gets every presenter. This class keeps only the two interfaces it uses
        // and ignores any other here.
        super.addPresenter(taskPresenter);
        if (taskPresenter instanceof IManifestPresenter) {
            this.manifestPresenter = (IManifestPresenter) taskPresenter;
        } else if (taskPresenter instanceof ISyncPresenter) {
            this.syncPresenter = (ISyncPresenter) taskPresenter;
        }
    }

    @Override
    public void openManifestDetail(int position) {
        Manifest manifest = manifestAdapter.getItem(position);
        // The detail screen is picked by type 8, 6, 7, 9 or 23; any other type does nothing.
        if (8 == manifest.getType()) {
            CountDetailActivity.start(activity, manifest);
        } else if (6 == manifest.getType()) {
            MigrateDetailActivity.start(activity, manifest);
        } else if (7 == manifest.getType()) {
            DismountingDetailActivity.start(activity, manifest);
        } else if (9 == manifest.getType()) {
            AssemblingDetailActivity.start(activity, manifest);
        } else if (23 == manifest.getType()) {
            ManufacturingDetailActivity.start(activity, manifest);
        }
    }

    /**
     * 懒加载
     */
    @Override
    protected void onLazyLoad() {
        // The query carries only the type filter and replaces any earlier filter bundle.
        showLoading();
        queryParams = new Bundle();
        queryParams.putInt("manifestType", manifestTypeFilter);
        manifestPresenter.screenManifest(queryParams);
    }

    @Override
    public void onManifestsLoaded(List<Manifest> manifests) {
        DialogUtils.dismissDialog(loadingDialog);
        // An empty result hides the list and disables pull-to-refresh; a non-empty result reverses
        // both.
        if (manifests.isEmpty()) {
            emptyTextView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            refreshLayout.setEnabled(false);
        } else {
            emptyTextView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            refreshLayout.setEnabled(true);
        }

        // The adapter and click listener are set up once, and later pages only replace the
        // adapter's manifests.
        if (manifestAdapter == null) {
            manifestAdapter = new CountManifestAdapter(activity);
            manifestAdapter.setManifests(manifests);
            manifestAdapter.setOnManifestClickListener(this);
            recyclerView.setAdapter(manifestAdapter);
        } else {
            manifestAdapter.setManifests(manifests);
        }
    }

    /**
     * 当前页面不可见
     */
    @Override
    public void onInvisible() {
        super.onInvisible();
    }


    /**
     * 释放数据
     */
    @Override
    public void resetLoadState() {
        // The null check lets a reset run even when no manifest presenter was set.
        if (manifestPresenter != null) {
            manifestPresenter.destroyLoader();
        }
        super.resetLoadState();
    }

    @Override
    public String getPageId() {
        return "仓单列表";
    }

    @Override
    public void showConfirmDialog() {

    }

    @Override
    public void showCancelDialog() {

    }

    @Override
    public void onDateChooseClick() {

    }

    @Override
    public void onTimeChooseClick() {
        DialogUtils.dismissDialog(loadingDialog);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 初始化视图
        initView();
        // 绑定事件
        bindListeners();
    }

    @Override
    public void onAttach(Activity activity) {
        // Both presenter types are requested before the base attach runs.
        Class[] classes = new Class[]{IManifestPresenter.class, ISyncPresenter.class};
        PresenterBinder.createPresenters(this, classes);
        super.onAttach(activity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.activity_count_manifest_list,null);
        this.emptyTextView = (TextView)this.rootView.findViewById(R.id.empty_count_iv);
        this.recyclerView = (CanPullRecyclerView)this.rootView.findViewById(R.id.count_list_rv);
        this.refreshLayout = (SwipeRefreshLayout)this.rootView.findViewById(R.id.refresh_layout);
        return this.rootView;
    }

    @Override
    public void onDestroy() {
        DialogUtils.dismissDialog(loadingDialog);
        // The field is cleared after dismissal so the destroyed fragment holds no dialog.
        loadingDialog = null;
        super.onDestroy();
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // showDialog stops the refresh spinner, whatever code comes back.
        syncPresenter.startSync();
    }
}
