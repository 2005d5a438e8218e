/*
 * Shows the detail page of one counting manifest handed over in the starting intent. initWidget
 * fills the order number, date, transaction list and a remark footer from that parcelled manifest,
 * then asks the count manifest presenter for the full record. onCountManifestLoaded refreshes the
 * list and requests the operator member and the warehouse by id. Their callbacks each add an info
 * line and set a flag, and showWhenReady appends the gain and loss summary once both flags are
 * set. Presenters are created in onCreate before super.onCreate, and addPresenter stores each one
 * in a field by interface type for later calls.
 */
package com.melvaren.app.ui.counting;

import com.melvaren.app.R;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melvaren.app.callback.BookMemberListView;
import com.melvaren.app.callback.WarehouseView;
import com.melvaren.app.callback.countmanifest.CountManifestView;
import com.melvaren.app.presenter.IBookMemberPresenter;
import com.melvaren.app.presenter.IPresenter;
import com.melvaren.app.presenter.IWareHousePresenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.presenter.countmanifest.ICountManifestPresenter;
import com.melvaren.app.ui.counting.adapter.CountTransactionAdapter;
import com.melvaren.app.ui.manifest.BaseManifestDetailActivity;
import com.melvaren.app.util.DateUtils;
import com.melvaren.app.util.DensityUtils;
import com.melvaren.lib.modcore.model.BookMember;
import com.melvaren.lib.modcore.model.CountManifest;
import com.melvaren.lib.modcore.model.CountingTransaction;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.Warehouse;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class CountDetailActivity extends BaseManifestDetailActivity implements
        WarehouseView, CountManifestView, BookMemberListView {

    /**
     * Stores the manifest under the key "manifest_inventory", which initWidget reads back with
     * getParcelableExtra under the same key.
     */
    public static void start(Context context, Manifest manifest) {
        Intent intent = new Intent(context, CountDetailActivity.class);
        intent.putExtra("manifest_inventory", manifest);
        context.startActivity(intent);
    }

    /**
     * Set by showMember and showWarehouse, and cleared again by showWhenReady once the summary is
     * added, so each pair of callbacks yields one summary line.
     */
    private boolean memberLoaded = false;
    private boolean warehouseLoaded = false;
    private CountTransactionAdapter transactionAdapter;
    private ListView transactionListView;
    private IBookMemberPresenter bookMemberPresenter;
    private IWareHousePresenter warehousePresenter;
    private ICountManifestPresenter countManifestPresenter;
    private Manifest manifest;

    @Override
    protected String getPageId() {
        // Same text as the title set in initWidget.
        return "盘点单详情";
    }

    @Override
    protected void initWidget() {
        super.initWidget();

        mTitleTv.setText("盘点单详情");

        // The page depends on this extra; a missing manifest makes getId throw on the next line.
        manifest = getIntent().getParcelableExtra("manifest_inventory");
        String id = manifest.getId();
        showOrderNo(id);

        long operateTime = manifest.getOperateTime();
        showDate(operateTime);

        // showTransactions ignores a null or empty array, so the list may stay without an adapter
        // until onCountManifestLoaded supplies transactions.
        CountingTransaction[] countingTransactions = manifest.countingTransactions;
        showTransactions(countingTransactions);

        String manifestRemark = manifest.getManifestRemark();
        // The footer is added even when the remark is empty; it then shows no text but still takes
        // its padding.
        TextView remarkView = new TextView(mContext);
        if (!TextUtils.isEmpty(manifestRemark)) {
            remarkView.setText("备注:" + manifestRemark);
        }
        remarkView.setTextSize(13);
        remarkView.setTextColor(ContextCompat.getColor(mContext, R.color.font_gray));
        // Padding is 12dp on the sides and bottom and 8dp on top, converted to pixels for the
        // current screen density.
        int p12 = DensityUtils.dipToPx(mContext, 12);
        int p8 = DensityUtils.dipToPx(mContext, 8);
        remarkView.setPadding(p12, p8, p12, p12);
        transactionListView.addFooterView(remarkView);

        // The result comes back through onCountManifestLoaded, which starts the member and
        // warehouse lookups.
        countManifestPresenter.queryOneCountManifest(manifest.getId());
    }

    /**
     * 显示时间
     * @param operateTime operateTime
     */
    private void showDate(long operateTime) {
        // operateTime is in seconds and Date expects milliseconds, so 1500000000 becomes
        // 1500000000000. The product is computed as long, so it does not overflow.
        Date date = new Date(operateTime * 1000);
        String dateString = DateUtils.formatDateTime(date);
        addInfoLine("日期: " + dateString);
    }

    /**
     * 显示盘点单号
     * @param id id
     */
    private void showOrderNo(String id) {
        addInfoLine("单号: " + id);
    }

    /**
     * Reads transactions from the intent's manifest, not from the loaded CountManifest. When that
     * array is null, no summary is shown, but the flags are still reset.
     */
    private synchronized void showWhenReady() {
        if (memberLoaded && warehouseLoaded) {
            CountingTransaction[] countingTransactions = manifest.countingTransactions;
            if (countingTransactions != null) {
                showCountSummary(countingTransactions);
            }
            memberLoaded = false;
            warehouseLoaded = false;
        }
    }

    /**
     * 显示盘点汇总
     * @param countingTransactions countingTransactions
     */
    private void showCountSummary(CountingTransaction[] countingTransactions) {
        // 盘亏种类数
        int loseCount = 0;
        // 盘赢种类数
        int count = 0;
        // 盘亏数量
        int loseNumber = 0;
        // 盘赢数量
        int gainNumber = 0;

        // Items whose count did not change add to neither side. For example, before 5 and after 8
        // adds one gain kind and 3 to gainNumber, while before 5 and after 2 adds one loss kind
        // and 3 to loseNumber.
        for (CountingTransaction transaction : countingTransactions) {
            if (transaction.productCountAfter > transaction.productCountBefore) {
                // 盘赢
                count += 1;
                gainNumber += Math.abs(transaction.productCountAfter - transaction.productCountBefore);
            } else if (transaction.productCountAfter < transaction.productCountBefore) {
                // 盘亏
                loseCount += 1;
                loseNumber += Math.abs(transaction.productCountBefore - transaction.productCountAfter);
            }
        }

        StringBuilder builder = new StringBuilder();
        // The total uses the array length, so unchanged items are included. For three items with
        // +3, -3 and 0 the text is "共盘点3种单品.盘赢1种(数量3).盘亏1种(数量3)."; a side with no items is left
        // out.
        builder.append("共盘点").append(countingTransactions.length).append("种单品.");
        if (count > 0) {
            builder.append("盘赢").append(count).append("种(数量").append(gainNumber).append(").");
        }
        if (loseCount > 0) {
            builder.append("盘亏").append(loseCount).append("种(数量").append(loseNumber).append(").");
        }
        addInfoLine(builder.toString());
    }

    @Override
    public void showMembers(BookMember[] members) {
        // do nothing
    }

    @Override
    public void showMember(BookMember bookMember) {
        // A null member adds no line but still counts as loaded, so the summary is not held back.
        // The shown name falls back from nickname to phone to userId.
        if (bookMember != null) {
            String nickname = bookMember.getNickname();
            String phone = bookMember.getPhone();
            String userId = bookMember.getUserId();
            if (!TextUtils.isEmpty(nickname)) {
                addInfoLine("盘点人: " + nickname);
            } else if (!TextUtils.isEmpty(phone)) {
                addInfoLine("盘点人: " + phone);
            } else {
                addInfoLine("盘点人: " + userId);
            }
        }
        memberLoaded = true;
        showWhenReady();
    }

    @Override
    public void showWarehouse(Warehouse warehouse) {
        String warehouseName = warehouse.warehouseName;
        // An empty warehouse name skips the line but still marks the warehouse as loaded.
        if (!TextUtils.isEmpty(warehouseName)) {
            addInfoLine("仓库: " + warehouseName);
        }
        warehouseLoaded = true;
        showWhenReady();
    }

    @Override
    public void showWarehouses(List<Warehouse> warehouses) {
        // do nothing
    }

    @Override
    public void addPresenter(IPresenter presenter) {
        super.addPresenter(presenter);
        // The branches are exclusive, so an object implementing more than one of these interfaces
        // is stored only in the first matching field.
        if (presenter instanceof IBookMemberPresenter) {
            bookMemberPresenter = (IBookMemberPresenter) presenter;
        } else if (presenter instanceof IWareHousePresenter) {
            warehousePresenter = (IWareHousePresenter) presenter;
        }else if(presenter instanceof ICountManifestPresenter){
            countManifestPresenter = (ICountManifestPresenter)presenter;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Runs before super.onCreate so that the presenter fields are filled through addPresenter
        // before the base class setup proceeds.
        PresenterBinder.createPresenters(this,
                ICountManifestPresenter.class,
                IBookMemberPresenter.class,
                IWareHousePresenter.class);

        super.onCreate(savedInstanceState);
    }

    private void showTransactions(CountingTransaction[] transactions) {
        if (transactions != null && transactions.length > 0) {
            // The adapter copies this list into its own ArrayList, so the fixed-size view from
            // Arrays.asList is not modified later.
            List<CountingTransaction> transactionList = Arrays.asList(transactions);
            if (transactionAdapter == null) {
                // Passing false hides the per-row menu icon, and setShowProfit(true) shows each
                // row's count difference.
                transactionAdapter = new CountTransactionAdapter(mContext, transactionList, false);
                transactionAdapter.setShowProfit(true);
                transactionListView.setAdapter(transactionAdapter);
            } else {
                transactionAdapter.setTransactions(transactionList);
            }
        }
    }

    @Override
    protected void findWidget() {
        super.findWidget();
        View view = View.inflate(mContext, R.layout.count_detail_bottom_view, null);
        // transactionListView is assigned only here; initWidget and showTransactions dereference
        // it.
        transactionListView = (ListView) view.findViewById(R.id.count_detail_lv);
        bottomLayout.addView(view);
    }

    @Override
    public void onCountManifestLoaded(CountManifest countManifest) {
        CountingTransaction[] transactions = countManifest.countingTransactions;
        showTransactions(transactions);

        // 获取盘点人
        int operatorID = countManifest.operatorID;
        // The operator id is an int and the warehouse id a long; both are passed to the presenters
        // as decimal strings.
        bookMemberPresenter.loadOneBookMember(String.valueOf(operatorID));

        // 获取仓库名称
        long warehouseID = countManifest.warehouseID;
        warehousePresenter.queryWarehouse(String.valueOf(warehouseID));
    }

    @Override
    public void onCountManifestsLoaded(List<CountManifest> countManifestList, List<CountManifest> unBatchyCountManifestList) {
        // do nothing
    }

    @Override
    public void onEmpty() {
        // do nothing
    }

    @Override
    public void showOperationResult(boolean result, String message) {
        // do nothing
    }

    @Override
    public void setLoading(Boolean loading){
        // do nothing
    }
}
