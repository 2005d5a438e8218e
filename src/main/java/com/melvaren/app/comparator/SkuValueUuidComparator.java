/*
 * Orders SKU values in ascending natural compareTo order of what getSkuValueUUID returns. compare
 * casts both arguments and delegates to compareSkuUuid.
 */
package com.melvaren.app.comparator;

import com.melvaren.lib.modcore.model.SKUValue;

import java.util.Comparator;

public class SkuValueUuidComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        SKUValue skuValue1 = (SKUValue) o1;
        SKUValue skuValue2 = (SKUValue) o2;

        return compareSkuUuid(skuValue1, skuValue2);
    }


    /**
     * 按SKUValue的uuid进行排序
     *
     * @param left  左边的SKUValue
     * @param right 右边的SKUValue
     */
    public int compareSkuUuid(SKUValue left, SKUValue right) {
        // The left value is dereferenced, so it must be non-null.
        return left.getSkuValueUUID().compareTo(right.getSkuValueUUID());
    }
}
