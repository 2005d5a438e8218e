package com.melvaren.lib.modcore;

import static org.junit.Assert.assertEquals;

import com.melvaren.lib.modcore.model.Manifest;

import org.junit.Test;

public class FinanceCalculateServiceTest extends BookFixture {

    @Test
    public void reportTotalsFollowTheManifests() {
        addCola();
        String cash = ms.getDefaultCashRMBAccountId();
        deal(Manifest.TYPE_PURCHASES, item(0), 10, 5, cash);
        deal(Manifest.TYPE_PURCHASES, item(1), 4, 7, cash);
        deal(Manifest.TYPE_SHIPMENT, item(0), 3, 8, cash);

        assertEquals(78, fs.getPurchaseReport(0, 0).getTotalAmount(), 1e-9);
        assertEquals(24, fs.getShipmentReport(0, 0).getTotalAmount(), 1e-9);
        assertEquals(9, fs.getProfitReport(0, 0).totalProfitValue, 1e-9);
        assertEquals(7 * 5 + 4 * 7, fs.getTotalInventoryAmount(-1), 1e-9);
        Double amount = new Double(0); // the native writes into these boxes: never use the shared cached ones
        Integer count = new Integer(0);
        assertEquals(0, fs.getTodayShipment(amount, count));
        assertEquals(24, amount, 1e-9);
        assertEquals(1, (int) count);
    }
}
