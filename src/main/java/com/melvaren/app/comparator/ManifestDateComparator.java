/*
 * Orders manifests by getDateInSecond with the latest date first, and no flag reverses it. compare
 * casts both arguments to Manifest and delegates to compareDate.
 */
package com.melvaren.app.comparator;

import com.melvaren.lib.modcore.model.Manifest;

import java.util.Comparator;

public class ManifestDateComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        Manifest left = (Manifest) o1;
        Manifest right = (Manifest) o2;

        return compareDate(left, right);
    }


    /**
     * 按单据日期降序排列
     *
     * @param left  左边制单
     * @param right 右边制单
     */
    public int compareDate(Manifest left, Manifest right) {
        int compare;
        long dateInSecondLeft = left.getDateInSecond();
        long dateInSecondRight = right.getDateInSecond();
        // Example: left 2000 and right 1000 give -1, which places left first.
        if (dateInSecondLeft > dateInSecondRight) {
            compare = -1;
        } else if (dateInSecondLeft == dateInSecondRight) {
            compare = 0;
        } else {
            compare = 1;
        }
        return compare;
    }

    /**
     * Equality is identity only, so two separate instances of this comparator are never equal.
     */
    @Override
    public boolean equals(Object o) {
        return this == o;
    }
}
