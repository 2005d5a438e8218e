package com.melvaren.app.ui.order;

import com.melvaren.app.R;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.melvaren.app.base.BaseActivity;

/**
 * 已退款的外卖订单
 */
public class OrderHasRefundActivity extends BaseActivity {

    /** 已退款订单的状态 */
    private static final int ORDER_TYPE_REFUNDED = 5;

    public static void start(Context context) {
        Intent intent = new Intent(context, OrderHasRefundActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_has_refund);
        findWidget();
        initWidget();
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.order_refund_container, OrderListFragment.newInstance(ORDER_TYPE_REFUNDED))
                    .commit();
        }
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        setTitle("已退款订单");
    }

    @Override
    protected String getPageId() {
        return "已退款订单";
    }
}
