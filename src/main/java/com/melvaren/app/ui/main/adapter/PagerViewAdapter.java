/*
 * Serves a fixed list of prebuilt views to a ViewPager. Each page's key object is the view itself:
 * it is added to the container on instantiate and removed on destroy, so isViewFromObject is an
 * identity check.
 */
package com.melvaren.app.ui.main.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 简简单单的带内容的PagerAdapter,
 */

public class PagerViewAdapter extends PagerAdapter {

    /**
     * The list is stored as given, not copied.
     */
    private List<View> views;

    public PagerViewAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages, so the other methods are not called to index it.
        return views == null ? 0 : views.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
