/*
 * Returns a new list holding every manifest from the input except those of type 2 or 3, and leaves
 * the caller's list unchanged.
 */
package com.melvaren.app.ui.manifest;

import com.melvaren.app.base.BaseFragment;
import com.melvaren.lib.modcore.model.Manifest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * @desc 单据过滤基类, 用于过滤掉类型为2和3的单据
 */
public abstract class ManifestFilterBase extends BaseFragment {

    protected List<Manifest> filterManifests(List<Manifest> list) {
        // A null list gives null, not an empty list. Matching entries are dropped through the
        // iterator while walking the copy.
        if (list != null) {
            List<Manifest> filterList = new ArrayList<>();
            filterList.addAll(list);

            Iterator<Manifest> manifestIterator = filterList.iterator();
            while (manifestIterator.hasNext()) {
                Manifest manifest = manifestIterator.next();
                int manifestType = manifest.getType();
                if (manifestType == 2 || manifestType == 3) {
                    manifestIterator.remove();
                }
            }

            return filterList;
        }

        return null;
    }

}
