/*
 * Shows a pull-to-refresh list of manifests, grouped under month header strings, with a floating
 * month title and paging as the user nears the end. Loads ask manifestPresenter.screenManifest
 * with a filter bundle, and the list comes back through onManifestsLoaded, which sets the empty
 * view and hands it to showManifests to filter and bind to a ManifestAdapter. The adapter calls
 * back into showMoreMenu and onAddRequested. From that menu, edit and copy go to
 * copyEditPresenter, full return and delete go to manifestPresenter after a confirmation dialog,
 * and partial return goes to an OnManifestActionListener. Views are looked up in onCreateView and
 * wired in onActivityCreated, and onDetach clears presenter state through resetLoadState.
 */
package com.melvaren.app.ui.manifest;

import com.melvaren.app.R;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melvaren.app.callback.DialogView;
import com.melvaren.app.callback.presenter.CopyEditManifestView;
import com.melvaren.app.callback.presenter.ManifestView;
import com.melvaren.app.callback.table.TableUsageView;
import com.melvaren.app.helper.BuildFlavorConfig;
import com.melvaren.app.presenter.ICopyEditManifestPresenter;
import com.melvaren.app.presenter.IManifestPresenter;
import com.melvaren.app.presenter.ISyncPresenter;
import com.melvaren.app.presenter.table.ITableUsagePresenter;
import com.melvaren.app.ui.manifest.adapter.ManifestAdapter;
import com.melvaren.app.util.DialogUtils;
import com.melvaren.app.widget.LoadingDialogs;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.TableUsage;
import com.melvaren.useragent.PermissionManager;

import java.util.List;

/**
 * 类描述：所有的订单
 */

