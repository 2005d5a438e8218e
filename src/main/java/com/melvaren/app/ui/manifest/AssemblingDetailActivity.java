/*
 * Shows the details of one assembling manifest passed in the launching intent: header lines for
 * id, date and optional remark, then its transactions grouped by product in a list. The remaining
 * header lines arrive through a callback chain. initWidget asks the member presenter for the
 * operator, showMember adds the operator line and then asks the warehouse presenter for the source
 * warehouse, and showWarehouse adds the warehouse and transaction count lines. The manifest field
 * set in initWidget is read by both later callbacks, and the chain keeps the header lines in that
 * order.
 */
package com.melvaren.app.ui.manifest;

import com.melvaren.app.R;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvaren.app.callback.BookMemberListView;
import com.melvaren.app.callback.WarehouseView;
import com.melvaren.app.presenter.IBookMemberPresenter;
import com.melvaren.app.presenter.IPresenter;
import com.melvaren.app.presenter.IWareHousePresenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.ui.manifest.adapter.AssemblingDetailAdapter;
import com.melvaren.app.util.DateUtils;
import com.melvaren.lib.modcore.model.BookMember;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.Warehouse;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AssemblingDetailActivity extends BaseManifestDetailActivity
        implements WarehouseView, BookMemberListView {

    /**
     * Both presenter fields are filled in addPresenter. initWidget calls bookMemberPresenter
     * directly and reaches warehousePresenter through showMember, so both must be set before
     * initWidget runs.
     */
    private IWareHousePresenter warehousePresenter;
    private IBookMemberPresenter bookMemberPresenter;
    private Manifest manifest;


    @Override
    protected String getPageId() {
        return "拼装单详情";
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        mTitleTv.setText("拼装单详情");

        // Read from the extra that start writes; it is dereferenced at once, so this screen
        // expects to be opened with a manifest.
        manifest = getIntent().getParcelableExtra("manifest");
        String manifestId = manifest.getId();
        addInfoLine("单号: " + manifestId);
        // 日期
        Date date = new Date(manifest.getDateInSecond() * 1000L);
        // The stored value is in seconds and is multiplied by 1000L into the milliseconds Date
        // expects, so 1,500,000,000 becomes 1,500,000,000,000; the long literal keeps the product
        // in long arithmetic.
        String dateStr = DateUtils.formatDateTime(date);
        addInfoLine("日期: " + dateStr);
        // 备注
        String remark = manifest.getManifestRemark();
        // A null or empty remark adds no line, so two or three header lines exist before the
        // operator line arrives.
        if (!TextUtils.isEmpty(remark)) {
            addInfoLine("备注: " + remark);
        }

        // 拼装人信息
        bookMemberPresenter.loadOneBookMember(String.valueOf(manifest.getOperatorId()));

        // 拼后数量标题
        View titleView = inflater.inflate(R.layout.base_detail_title_view, null);
        TextView titleTv = (TextView) titleView.findViewById(R.id.item_text_tv);
        titleTv.setText("拼后数量");
        bottomLayout.addView(titleView);
        // 分割线
        View lineView = View.inflate(mContext, R.layout.divider_horizontal_px, null);
        // A height of 1 pixel with full width gives a hairline between the title and the list.
        lineView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        bottomLayout.addView(lineView);
        // 拼装子单列表
        RecyclerView recyclerView = new RecyclerView(mContext);
        // Wrap-content height sizes the list to its rows inside bottomLayout, and over-scroll
        // effects are turned off.
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // 拼装子单Adapter
        Manifest.ManifestTransaction[] transactions = manifest.getManifestTransactions();
        // Groups transactions by product UUID: for UUIDs A, B, A the map holds A → [first, third]
        // and B → [second]. A null array is treated as empty, so the adapter gets an empty map.
        ArrayMap<String, List<Manifest.ManifestTransaction>> arrayMap = new ArrayMap<>();
        for (Manifest.ManifestTransaction transaction : transactions != null ? transactions : new Manifest.ManifestTransaction[0]) {
            List<Manifest.ManifestTransaction> transactionList = arrayMap.get(transaction.getProductUUID());
            if (transactionList == null) {
                transactionList = new ArrayList<>();
            }
            transactionList.add(transaction);
            // This put matters only when the list was just created; for a key already present it
            // stores the same list again.
            arrayMap.put(transaction.getProductUUID(), transactionList);
        }
        AssemblingDetailAdapter adapter = new AssemblingDetailAdapter(mContext, arrayMap);
        recyclerView.setAdapter(adapter);
        bottomLayout.addView(recyclerView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Presenters are created ahead of the base onCreate so that bookMemberPresenter is
        // available when initWidget uses it.
        PresenterBinder.createPresenters(this, IBookMemberPresenter.class, IWareHousePresenter.class);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void showOperationResult(boolean isSuccess, String errorMessage) {

    }

    @Override
    public void showMembers(BookMember[] bookMembers) {

    }

    @Override
    public void showMember(BookMember bookMember) {
        // The name falls back from nickname to phone to userId, so with an empty nickname and a
        // set phone the phone is shown. A null member adds no line, but the warehouse query below
        // still runs.
        if (bookMember != null) {
            String nickname = bookMember.getNickname();
            String phone = bookMember.getPhone();
            String userId = bookMember.getUserId();
            String name = !TextUtils.isEmpty(nickname) ? nickname :
                    !TextUtils.isEmpty(phone) ? phone : userId;
            addInfoLine("拼装人: ".concat(name));
        }

        // Chained from here rather than from initWidget, so the warehouse and count lines come
        // after the operator line.
        warehousePresenter.queryWarehouse(String.valueOf(manifest.sourceWarehouseID));
    }

    @Override
    public void showWarehouses(List<Warehouse> warehouses) {

    }

    @Override
    public void showWarehouse(Warehouse warehouse) {
        // An empty warehouse name adds no line, but the count line is still added.
        if (!TextUtils.isEmpty(warehouse.warehouseName)) {
            addInfoLine("仓库: " + warehouse.warehouseName);
        }

        Manifest.ManifestTransaction[] transactions = manifest.getManifestTransactions();
        if (transactions != null) {
            // Counts transaction entries, not grouped products: three transactions on two UUIDs
            // give 3. Locale.CHINA fixes how the number is formatted.
            String countText = String.format(Locale.CHINA, "共组装%d个商品", transactions.length);
            addInfoLine(countText);
        }
    }

    @Override
    public void setLoading(Boolean isLoading) {

    }

    @Override
    public void addPresenter(IPresenter presenter) {
        super.addPresenter(presenter);
        // Routes each presenter to its field by interface. A presenter that implemented both would
        // be stored only as bookMemberPresenter, because the first branch wins.
        if (presenter instanceof IBookMemberPresenter){
            this.bookMemberPresenter = (IBookMemberPresenter) presenter;
        }else if (presenter instanceof IWareHousePresenter){
            this.warehousePresenter = (IWareHousePresenter) presenter;
        }
    }

    /**
     * Stores the manifest under the "manifest" key that initWidget reads back with
     * getParcelableExtra.
     */
    public static void start(Context context, Manifest manifest){
        Intent intent = new Intent(context, AssemblingDetailActivity.class);
        intent.putExtra("manifest", manifest);
        context.startActivity(intent);
    }

}
