/*
 * Shows one product-picking page per category key in the grouped map. Each page's fragment is
 * built the first time it is requested and then cached in an array with one slot per key. Pages
 * run in the reverse of the map's key-set order. Transactions stored through setTransactions reach
 * only fragments built after the call. refreshFragments, setProducts and applyTransactions reach
 * only fragments already cached, so a page built later misses those pushes.
 */
package com.melvaren.app.ui.product.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.melvaren.app.bean.ChooseProductItem;
import com.melvaren.app.ui.product.ChooseProductActivity;
import com.melvaren.app.ui.product.ChooseProductFragment;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.Product;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 用于选取商品类页面的Adapter。
 */

public class ChooseProductPagerAdapter extends FragmentPagerAdapter {

    /**
     * Category key mapped to the items for that category's page; a page reads its entry only when
     * its fragment is first built.
     */
    private Map<String, ArrayList<ChooseProductItem>> groupedItems;
    private List<String> categoryKeys;

    private int mode = 0;

    /**
     * Passed unchanged, along with mode, into every fragment this adapter builds.
     */
    private int displayMode;

    /** 用于缓存加载过的Fragment */
    private ChooseProductFragment[] fragments;
    /**
     * Stays null until setTransactions is called; while null, newly built fragments get no
     * transactions.
     */
    private List<Manifest.ManifestTransaction> transactions;
    private ChooseProductActivity.SkuLoadCallback listener;

    public ChooseProductPagerAdapter(FragmentManager fm, Map<String, ArrayList<ChooseProductItem>> groupedItems, int mode, ChooseProductActivity.SkuLoadCallback listener, int displayMode) {
        super(fm);
        this.groupedItems = groupedItems;
        this.mode = mode;
        this.displayMode = displayMode;
        categoryKeys = new ArrayList<>(this.groupedItems.keySet());
        // Reversed so the pages run opposite to the map's iteration order; e.g. keys A, B, C
        // become pages C, B, A.
        Collections.reverse(categoryKeys);
        // One cache slot per page, fixed here; getCount uses the same fixed key list, so changing
        // the map later does not change the page count.
        fragments = new ChooseProductFragment[categoryKeys.size()];
        this.listener = listener;
    }

    /**
     * 根据page的位置获取对应的Fragment。
     *
     * @param position page位置
     * @return 返回与Position对应的Fragment。
     */
    public ChooseProductFragment getFragment(int position) {

        // Built once per position; later calls for the same position return the same fragment.
        if (fragments[position] == null) {
            String categoryKey = categoryKeys.get(position);
            fragments[position] = ChooseProductFragment.newInstance(groupedItems.get(categoryKey), mode, displayMode);
            if (transactions != null) {
                fragments[position].setTransactions(transactions);
            }
            fragments[position].setProductListener(listener);
        }

        return fragments[position];
    }

    public void refreshFragments() {
        for (ChooseProductFragment fragment : fragments) {
            if (fragment != null) {
                fragment.collapseItems();
            }
        }
    }

    public void setTransactions(List<Manifest.ManifestTransaction> transactions) {
        this.transactions = transactions;
    }

    public void setProducts(Map<String, Product> products) {
        for (ChooseProductFragment fragment : fragments) {
            if (fragment != null) {
                fragment.setProductMap(products);
            }
        }
    }

    /**
     * Pushes the list to fragments already built but does not store it, so fragments built later
     * get whatever setTransactions last stored instead.
     */
    public void applyTransactions(List<Manifest.ManifestTransaction> transactions) {
        for (ChooseProductFragment fragment : fragments) {
            if (fragment != null) {
                fragment.updateTransactions(transactions);
            }
        }
    }

    @Override
    public int getCount() {
        return categoryKeys.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Goes through the cache, so the pager and direct getFragment callers share one fragment
        // per page.
        return getFragment(position);
    }

}
