package com.melvaren.app.ui.manifest.adapter;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.melvaren.lib.modcore.model.Manifest;

import java.util.List;

/**
 * 扫码开单的分组清单, 与GroupedManifestAdapter相同
 */
public class GroupedTransactionAdapter extends GroupedManifestAdapter {

    public GroupedTransactionAdapter(Context context, ArrayMap<String, List<Manifest.ManifestTransaction>> groups,
                                     SwipeMenuListView listView) {
        super(context, groups, listView);
    }
}
