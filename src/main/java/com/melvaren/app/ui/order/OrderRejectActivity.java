package com.melvaren.app.ui.order;

import com.melvaren.app.R;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.ui.order.adapter.RejectReasonAdapter;
import com.melvaren.lib.common.strings.ToastUtils;

/**
 * 选择拒绝退款的理由, 返回 reason
 */
public class OrderRejectActivity extends BaseActivity implements View.OnClickListener {

    private RejectReasonAdapter adapter;

    public static void startForResult(Fragment fragment, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), OrderRejectActivity.class);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_reason);
        findWidget();
        initWidget();
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        setTitle("拒绝退款");
        RecyclerView reasonRv = (RecyclerView) findViewById(R.id.order_reason_rv);
        reasonRv.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        adapter = new RejectReasonAdapter();
        reasonRv.setAdapter(adapter);
        findViewById(R.id.order_reason_confirm_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String reason = adapter.getSelectedReason();
        if (TextUtils.isEmpty(reason)) {
            ToastUtils.show(mContext, "请选择或填写拒绝理由");
            return;
        }
        Intent data = new Intent();
        data.putExtra("reason", reason);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected String getPageId() {
        return "拒绝退款";
    }
}
