/*
 * Serves three ReportGridFragment pages for an analysis screen. Each page gets a copy of the
 * shared arguments Bundle plus a grid_type chosen from its position and the bundle's
 * analysis_type.
 */
package com.melvaren.app.ui.analysis.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.melvaren.app.ui.analysis.fragment.ReportGridFragment;

public class ReportPagerAdapter extends FragmentPagerAdapter{

    private Bundle arguments;

    public ReportPagerAdapter(FragmentManager fm, Bundle arguments) {
        super(fm);
        this.arguments = arguments;
    }

    @Override
    public Fragment getItem(int position) {
        // A missing analysis_type reads as 0 and so takes the default branches, giving grid types
        // 1, 2 and 3.
        int analysisType = this.arguments.getInt("analysis_type");

        Fragment fragment = null;

        // Analysis type 4 gives pages grid types 4, 5 and 6; type 5 gives 4, 7 and 8; every other
        // type gives 1, 2 and 3. A position outside 0 to 2 returns null, and the fixed count of 3
        // keeps such positions from being requested.
        switch (position) {
            case 0:
                fragment = new ReportGridFragment();
                if (analysisType == 4 || analysisType == 5) {
                    fragment.setArguments(withGridType(this.arguments, 4));
                } else {
                    fragment.setArguments(withGridType(this.arguments, 1));
                }
                break;

            case 1:
                fragment = new ReportGridFragment();
                if (analysisType == 4) {
                    fragment.setArguments(withGridType(this.arguments, 5));
                } else if (analysisType == 5) {
                    fragment.setArguments(withGridType(this.arguments, 7));
                } else {
                    fragment.setArguments(withGridType(this.arguments, 2));
                }
                break;

            case 2:
                fragment = new ReportGridFragment();
                if (analysisType == 4) {
                    fragment.setArguments(withGridType(this.arguments, 6));
                } else if (analysisType == 5) {
                    fragment.setArguments(withGridType(this.arguments, 8));
                } else {
                    fragment.setArguments(withGridType(this.arguments, 3));
                }
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return 3;
    }

    /**
     * There is no super call, so the base adapter's detaching of the fragment does not run.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Pages are kept alive; nothing is removed here.
    }

    /**
     * new Bundle(arguments) copies the mappings, so putting grid_type changes only this page's
     * bundle and leaves the shared one untouched.
     */
    private Bundle withGridType(Bundle arguments, int gridType) {
        Bundle newArguments = new Bundle(arguments);
        newArguments.putInt("grid_type", gridType);
        return newArguments;
    }
}
