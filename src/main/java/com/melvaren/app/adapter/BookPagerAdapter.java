/*
 * Serves a fixed array of BaseFragment pages to a ViewPager. Item ids come from each page's id and
 * titles come from its suffix. When a fragment is attached, the instance the FragmentManager
 * actually returns is written back into the array.
 */
package com.melvaren.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.melvaren.app.base.BaseFragment;

public class BookPagerAdapter extends FragmentPagerAdapter {

    /**
     * Holds the caller's array as passed in. Its length is the page count, and instantiateItem
     * replaces its slots in place.
     */
    private BaseFragment[] fragments;


    public BookPagerAdapter(FragmentManager fm, BaseFragment[] fragmentStore) {
        super(fm);
        fragments = fragmentStore;
    }

    public BaseFragment getFragment(int position) {
        return fragments[position];
    }

    @Override
    public int getCount() {
        return fragments.length;
    }

    @Override
    public Fragment getItem(int position) {
        return getFragment(position);
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the page id's hashCode rather than the position, so the tag
        // FragmentPagerAdapter derives from it follows the page, not its slot.
        return getFragment(position).getPageId().hashCode();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return fragments[position].getPageSuffix();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object object = super.instantiateItem(container, position);
        if (object instanceof BaseFragment) {
            // super may return a fragment already attached under this item's tag, for example
            // after recreation. Storing it keeps getFragment pointing at the live instance rather
            // than the one first passed in.
            fragments[position] = (BaseFragment) object;
        }
        return object;
    }
}
