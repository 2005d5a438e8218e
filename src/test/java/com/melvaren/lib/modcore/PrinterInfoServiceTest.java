package com.melvaren.lib.modcore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.melvaren.lib.modcore.model.PrinterInfo;

import org.junit.Test;

public class PrinterInfoServiceTest extends BookFixture {

    @Test
    public void printerKeepsItsTemplatesAndCategories() {
        PrinterInfoService ps = sm.getPrinterInfoService();
        PrinterInfo p = new PrinterInfo();
        p.mac = "AA:BB";
        p.name = "后厨";
        p.templates = new int[]{1, 3};
        p.categoryUUIDs = new String[]{"c1", "c2"};
        assertEquals(0, ps.savePrinter(p));

        PrinterInfo read = ps.queryPrinterInfos()[0];
        assertArrayEquals(new int[]{1, 3}, read.templates);
        assertArrayEquals(new String[]{"c1", "c2"}, read.categoryUUIDs);
        assertNotEquals(0, ps.removePrinter("zz"));
        assertEquals(0, ps.removePrinter("AA:BB"));
        assertEquals(0, ps.getPrinters().length);
    }
}
