/*
 * Pages a fixed set of warehouse product fragments, with each page matched to a warehouse by
 * index. Both lists are copied at construction, so later changes to the caller's lists do not
 * affect the pager.
 */
package com.melvaren.app.ui.product.adapter;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.melvaren.app.ui.product.WarehouseProductFragment;
import com.melvaren.lib.modcore.model.Warehouse;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:仓库切换适配器
 */
public class WarehousePagerAdapter extends FragmentPagerAdapter {

    private List<Warehouse> warehouses = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();

    public WarehousePagerAdapter(FragmentManager fm, @NonNull List<WarehouseProductFragment> fragmentList, List<Warehouse> warehouses) {
        super(fm);

        this.fragments.addAll(fragmentList);
        this.warehouses.addAll(warehouses);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A page beyond the end of the warehouse list gets a fixed fallback title instead of a
        // warehouse name.
        return position >= warehouses.size() ? "未知仓库" : warehouses.get(position).warehouseName;
    }
}
