/*
 * Orders inventory detail wrappers by the current total shipment count of their raw detail, and
 * the constructor flag chooses smallest first or largest first. compare casts both arguments to
 * PinYinInventoryDetail and delegates to compareShipmentCount.
 */
package com.melvaren.app.comparator;

import com.melvaren.app.bean.PinYinInventoryDetail;

import java.util.Comparator;

public class ShipmentCountComparator implements Comparator {

    private boolean ascending;

    public ShipmentCountComparator(boolean ascending) {
        this.ascending = ascending;
    }

    @Override
    public int compare(Object o1, Object o2) {
        PinYinInventoryDetail inventoryDetail1 = (PinYinInventoryDetail) o1;
        PinYinInventoryDetail inventoryDetail2 = (PinYinInventoryDetail) o2;

        return compareShipmentCount(inventoryDetail1, inventoryDetail2);
    }

    /**
     * 按出货量排序
     * ascending 为true,则按从小到大进行排序，否则按从大到小来排序
     *
     * @param inventoryDetail1 库存1
     * @param inventoryDetail2 库存2
     */
    public int compareShipmentCount(PinYinInventoryDetail inventoryDetail1, PinYinInventoryDetail inventoryDetail2) {
        // Both counts are read through getRawDetail, so each wrapper needs a non-null raw detail.
        // With ascending false, 10.0 against 4.0 returns a negative value and the larger count
        // sorts first.
        int order = Double.compare(inventoryDetail1.getRawDetail().getCurrentTotalShipmentCount(),
                inventoryDetail2.getRawDetail().getCurrentTotalShipmentCount());
        return ascending ? order : -order;
    }

}
