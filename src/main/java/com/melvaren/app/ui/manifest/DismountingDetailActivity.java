/*
 * Shows one dismounting manifest from the launching intent: header lines for id, date and optional
 * remark, then every transaction in one flat list without grouping by product. The operator,
 * warehouse and count lines come from a callback chain. initWidget requests the operator,
 * showMember adds it and requests the source warehouse, and showWarehouse adds the warehouse name
 * and the transaction count. The manifest field set in initWidget is shared by those later
 * callbacks.
 */
package com.melvaren.app.ui.manifest;

import com.melvaren.app.R;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.melvaren.app.ui.manifest.adapter.DismountingDetailAdapter;
import com.melvaren.app.util.DateUtils;
import com.melvaren.lib.modcore.model.BookMember;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.Warehouse;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DismountingDetailActivity extends BaseManifestDetailActivity
        implements WarehouseView, BookMemberListView {


    private Manifest manifest;
    /**
     * Set in addPresenter. initWidget calls bookMemberPresenter directly and showMember calls
     * warehousePresenter, so both must be assigned before initWidget runs.
     */
    private IWareHousePresenter warehousePresenter;
    private IBookMemberPresenter bookMemberPresenter;

    @Override
    protected String getPageId() {
        return "拆装单详情";
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        mTitleTv.setText("拆装单详情");

        // Must be present, because its id, time and transactions are read immediately below.
        manifest = getIntent().getParcelableExtra("manifest");
        String manifestId = manifest.getId();
        showManifestId(manifestId);
        // Unlike the assembling screen, this screen takes the date from the operate time, given in
        // seconds.
        showDate(manifest.getOperateTime());
        String remark = manifest.getManifestRemark();
        if (!TextUtils.isEmpty(remark)) {
            addInfoLine("备注: " + remark);
        }

        // 拆装人信息
        bookMemberPresenter.loadOneBookMember(String.valueOf(manifest.getOperatorId()));

        // 拆后数量标题
        View titleView = inflater.inflate(R.layout.base_detail_title_view, null);
        TextView titleTv = (TextView) titleView.findViewById(R.id.item_text_tv);
        titleTv.setText("拆后数量");
        bottomLayout.addView(titleView);
        // 分割线
        View lineView = View.inflate(mContext, R.layout.divider_horizontal_px, null);
        // A height of 1 pixel with full width gives a hairline between the title and the list.
        lineView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        bottomLayout.addView(lineView);
        // 拆装子单列表
        RecyclerView recyclerView = new RecyclerView(mContext);
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // 拆装子单Adapter
        Manifest.ManifestTransaction[] transactions = manifest.getManifestTransactions();
        // Arrays.asList wraps the array as a fixed-size list, so the adapter cannot add or remove
        // rows through it; a null array becomes an empty list.
        List<Manifest.ManifestTransaction> transactionList = Arrays.asList(transactions != null ? transactions : new Manifest.ManifestTransaction[0]);
        DismountingDetailAdapter adapter = new DismountingDetailAdapter(mContext, transactionList);
        recyclerView.setAdapter(adapter);
        bottomLayout.addView(recyclerView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Presenters are created before the base onCreate so that bookMemberPresenter is set when
        // initWidget calls it.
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
        // The displayed name falls back from nickname to phone to userId. A null member skips the
        // line, yet the warehouse query still runs.
        if (bookMember != null) {
            String nickname = bookMember.getNickname();
            String phone = bookMember.getPhone();
            String userId = bookMember.getUserId();
            String name = !TextUtils.isEmpty(nickname) ? nickname :
                    !TextUtils.isEmpty(phone) ? phone : userId;
            addInfoLine("拆装人: ".concat(name));
        }

        // Requested only after the operator answer, so the warehouse line always follows the
        // operator line.
        warehousePresenter.queryWarehouse(String.valueOf(manifest.sourceWarehouseID));
    }

    @Override
    public void showWarehouses(List<Warehouse> warehouses) {

    }

    @Override
    public void showWarehouse(Warehouse warehouse) {
        // An empty name adds no warehouse line; the count line below is independent of it.
        if (!TextUtils.isEmpty(warehouse.warehouseName)) {
            addInfoLine("仓库: " + warehouse.warehouseName);
        }

        Manifest.ManifestTransaction[] transactions = manifest.getManifestTransactions();
        if (transactions != null) {
            // The number is the count of transaction entries in the array, formatted with
            // Locale.CHINA.
            String countText = String.format(Locale.CHINA, "共拆装%d个商品", transactions.length);
            addInfoLine(countText);
        }
    }

    @Override
    public void setLoading(Boolean isLoading) {

    }

    @Override
    public void addPresenter(IPresenter presenter) {
        super.addPresenter(presenter);
        // Each presenter is stored by the interface it implements; a presenter matching both goes
        // only to the first branch.
        if (presenter instanceof IBookMemberPresenter) {
            this.bookMemberPresenter = (IBookMemberPresenter) presenter;
        } else if (presenter instanceof IWareHousePresenter) {
            this.warehousePresenter = (IWareHousePresenter) presenter;
        }
    }

    /**
     * Writes the manifest under the "manifest" key that initWidget reads.
     */
    public static void start(Context context, Manifest manifest) {
        Intent intent = new Intent(context, DismountingDetailActivity.class);
        intent.putExtra("manifest", manifest);
        context.startActivity(intent);
    }

    private void showManifestId(String manifestId) {
        addInfoLine("单号: " + manifestId);
    }

    private void showDate(long timestamp) {
        // The timestamp is in seconds. As a long parameter, the multiplication is done in long:
        // 1,600,000,000 becomes 1,600,000,000,000 ms.
        Date date = new Date(timestamp * 1000);
        String dateStr = DateUtils.formatDateTime(date);
        addInfoLine("日期: " + dateStr);
    }

}
