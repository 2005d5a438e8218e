/*
 * Sets up the log screen: a scrollable tab strip bound to a view pager whose adapter is built from
 * empty fragment and title arrays, so it starts with no tabs. onCreate inflates the layout, looks
 * up the widgets and then configures them in initWidget.
 */
package com.melvaren.app.ui.product;

import com.melvaren.app.R;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.ui.product.adapter.FragmentTabsAdapter;

/**
 * 用途：日志界面
 * 类型：Activity类
 */
public class ProductLogActivity extends BaseActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    protected String getPageId() {
        // No page id is returned for this screen.
        return null;
    }

    @Override
    protected void findWidget() {
        super.findWidget();

        tabLayout = (TabLayout) findViewById(R.id.type_product_log_tl);
        viewPager = (ViewPager) findViewById(R.id.data_product_log_vp);
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        mTitleTv.setText("日志");
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setTabTextColors(ContextCompat.getColor(this, R.color.font_main),
                ContextCompat.getColor(this, R.color.primary));
        FragmentManager fm = getSupportFragmentManager();
        // Zero-length arrays give the adapter no pages and the tab strip no tabs.
        FragmentTabsAdapter tabsAdapter = new FragmentTabsAdapter(fm, new Fragment[0], new String[0]);
        viewPager.setAdapter(tabsAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_log);

        // findWidget must run before initWidget, which uses the fields it sets.
        findWidget();
        initWidget();
        setListener();
    }

    @Override
    protected void setListener() {
        super.setListener();
    }

}
