package com.melvaren.app.ui.product.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.melvaren.app.ui.product.InventoryDetailFragment;

import java.util.List;

/**
 * 商品详情中按仓库分页的库存, 页标题为仓库名
 */
public class InventoryPagerAdapter extends FragmentPagerAdapter {

    private List<InventoryDetailFragment> fragments;
    private List<String> titles;

    public InventoryPagerAdapter(FragmentManager fm, List<InventoryDetailFragment> fragments, List<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
