/*
 * Shows a page with a single enable button that opens the shop-opening form and closes this page.
 * onCreate sets the layout first and then runs findWidget, initWidget and setListener in that
 * order, since the later steps use the views found earlier.
 */
package com.melvaren.app.ui.shop;

import com.melvaren.app.R;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.widget.ButtonTouchListener;

public class EnableSmallShopActivity extends BaseActivity {

    private TextView enableTv;

    /**
     * 开启页面
     *
     * @param context 上下文
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, EnableSmallShopActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void findWidget() {
        super.findWidget();
        enableTv = (TextView) findViewById(R.id.enable_small_shop_tv);
    }

    @Override
    protected String getPageId() {
        return "启用小卖铺";
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        mTitleTv.setText("小卖铺");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enable_shop);
        findWidget();
        initWidget();
        setListener();
    }

    @Override
    protected void setListener() {
        super.setListener();
        enableTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenSmallShopActivity.start(mContext);
                // Finishing here means Back from the form does not return to this page.
                finish();
            }
        });

        enableTv.setOnTouchListener(new ButtonTouchListener());
    }
}
