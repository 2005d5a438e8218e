/*
 * Shows one stock-transfer manifest: the launching Intent carries a Manifest, initWidget asks the
 * presenter to load it by id, and the showManifest callback builds a list of its transactions. The
 * two warehouse names are then fetched one after the other through showWarehouse, source first and
 * target second, and expectingSourceWarehouse tells the two replies apart. The summary lines are
 * added only once both names are present, so they appear after the second warehouse reply.
 */
package com.melvaren.app.ui.manifest;

import com.melvaren.app.R;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.melvaren.app.callback.BookDetailView;
import com.melvaren.app.callback.WarehouseView;
import com.melvaren.app.presenter.IManifestDetailPresenter;
import com.melvaren.app.presenter.IWareHousePresenter;
import com.melvaren.app.ui.manifest.adapter.MigrateAdapter;
import com.melvaren.app.util.DateUtils;
import com.melvaren.lib.modcore.model.BookInfo;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.Warehouse;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Description:移库单详情页面
 * <p/>
 */
public class MigrateDetailActivity extends BaseManifestDetailActivity implements BookDetailView, WarehouseView {

    /**
     * Description:启动移库单详情页面
     *
     * @param context  context
     * @param manifest manifest
     */
    public static void start(Context context, Manifest manifest) {
        Intent intent = new Intent(context, MigrateDetailActivity.class);
        // The key must match the one initWidget reads back with getParcelableExtra.
        intent.putExtra("extra.manifest", manifest);
        context.startActivity(intent);
    }

    protected IManifestDetailPresenter manifestDetailPresenter;
    protected IWareHousePresenter warehousePresenter;

    private Manifest manifest;

    private MigrateAdapter transactionAdapter;

    private String sourceWarehouseName;
    private String targetWarehouseName;
    /**
     * Transactions from the last showManifest call, kept so showSaveSuccess can hand the same
     * array back to the adapter.
     */
    private Manifest.ManifestTransaction[] manifestTransactions;

    /**
     * Description:标记接下来的一次{@link #showWarehouse(Warehouse)}回调为源仓库
     */
    private boolean expectingSourceWarehouse;

    @Override
    protected String getPageId() {
        return "移库单详情";
    }

    @Override
    protected void initWidget() {
        super.initWidget();

        mTitleTv.setText("移库单详情");

        // Only this copy's id is used here; showManifest later replaces the field with the
        // manifest the presenter loads.
        manifest = getIntent().getParcelableExtra("extra.manifest");

        addHeaderViews();
        // Starts the chain: the presenter answers through showManifest, which in turn starts the
        // warehouse lookups.
        manifestDetailPresenter.loadManifest(manifest.getId());
    }

    private void addHeaderViews() {
        // Adds a title row and a full-width 1 px divider to bottomLayout, ahead of the
        // RecyclerView that showManifest appends later.
        View titleView = View.inflate(mContext, R.layout.base_detail_title_view, null);
        bottomLayout.addView(titleView);
        View dividerView = View.inflate(mContext, R.layout.divider_horizontal_px, null);
        dividerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        bottomLayout.addView(dividerView);
    }

    private void showManifestInfo() {
        // Runs after each warehouse reply; after the first reply the target name is still empty,
        // so the lines are written only on the second reply.
        if (TextUtils.isEmpty(sourceWarehouseName) || TextUtils.isEmpty(targetWarehouseName)) {
            return;
        }

        if (!TextUtils.isEmpty(manifest.getId())) {
            addInfoLine("单号: " + manifest.getId());
        }
        if (manifest.getOperateTime() != 0) {
            // The operate time is treated as seconds and multiplied by the long 1000L, which keeps
            // the product a long, e.g. 1500000000 becomes 1500000000000 ms.
            Date operateDate = new Date(manifest.getOperateTime() * 1000L);
            addInfoLine("日期: " + DateUtils.formatDateTime(operateDate));
        }
        if (!TextUtils.isEmpty(manifest.getOperator())) {
            addInfoLine("移库人: " + manifest.getOperator());
        }
        addInfoLine("源仓库: " + sourceWarehouseName + "  目标仓库: " + targetWarehouseName);
        if (manifest.getManifestTransactions() != null) {
            // The count is the number of transaction entries, e.g. three transactions give
            // 共移出3种商品.
            addInfoLine("共移出" + manifest.getManifestTransactions().length + "种商品");
        }
    }

    /**
     * 回调方法，显示{@link BookInfo}
     *
     * @param bookInfo {@link BookInfo}
     */
    @Override
    public void showBookInfo(BookInfo bookInfo) {
        // do nothing
    }

    /**
     * 回调方法，显示{@link Manifest}
     *
     * @param manifest 展示{@link Manifest}
     */
    @Override
    public void showManifest(Manifest manifest) {
        this.manifest = manifest;

        // Set before the query so that the first showWarehouse reply is stored as the source name.
        expectingSourceWarehouse = true;
        warehousePresenter.queryWarehouse(String.valueOf(this.manifest.sourceWarehouseID));

        // A new RecyclerView is built and appended each time this callback runs.
        RecyclerView mRecyclerView = new RecyclerView(mContext);
        mRecyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        manifestTransactions = this.manifest.getManifestTransactions();
        if (manifestTransactions != null) {
            transactionAdapter = new MigrateAdapter(mContext);
            transactionAdapter.setTransactions(manifestTransactions);
            mRecyclerView.setAdapter(transactionAdapter);
            // Asks the presenter for item details of every transaction; with no transactions no
            // adapter is made, but the empty RecyclerView is still added.
            manifestDetailPresenter.loadDetailSku(Arrays.asList(manifestTransactions));
        }

        bottomLayout.addView(mRecyclerView);
    }

    /**
     * Description:回调方法，显示{@link Warehouse}
     *
     * @param warehouse {@link Warehouse}
     */
    @Override
    public void showWarehouse(Warehouse warehouse) {
        // A null reply returns before the flag flips, so the next reply is read in the same role.
        if (warehouse == null) {
            return;
        }
        if (expectingSourceWarehouse) {
            sourceWarehouseName = warehouse.warehouseName;
            // The target lookup starts only after the source name arrives, which keeps the two
            // replies in the order the flag expects.
            warehousePresenter.queryWarehouse(String.valueOf(manifest.targetWarehouseID));
        } else {
            targetWarehouseName = warehouse.warehouseName;
        }
        // After the source reply the flag becomes false, so the next reply is stored as the
        // target; after the target it goes back to true.
        expectingSourceWarehouse = !expectingSourceWarehouse;
        showManifestInfo();
    }

    /**
     * 回调方法，显示所有{@link Warehouse}
     *
     * @param warehouses {@link Warehouse}
     */
    @Override
    public void showWarehouses(List<Warehouse> warehouses) {
        // do nothing
    }

    /**
     * Description:回调方法，展示结果
     *
     * @param success 操作结果
     * @param msg     消息内容
     */
    @Override
    public void showOperationResult(boolean success, String msg) {
        // do nothing
    }

    /**
     * 显示保存成功
     */
    @Override
    public void showSaveSuccess() {
        // Passes the stored transactions to the adapter again so the list redraws.
        transactionAdapter.setTransactions(manifestTransactions);
    }

    /**
     * 显示保存失败
     */
    @Override
    public void showSaveFailure() {
        // do nothing
    }

    /**
     * 刷新视图
     */
    @Override
    public void refreshView() {
        // do nothing
    }
}
