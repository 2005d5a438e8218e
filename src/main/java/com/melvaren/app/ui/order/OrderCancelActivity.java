package com.melvaren.app.ui.order;

import com.melvaren.app.R;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.ui.order.adapter.ReasonAdapter;
import com.melvaren.useragent.bean.takeout.OrderManifest;

import java.util.Arrays;

/**
 * 选择取消订单的理由, 返回 refundReason 和原订单 key.manifest
 */
public class OrderCancelActivity extends BaseActivity implements View.OnClickListener {

    private static final String[] REASONS = {"商品已售完", "店铺太忙", "地址超出配送范围", "用户信息不符", "联系不上用户", "用户要求取消"};

    private ReasonAdapter adapter;
    private OrderManifest orderManifest;

    public static void startForResult(Fragment fragment, OrderManifest orderManifest, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), OrderCancelActivity.class);
        intent.putExtra("key.manifest", orderManifest);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        orderManifest = getIntent().getParcelableExtra("key.manifest");
        setContentView(R.layout.activity_order_reason);
        findWidget();
        initWidget();
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        setTitle("取消订单");
        RecyclerView reasonRv = (RecyclerView) findViewById(R.id.order_reason_rv);
        reasonRv.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        adapter = new ReasonAdapter(mContext, Arrays.asList(REASONS));
        reasonRv.setAdapter(adapter);
        findViewById(R.id.order_reason_confirm_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent data = new Intent();
        data.putExtra("refundReason", adapter.getSelectedReason());
        data.putExtra("key.manifest", orderManifest);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected String getPageId() {
        return "取消订单";
    }
}
