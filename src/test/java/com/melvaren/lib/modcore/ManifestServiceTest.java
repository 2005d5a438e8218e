package com.melvaren.lib.modcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.melvaren.lib.modcore.model.BookInfo;
import com.melvaren.lib.modcore.model.CountManifest;
import com.melvaren.lib.modcore.model.CounterPartyARAP;
import com.melvaren.lib.modcore.model.CounterPartyARAPReport;
import com.melvaren.lib.modcore.model.CountingTransaction;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.ManifestARAP;
import com.melvaren.lib.modcore.model.ProductItem;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;

public class ManifestServiceTest extends BookFixture {
    String cash;

    @Before
    public void stock() {
        addCola();
        cash = ms.getDefaultCashRMBAccountId();
        deal(Manifest.TYPE_PURCHASES, item(0), 10, 5, cash);
    }

    @Test
    public void purchaseThenSaleMovesStockAndCash() {
        assertEquals(10, stock(item(0)), 1e-9);
        assertEquals(-50, balance(cash), 1e-9);
        deal(Manifest.TYPE_SHIPMENT, item(0), 3, 8, cash);
        assertEquals(7, stock(item(0)), 1e-9);
        assertEquals(0, stock(item(1)), 1e-9);
        assertEquals(-26, balance(cash), 1e-9);
    }

    @Test
    public void returnUndoesTheSaleOnceOnly() {
        String sale = deal(Manifest.TYPE_SHIPMENT, item(0), 3, 8, cash);
        assertEquals(0, ms.returnManifestWithId(Manifest.TYPE_SHIPMENT, sale, ms.generateReturnManifestId()));
        assertEquals(10, stock(item(0)), 1e-9);
        assertEquals(-50, balance(cash), 1e-9);
        assertEquals(1, ms.findManifest(sale).returnManifests.length);
        assertNotEquals(0, ms.returnManifestWithId(Manifest.TYPE_SHIPMENT, sale, ms.generateReturnManifestId()));
        assertEquals(10, stock(item(0)), 1e-9);
    }

    @Test
    public void countSetsStockToWhatWasCountedAndIsReadBack() {
        String id = ms.generateManifestId(8);
        assertEquals(0, ms.saveCounting(id, System.currentTimeMillis() / 1000, 0, new CountingTransaction[]{counted(item(0), 10, 8)}, "盘点", 1));
        assertEquals(8, stock(item(0)), 1e-9);
        CountManifest read = ms.queryCountManifestInfo(id);
        assertEquals(1, read.countingTransactions.length);
        assertEquals(10, read.countingTransactions[0].productCountBefore, 1e-9);
        assertEquals(8, read.countingTransactions[0].productCountAfter, 1e-9);
    }

    @Test
    public void wasteLosesCountBeforeMinusCountAfter() {
        // as CountingKeyboard enters a loss of 3: after = before - 3
        assertEquals(0, ms.countWasteManifest(ms.generateManifestId(12), System.currentTimeMillis() / 1000, 0,
                new CountingTransaction[]{counted(item(0), 10, 7)}, "损耗", 1));
        assertEquals(7, stock(item(0)), 1e-9);
    }

    @Test
    public void creditSaleDebtIsSettledIntoCash() {
        String sale = deal(Manifest.TYPE_SHIPMENT, item(0), 2, 10, ms.getCreditSaleAccountId());
        CounterPartyARAPReport rep = new CounterPartyARAPReport();
        ArrayList<CounterPartyARAP> debtors = new ArrayList<>();
        assertEquals(0, ms.counterPartyARReport(rep, debtors));
        assertEquals(20, rep.totalARAmount, 1e-9);
        assertEquals(1, debtors.size());

        ManifestARAP pay = new ManifestARAP();
        pay.manifestID = sale;
        pay.manifestRealPayAmount = 20;
        assertEquals(0, ms.settleARAP(ms.getDefaultCustomId(), "现金", "1", new ManifestARAP[]{pay}));
        rep = new CounterPartyARAPReport();
        debtors.clear();
        ms.counterPartyARReport(rep, debtors);
        assertEquals(0, rep.totalARAmount, 1e-9);
        assertEquals(0, debtors.size());
        assertEquals(-30, balance(cash), 1e-9);
        assertNotEquals(0, ms.settleARAP(ms.getDefaultCustomId(), "现金", "1", new ManifestARAP[]{pay}));
    }

    @Test
    public void unknownIdsAndOverdrawnStockAreRefused() {
        assertNull(ms.findManifest("nope"));
        assertNotEquals(0, ms.returnManifestWithId(Manifest.TYPE_SHIPMENT, "nope", ms.generateReturnManifestId()));
        ManifestARAP pay = new ManifestARAP();
        pay.manifestID = "nope";
        pay.manifestRealPayAmount = 1;
        assertNotEquals(0, ms.settleARAP(ms.getDefaultCustomId(), "现金", "1", new ManifestARAP[]{pay}));
        assertNotEquals(0, sm.getContactsService().deleteContacts("nope"));

        BookInfo info = new BookInfo();
        info.bookName = "小店";
        info.enableNegativeInventory = false;
        assertEquals(0, sm.getBookInfoService().insertBookInfo(info));
        com.melvaren.lib.modcore.model.ManifestInfo big = new com.melvaren.lib.modcore.model.ManifestInfo();
        big.type = Manifest.TYPE_SHIPMENT;
        assertEquals(-15, ms.addManifest(big, new Manifest.ManifestTransaction[]{line(cola, item(0), 11, 8)}, 1, 0,
                ms.getDefaultCustomId(), cash, null));
        assertEquals(10, stock(item(0)), 1e-9);
    }

    private CountingTransaction counted(ProductItem it, double before, double after) {
        CountingTransaction t = new CountingTransaction();
        t.productUUID = cola.uuid;
        t.productSKUUUID = it.goodsSkuUUID;
        t.unitUUID = it.unitUUID;
        t.productCountBefore = before;
        t.productCountAfter = after;
        return t;
    }
}
