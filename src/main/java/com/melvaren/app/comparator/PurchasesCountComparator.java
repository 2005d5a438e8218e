/*
 * Orders inventory detail wrappers by the current total purchases count of their raw detail,
 * ascending or descending according to the constructor flag. compare casts both arguments and
 * delegates to comparePurchasesCount, which reads each count through getRawDetail.
 */
package com.melvaren.app.comparator;

import com.melvaren.app.bean.PinYinInventoryDetail;

import java.util.Comparator;

public class PurchasesCountComparator implements Comparator {

    private boolean ascending;

    public PurchasesCountComparator(boolean ascending) {
        this.ascending = ascending;
    }

    @Override
    public int compare(Object o1, Object o2) {
        PinYinInventoryDetail inventoryDetail1 = (PinYinInventoryDetail) o1;
        PinYinInventoryDetail inventoryDetail2= (PinYinInventoryDetail) o2;

        return comparePurchasesCount(inventoryDetail1,inventoryDetail2);
    }

    /**
     * 按进货量排序
     * ascending 为true,则按从小到大进行排序，否则按从大到小来排序
     */
    public int comparePurchasesCount(PinYinInventoryDetail inventoryDetail1,PinYinInventoryDetail inventoryDetail2) {
        // Example: counts 3.0 and 5.0 give a negative order, which stays negative when ascending
        // and becomes positive when descending.
        int order = Double.compare(inventoryDetail1.getRawDetail().getCurrentTotalPurchasesCount(),
                inventoryDetail2.getRawDetail().getCurrentTotalPurchasesCount());
        return ascending ? order : -order;
    }
}
