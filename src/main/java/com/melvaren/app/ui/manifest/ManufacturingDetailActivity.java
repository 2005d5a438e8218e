/*
 * Shows one manufacturing manifest from the launching intent: id, date and operator in fixed text
 * views, its transactions in a ListView, and the remark as a list footer. onCreate rejects a
 * missing manifest or id before any view is touched. initWidget then fills the views and asks
 * detailPresenter for SKU details. showSaveSuccess rebinds the list to the manifest's transactions
 * when the presenter reports success.
 */
package com.melvaren.app.ui.manifest;

import com.melvaren.app.R;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.TextView;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.callback.BookDetailView;
import com.melvaren.app.presenter.IManifestDetailPresenter;
import com.melvaren.app.ui.manifest.adapter.ManufacturingAdapter;
import com.melvaren.app.util.DateUtils;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.lib.modcore.model.BookInfo;
import com.melvaren.lib.modcore.model.Manifest;

import java.util.Arrays;
import java.util.Date;

public class ManufacturingDetailActivity extends BaseActivity implements BookDetailView {

    protected IManifestDetailPresenter detailPresenter;
    private Manifest manifest;

    private ManufacturingAdapter adapter;

    private TextView idText;
    private TextView dateText;
    private TextView operatorText;
    private ListView transactionList;


    public static void start(Context context, Manifest manifest) {
        Intent intent = new Intent(context, ManufacturingDetailActivity.class);
        intent.putExtra("manifest", manifest);
        context.startActivity(intent);
    }

    @Override
    protected String getPageId() {
        return "ManufacturingDetailActivity";
    }

    @Override
    protected void findWidget() {
        super.findWidget();
        idText = (TextView) findViewById(R.id.manufacturing_id_tv);
        dateText = (TextView) findViewById(R.id.manufacturing_date_tv);
        operatorText = (TextView) findViewById(R.id.manufacturing_operator_tv);
        transactionList = (ListView) findViewById(R.id.manufacturing_transaction_lv);
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        mTitleTv.setText("生产单详情");

        idText.setText(String.format("单号: %s", manifest.getId()));
        // The operate time is in seconds and is multiplied by 1000L into milliseconds before
        // formatting.
        String date = DateUtils.formatDateTime(new Date(manifest.getOperateTime() * 1000L));
        dateText.setText(String.format("日期: %s", date));
        operatorText.setText(String.format("操作人: %s", manifest.getOperator()));

        // The adapter gets a fixed-size list view over the manifest's transaction array.
        adapter = new ManufacturingAdapter(mContext, Arrays.asList(manifest.manifestTransactions));
        transactionList.setAdapter(adapter);

        TextView remarkText = new TextView(mContext);
        // getDimension returns pixels as a float, and the cast truncates, so 24.5 becomes 24.
        int padding = (int) mContext.getResources().getDimension(R.dimen.padding_middle_large);
        remarkText.setPadding(padding, padding, padding, padding);
        remarkText.setText(String.format("备注: %s", manifest.getManifestRemark()));
        // The remark is a footer view, so it scrolls after the last transaction row instead of
        // sitting in a fixed header.
        transactionList.addFooterView(remarkText);

        // Requests SKU details for the same transactions the list shows; the result comes back
        // through showSaveSuccess or showSaveFailure.
        detailPresenter.loadDetailSku(Arrays.asList(manifest.getManifestTransactions()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manufacturing);

        manifest = getIntent().getParcelableExtra("manifest");
        // Both a missing manifest and an empty id end the screen; the return skips findWidget and
        // initWidget, which would otherwise read the manifest.
        if (manifest == null || TextUtils.isEmpty(manifest.getId())) {
            ToastUtils.showToast(mContext, "货单数据错误");
            finish();
            return;
        }

        findWidget();
        initWidget();
        setListener();
    }

    @Override
    public void refreshView() {

    }

    @Override
    public void showBookInfo(BookInfo bookInfo) {

    }

    @Override
    public void showManifest(Manifest manifest) {

    }

    @Override
    public void showSaveSuccess() {
        // Hands the adapter a fresh list view of the manifest's current transaction array before
        // redrawing every row.
        adapter.setTransactions(Arrays.asList(manifest.manifestTransactions));
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showSaveFailure() {

    }

}
