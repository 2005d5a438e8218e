/*
 * Builds up to four splash page fragments once, from drawable and string resources, and serves
 * them to a pager through FragmentPagerAdapter. The constructor stores the context and requested
 * count before calling initPages, because the page builders read both. The size of the built list,
 * not the requested count, decides how many pages the pager shows.
 */
package com.melvaren.app.ui.loginsplash.pager;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.melvaren.app.res.common.R;
import com.melvaren.app.ui.loginsplash.SplashPageFragment;

import java.util.ArrayList;
import java.util.List;

public class SplashPagerAdapter extends FragmentPagerAdapter {

    /**
     * Filled once in the constructor; list order is the pager position.
     */
    private List<SplashPageFragment> splashPages = new ArrayList<>();

    private Context context;
    private int pageCount;

    public SplashPagerAdapter(FragmentManager fm, Context context, int pageCount) {
        super(fm);
        this.context = context;
        this.pageCount = pageCount;
        initPages();
    }

    /**
     * The first page is added whatever pageCount is, so 0 or 1 both give one page. Each later page
     * needs pageCount to be at least its number, and values above 4 still give four pages. For
     * example, pageCount 3 adds pages 1 to 3 and getCount returns 3.
     */
    private void initPages() {
        SplashPageFragment splashPageFragment = SplashPageFragment.newInstance(R.drawable.login_pic1,
                context.getString(R.string.splash1_desc_title1),
                context.getString(R.string.splash1_desc_title2),
                context.getString(R.string.splash1_desc_title3));
        splashPages.add(splashPageFragment);
        if (pageCount >= 2) {
            SplashPageFragment spf2 = SplashPageFragment.newInstance(R.drawable.login_pic2,
                    context.getString(R.string.splash2_desc_title1),
                    context.getString(R.string.splash2_desc_title2),
                    context.getString(R.string.splash2_desc_title3));
            splashPages.add(spf2);
        }

        if (pageCount >= 3) {
            SplashPageFragment spf3 = SplashPageFragment.newInstance(R.drawable.login_pic3,
                    context.getString(R.string.splash3_desc_title1),
                    context.getString(R.string.splash3_desc_title2),
                    context.getString(R.string.splash3_desc_title3));
            splashPages.add(spf3);
        }

        if (pageCount >= 4) {
            SplashPageFragment spf4 = SplashPageFragment.newInstance(R.drawable.login_pic4,
                    context.getString(R.string.splash4_desc_title1),
                    context.getString(R.string.splash4_desc_title2),
                    context.getString(R.string.splash4_desc_title3));
            splashPages.add(spf4);
        }

    }

    @Override
    public Fragment getItem(int position) {
        // A position at or beyond the list size returns null instead of throwing. The pager stays
        // within getCount, which is the same size.
        return position < splashPages.size() ? splashPages.get(position) : null;
    }

    @Override
    public int getCount() {
        return splashPages.size();
    }
}