public class ManifestListFragment extends ManifestFilterBase implements SwipeRefreshLayout.OnRefreshListener,
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener, DialogView, CopyEditManifestView,
        ManifestView, TableUsageView, ManifestAdapter.ManifestAdapterListener {

    /**
     * None of the presenters is assigned in this class, so they must be set before
     * onActivityCreated, because onLazyLoad and the callbacks dereference them.
     */
    protected IManifestPresenter manifestPresenter;// 订单模块
    protected ITableUsagePresenter tableUsagePresenter;// 摊位模块
    protected ICopyEditManifestPresenter copyEditPresenter;// 复制/编辑订单
    /**
     * Used only by onRefresh, so a swipe starts a sync rather than a direct reload.
     */
    protected ISyncPresenter syncPresenter;

    /**
     * Floating header that shows the month of the group at the top of the list; it is hidden while
     * the list is empty.
     */
    private TextView dateTitleView;// 日期
    private ListView listView;
    private TextView emptyView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Built once on the first request to show it and then reused, so removeFooterView gets the
     * same instance that was added.
     */
    private TextView footerView;

    /**
     * Set in initRefreshLayout; the footer reads it, so the footer must not be built before
     * onActivityCreated.
     */
    private int loadingTextColor;
    /**
     * Null until the first showManifests; onLazyLoad sets it back to null so the next load builds
     * a fresh adapter.
     */
    private ManifestAdapter manifestAdapter;

    /**
     * Only one loading dialog is kept: each new one dismisses the previous one first, and it is
     * dismissed when manifests load or a return result arrives.
     */
    private Dialog loadingDialog = null;
    // 订单操作监听器,未设置时使用宿主Activity
    private OnManifestActionListener listener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_manifest_all_view, container, false);

        // Only finds views here; configuration waits for onActivityCreated, where the activity is
        // available for colors.
        initViews(view);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The refresh layout and listeners are set up before lazyLoad, so the first results land
        // on a configured list.
        super.onActivityCreated(savedInstanceState);
        // 初始化刷新布局
        initRefreshLayout();
        // 绑定监听器
        bindListeners();
        // 懒加载数据
        lazyLoad();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 2 carries the QR code and manifest needed for a return.
        switch (requestCode) {
            // 返回退单需要的二维码和订单
            case 2:
                // The extras are read only on RESULT_OK, so a cancelled result is ignored.
                if (resultCode == Activity.RESULT_OK) {
                    String qrCode = data.getStringExtra("extra.qrCode");
                    Manifest manifest = data.getParcelableExtra("extra.manifest");
                    // Both values must be present; otherwise nothing happens and no message is
                    // shown.
                    if (!TextUtils.isEmpty(qrCode) && manifest != null) {
                        // The scanned code becomes the return code, whereas the more menu passes
                        // an empty string.
                        showReturnDialog(manifest, qrCode);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDetach() {
        // 脱离宿主Activity之前重置加载状态
        resetLoadState();
        // Reset runs before super.onDetach so presenter state is cleared while the fragment is
        // still attached.
        super.onDetach();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 查看订单详情
        Object item = parent.getItemAtPosition(position);
        // A position can also hold a month header string or the footer, and only Manifest rows
        // open the detail screen.
        if (item instanceof Manifest) {
            Manifest manifest = (Manifest) item;
            ManifestDetailActivity.start(activity, manifest);
        }
    }

    @Override
    public void onRefresh() {
        // The refresh spinner is turned off later in showDialog.
        syncPresenter.startSync();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // With no items at all the floating title is hidden.
        if (totalItemCount > 0) {
            dateTitleView.setVisibility(View.VISIBLE);
            Object item;
            // If firstVisibleItem is past the item count, position 0 is used instead so the lookup
            // stays in range.
            if (firstVisibleItem >= view.getCount()) {
                item = view.getItemAtPosition(0);
            } else {
                item = view.getItemAtPosition(firstVisibleItem);
            }
            // Rows are either month header strings or Manifest entries; a header at the top
            // supplies the title directly.
            if (item instanceof String) {
                String month = (String) item;
                dateTitleView.setText(month);
            } else if (item instanceof Manifest) {
                // For a manifest row, the loop walks up to the nearest header: with
                // firstVisibleItem 5 and a header at 2, it checks 4, 3 and 2 and shows position
                // 2's text. If no header is found, the title stays as it was.
                for (int i = firstVisibleItem - 1; i >= 0; i--) {
                    Object groupItem = view.getItemAtPosition(i);
                    if (groupItem instanceof String) {
                        String monthTitle = (String) groupItem;
                        dateTitleView.setText(monthTitle);
                        break;
                    }
                }
            }
        } else {
            dateTitleView.setVisibility(View.GONE);
        }

        // 检测是否需要显示加载的footer
        ListAdapter adapter = view.getAdapter();
        // Once a footer is added the adapter is a wrapper, so count includes the footer row.
        if (adapter != null) {
            int count = adapter.getCount();
            // 如果第一个条目不可见
            if (view.getFirstVisiblePosition() != 0) {
                int lastVisiblePosition = view.getLastVisiblePosition();
                // 滚动到倒数第三条及之后时加载更多
                if ((lastVisiblePosition >= (count - 3))) {
                    if (manifestPresenter.loadMoreManifest()) {
                        toggleLoadingFooter(true);
                    }
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * An explicit listener takes priority over the host activity fallback used by
     * onManifestSelected and onAddRequested.
     */
    public void setListener(OnManifestActionListener listener) {
        this.listener = listener;
    }

    /**
     * 点击部分退货按钮时调用,交给监听器处理
     *
     * @param manifest 当前的订单
     */
    public void onManifestSelected(Manifest manifest) {
        // Kept in a local variable so the activity fallback never overwrites the field. If neither
        // the field nor the activity is a listener, the selection is dropped silently.
        OnManifestActionListener listener = this.listener;
        if (listener == null) {
            if (getActivity() instanceof OnManifestActionListener) {
                listener = (OnManifestActionListener) getActivity();
            }
        }
        if (listener != null) {
            listener.onManifestSelected(manifest);
        }
    }

    @Override
    public void showTableUsage(boolean loadState, String errorMessage, TableUsage tableUsage) {

    }

    @Override
    public void onReturnResult(boolean success, String message, boolean isPartReturn) {
        // The loading dialog is closed whether or not the return succeeded.
        DialogUtils.dismissDialog(loadingDialog);
        // An error is only reported when the return failed and it was not a partial return. The
        // fallback text covers an empty message.
        if (!success && !isPartReturn) {
            String errMsg = TextUtils.isEmpty(message) ? "退单失败" : message;
            DialogUtils.showMessage(getContext(), "退单", errMsg);
        }
    }

    @Override
    public void showMoreMenu(final Manifest manifest) {
        // Inflated with no parent because the dialog owns the view.
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_manifest_more_function, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.BottomDialogStyle).setView(view);
        final AlertDialog dialog = builder.create();
        // The dialog is shown before its window is adjusted; gravity BOTTOM and full display width
        // make it a bottom sheet.
        dialog.show();
        //设置宽度
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            window.setGravity(Gravity.BOTTOM);
            attributes.width = window.getWindowManager().getDefaultDisplay().getWidth();
            window.setAttributes(attributes);
        }
        TextView manifestEdit = (TextView) view.findViewById(R.id.manifest_function_edit_tv);
        TextView manifestCopy = (TextView) view.findViewById(R.id.manifest_function_copy_tv);
        TextView manifestAllReturn = (TextView) view.findViewById(R.id.manifest_function_all_return_tv);
        View manifestAllReturnDivider = view.findViewById(R.id.manifest_function_all_return_divider);
        TextView manifestPartReturn = (TextView) view.findViewById(R.id.manifest_function_part_return_tv);
        View manifestPartReturnDivider = view.findViewById(R.id.manifest_function_part_return_divider);
        TextView manifestDel = (TextView) view.findViewById(R.id.manifest_function_delete_tv);

        // Partial return, and its divider, are offered only when the manifest has been paid.
        if (!manifest.isHasManifestPayed()) {
            manifestPartReturn.setVisibility(View.GONE);
            manifestPartReturnDivider.setVisibility(View.GONE);
        }

        manifestEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edit and copy both hand the manifest to copyEditPresenter, and every button
                // closes the menu after acting.
                copyEditPresenter.checkAndEditManifest(manifest);
                dialog.dismiss();
            }
        });
        manifestCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyEditPresenter.copyManifest(manifest);
                dialog.dismiss();
            }
        });
        manifestAllReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An already returned manifest never reaches the confirmation dialog; its type
                // only chooses which of two toasts is shown.
                if (manifest.isReturned()) {
                    if (manifest.getType() != 2 && manifest.getType() != 3) {
                        ToastUtils.showLong(activity, "当前已经退单,无需再次退单");
                    } else {
                        ToastUtils.showLong(activity, "只有进货单和出货单支持退单操作");
                    }
                } else {
                    // Full return needs permission code 3 and starts with an empty return code.
                    if (PermissionManager.hasPermission(3)) {
                        showReturnDialog(manifest, "");
                    } else {
                        ToastUtils.show(getContext(), "你暂无退单权限");
                    }
                }
                dialog.dismiss();
            }
        });
        manifestPartReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Partial return checks the same permission code as full return, then delegates to
                // the listener.
                if (PermissionManager.hasPermission(3)) {
                    ManifestListFragment.this.onManifestSelected(manifest);
                } else {
                    ToastUtils.show(getContext(), "你暂无退单权限");
                }
                dialog.dismiss();
            }
        });
        manifestDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String manifestID = manifest.getId();
                int manifestType = manifest.getType();
                // Checks run in order: returned manifests are refused first, then the presenter
                // decides whether the manifest can be deleted, then permission code 4 is checked.
                // The confirmation dialog opens only if all three pass.
                if (manifest.isReturned()) {
                    ToastUtils.show(getContext(), "退货单不能删除");
                } else if (manifestPresenter.isManifestCanBeDeleted(manifestID, manifestType)) {
                    if (PermissionManager.hasPermission(4)) {
                        showDeleteDialog(manifestID, manifestType);
                    } else {
                        ToastUtils.show(getContext(), "你暂无删除订单权限");
                    }
                } else {
                    ToastUtils.show(getContext(), "已结帐，不能删除");
                }
                dialog.dismiss();
            }
        });

    }

    @Override
    public void showTableUsages(List<TableUsage> tableUsages) {
        // If table usages arrive before any manifests, showManifests(null) builds the adapter so
        // updateTableUsages has a target.
        if (manifestAdapter == null) {
            showManifests(null);
        }
        manifestAdapter.updateTableUsages(tableUsages);
    }

    @Override
    public void showTableUsageStatus(boolean state, String msg) {

    }

    @Override
    public void showTableUsageDetail(boolean loadState, String error, TableUsage tableUsage) {

    }

    public void showManifests(List<Manifest> manifests) {
        // 过滤订单集合
        List<Manifest> taskManifests = filterManifests(manifests);

        // The first call creates the adapter and registers this fragment for its row callbacks.
        if (manifestAdapter == null) {
            manifestAdapter = new ManifestAdapter(activity, taskManifests);
            manifestAdapter.setListener(this);
            listView.setAdapter(manifestAdapter);
        } else {
            // Reattaches the existing adapter if the list has lost it, then swaps in the new data.
            if (listView.getAdapter() == null) {
                listView.setAdapter(manifestAdapter);
            }
            manifestAdapter.updateManifests(taskManifests);
        }
    }

    /**
     * 显示退单对话框.
     *
     * @param manifest   manifest
     * @param returnCode the return code
     */
    private void showReturnDialog(final Manifest manifest, final String returnCode) {
        // Reuses the delete dialog layout and replaces its message with the return prompt.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = View.inflate(activity, R.layout.dialog_manifest_delete_view, null);
        builder.setView(view);

        TextView messageTextView = (TextView) view.findViewById(R.id.dialog_not_delete_tv);
        messageTextView.setText("你确定要退单吗？");
        TextView cancelTextView = (TextView) view.findViewById(R.id.dialog_not_delete_cancel_tv);
        TextView confirmTextView = (TextView) view.findViewById(R.id.dialog_not_delete_confirm_tv);

        final AlertDialog dialog = builder.create();
        confirmTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the presenter receives the manifest and code.
                dialog.dismiss();
                manifestPresenter.returnManifest(manifest, returnCode);
            }
        });

        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 显示删除对话框.
     *
     * @param manifestID   manifestID
     * @param manifestType manifestType
     */
    private void showDeleteDialog(final String manifestID, final int manifestType) {
        // Same layout as the return dialog, keeping its own default message.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = View.inflate(activity, R.layout.dialog_manifest_delete_view, null);
        builder.setView(view);

        TextView cancelTextView = (TextView) view.findViewById(R.id.dialog_not_delete_cancel_tv);
        TextView confirmTextView = (TextView) view.findViewById(R.id.dialog_not_delete_confirm_tv);

        final AlertDialog dialog = builder.create();
        confirmTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Deletion is keyed by id and type, the same pair used in the deletability check.
                manifestPresenter.deleteManifest(manifestID, manifestType);
            }
        });

        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void initViews(View contentView) {
        // The footer is not part of the layout; it is created in code by toggleLoadingFooter.
        dateTitleView = (TextView) contentView.findViewById(R.id.date_title_tv);
        listView = (ListView) contentView.findViewById(R.id.manifest_all_container_lv);
        emptyView = (TextView) contentView.findViewById(R.id.manifest_empty_iv);
        refreshLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.manifest_refresh_layout);
    }

    @Override
    protected void onLazyLoad() {
        // A new load replaces any open loading dialog.
        DialogUtils.dismissDialog(loadingDialog);
        loadingDialog = LoadingDialogs.createDialog(getContext(), "加载中..");

        // Dropping and detaching the adapter makes the next showManifests create a fresh one
        // instead of updating stale rows.
        manifestAdapter = null;
        listView.setAdapter(null);

        Bundle bundle = new Bundle();
        // The base query uses manifestType 1; two build flavors add the same thirdPartyType that
        // applyFilter adds.
        bundle.putInt("manifestType", 1);
        if (BuildFlavorConfig.isNewlandFlavor() || BuildFlavorConfig.isEfsFlavor()) {
            bundle.putInt("thirdPartyType", 16384);
        }
        manifestPresenter.screenManifest(bundle);

        // A resource flag decides whether table usage and the awaiting-payment query also run on
        // each lazy load.
        if (getResources().getBoolean(R.bool.ManifestListFragment_load_table_usage)) {
            tableUsagePresenter.queryCurrentTableUsage();
            manifestPresenter.queryAwaitPayManifest(true);
        }
    }

    @Override
    public void onManifestsLoaded(List<Manifest> manifests) {
        DialogUtils.dismissDialog(loadingDialog);
        // On an empty result, if the empty view is not yet shown, this starts the spinner, runs a
        // sync and reveals the view. For example, a first empty load syncs, but a second empty
        // load finds the view already shown and does not sync again.
        if (manifests.isEmpty()) {
            if (!emptyView.isShown()) {
                refreshLayout.setRefreshing(true);
                onRefresh();
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            // A non-empty page hides the empty view, re-enables refresh and removes the paging
            // footer.
            emptyView.setVisibility(View.GONE);
            refreshLayout.setEnabled(true);
            toggleLoadingFooter(false);
        }
        // Both branches pass the list on, so an empty result also updates the adapter.
        this.showManifests(manifests);
    }

    /**
     * The caller's bundle is changed in place, so it must not be null.
     */
    public void applyFilter(Bundle filter) {
        // 添加第三方订单渠道的筛选条件
        if (BuildFlavorConfig.isNewlandFlavor() || BuildFlavorConfig.isEfsFlavor()) {
            filter.putInt("thirdPartyType", 16384);
        }

        // 应用筛选条件
        manifestPresenter.screenManifest(filter);
    }

    @Override
    public void resetLoadState() {
        // Presenter state is torn down only if a load actually happened; super then clears the
        // base load flag.
        if (isLoaded()) {
            // 重置筛选条件
            manifestPresenter.resetFilterCondition();
            // 销毁加载器
            manifestPresenter.destroyLoader();
        }
        super.resetLoadState();
    }

    @Override
    public void showDialog(int flag, String msg) {
        // Every flag stops the spinner. Flags 1 and 0 show fixed messages, 2 shows msg, and any
        // other value only stops the spinner.
        refreshLayout.setRefreshing(false);
        if (flag == 1) {
            ToastUtils.show(activity, R.string.refresh_failed_no_internet);
        } else if (flag == 0) {
            ToastUtils.show(activity, R.string.refresh_failed_no_user_info);
        } else if (flag == 2) {
            ToastUtils.showLong(activity, msg);
        }
    }

    @Override
    public String getPageId() {
        // Fixed identifier returned for this page.
        return "货单列表";
    }

    @Override
    public void onDateChooseClick() {
        // Replaces the loading dialog with a non-cancelable one, which stays until something
        // dismisses loadingDialog, such as onReturnResult or the next load.
        DialogUtils.dismissDialog(loadingDialog);
        loadingDialog = LoadingDialogs.createDialog(getContext(), "退款中..");
        loadingDialog.setCancelable(false);
    }

    @Override
    public void onTimeChooseClick() {
        // Only removes the paging footer.
        toggleLoadingFooter(false);
    }

    @Override
    public void onAddRequested() {
        ManifestListFragment.OnManifestActionListener listener = this.listener;
        if (listener == null) {
            if (getActivity() instanceof ManifestListFragment.OnManifestActionListener) {
                listener = (ManifestListFragment.OnManifestActionListener) getActivity();
            }
        }
        if (listener != null) {
            listener.onAddRequested();
        }
    }

    @Override
    public void showConfirmDialog() {

    }

    @Override
    public void showCancelDialog() {

    }

    /**
     * 是否需要在列表的底部添加文字的加载条
     *
     * @param showLoading true 显示, false 移除
     */
    private void toggleLoadingFooter(boolean showLoading) {
        // Counts every footer on the list; this class adds at most one.
        int count = listView.getFooterViewsCount();
        if (showLoading) {
            // Built once, with its text size applied in pixels from the dimension resource.
            if (footerView == null) {
                footerView = new TextView(getContext());
                footerView.setText("加载中..");
                footerView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                Resources resources = getResources();
                footerView.setTextColor(loadingTextColor);
                footerView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        resources.getDimensionPixelSize(R.dimen.font_caption));
                int padding = resources.getDimensionPixelSize(R.dimen.padding_middle);
                footerView.setPadding(0, padding, 0, padding);
            }
            // Added only when there is no footer, so repeated scroll callbacks do not stack
            // copies.
            if (count == 0) {
                listView.addFooterView(footerView);
            }
        } else {
            if (count != 0) {
                ListAdapter adapter = listView.getAdapter();
                // Removal happens only once the list has wrapped its adapter in a
                // HeaderViewListAdapter, which ListView does when footers exist.
                if (adapter != null && adapter instanceof HeaderViewListAdapter) {
                    listView.removeFooterView(footerView);
                }
            }
        }
    }

    private void initRefreshLayout() {
        // Read here for later use by the footer.
        loadingTextColor = ContextCompat.getColor(activity, R.color.font_gray);
        refreshLayout.setColorSchemeResources(android.R.color.holo_red_light);
        // Places the refresh spinner between offsets 56 and 128 px.
        refreshLayout.setProgressViewOffset(false, 56, 128);
    }

    private void bindListeners() {
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(this);
        refreshLayout.setOnRefreshListener(this);
    }

    /**
     * Implemented by the host activity or passed to setListener; it receives partial-return
     * selections and add requests.
     */
    public interface OnManifestActionListener {
        /**
         * 当选择某个具体的订单后
         *
         * @param manifest 当前选择的订单
         */
        void onManifestSelected(Manifest manifest);

        void onAddRequested();
    }

}
