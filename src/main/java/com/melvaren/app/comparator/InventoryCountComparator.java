/*
 * Orders inventory detail wrappers by the current total stock of their raw detail, smallest first
 * or largest first depending on the constructor flag. compare casts both arguments and delegates
 * to compareCurrentCount.
 */
package com.melvaren.app.comparator;

import com.melvaren.app.bean.PinYinInventoryDetail;

import java.util.Comparator;

public class InventoryCountComparator implements Comparator {

    private boolean ascending;

    public InventoryCountComparator(boolean ascending) {
        this.ascending = ascending;
    }

    @Override
    public int compare(Object o1, Object o2) {
        PinYinInventoryDetail inventoryDetail1 = (PinYinInventoryDetail) o1;
        PinYinInventoryDetail inventoryDetail2 = (PinYinInventoryDetail) o2;

        return compareCurrentCount(inventoryDetail1, inventoryDetail2);
    }

    /**
     * 按库存量排序
     * ascending 为true,则按从小到大进行排序，否则按从大到小来排序
     *
     * @param inventoryDetail1 库存1
     * @param inventoryDetail2 库存2
     */
    public int compareCurrentCount(PinYinInventoryDetail inventoryDetail1, PinYinInventoryDetail inventoryDetail2) {
        // Unlike subtraction, Double.compare cannot overflow and places NaN after every other
        // value. Negating its result reverses the order.
        int order = Double.compare(inventoryDetail1.getRawDetail().currentTotalCount,
                inventoryDetail2.getRawDetail().currentTotalCount);
        return ascending ? order : -order;
    }

}
