package com.melvaren.app.ui.order;

import com.melvaren.app.R;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.melvaren.app.base.BaseActivity;

import java.util.List;
import java.util.Set;

/**
 * 外卖订单: 待确认, 待配送, 配送中, 已完成, 已取消 五个列表.
 * 推送的订单变化(action.takeoutOrderUpdate, extra.updatePages)刷新对应列表.
 */
public class OrderListActivity extends BaseActivity implements OrderListFragment.OnCountChangedListener {

    private static final String[] TITLES = {"待确认", "待配送", "配送中", "已完成", "已取消"};

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private OrderListFragment[] fragments = new OrderListFragment[TITLES.length];

    public static void start(Context context) {
        Intent intent = new Intent(context, OrderListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        findWidget();
        initWidget();
    }

    @Override
    protected void findWidget() {
        super.findWidget();
        tabLayout = (TabLayout) findViewById(R.id.order_tab_layout);
        viewPager = (ViewPager) findViewById(R.id.order_vp);
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        setTitle("外卖订单");
        for (int i = 0; i < TITLES.length; i++) {
            fragments[i] = OrderListFragment.newInstance(i);
            fragments[i].setOnCountChangedListener(this);
        }
        viewPager.setOffscreenPageLimit(TITLES.length);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                OrderListFragment fragment = (OrderListFragment) super.instantiateItem(container, position);
                fragment.setOnCountChangedListener(OrderListActivity.this);
                fragments[position] = fragment;
                return fragment;
            }

            @Override
            public int getCount() {
                return fragments.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onCountChanged(int orderType, int count) {
        // 只有前三个待处理列表显示数量
        if (orderType >= 0 && orderType < 3) {
            TabLayout.Tab tab = tabLayout.getTabAt(orderType);
            if (tab != null) {
                tab.setText(count > 0 ? TITLES[orderType] + "(" + count + ")" : TITLES[orderType]);
            }
        }
    }

    @Override
    protected Set<String> registerLocalReceivers() {
        Set<String> actions = super.registerLocalReceivers();
        actions.add("action.takeoutOrderUpdate");
        return actions;
    }

    @Override
    protected void onLocalReceive(Intent intent) {
        super.onLocalReceive(intent);
        if ("action.takeoutOrderUpdate".equals(intent.getAction())) {
            List<Integer> pages = intent.getIntegerArrayListExtra("extra.updatePages");
            if (pages == null) {
                return;
            }
            for (int page : pages) {
                if (page >= 0 && page < fragments.length && fragments[page].isAdded()) {
                    fragments[page].onRefresh();
                }
            }
        }
    }

    @Override
    protected String getPageId() {
        return "外卖订单";
    }
}
