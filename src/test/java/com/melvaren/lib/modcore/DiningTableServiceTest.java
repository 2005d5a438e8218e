package com.melvaren.lib.modcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.melvaren.lib.modcore.model.DiningTable;
import com.melvaren.lib.modcore.model.TableRegion;
import com.melvaren.lib.modcore.model.TableType;
import com.melvaren.lib.modcore.model.TableUsage;

import org.junit.Test;

public class DiningTableServiceTest extends BookFixture {

    @Test
    public void tablesWithRegionAndTypeAreOpenedSwitchedAndFreed() {
        DiningTableService ts = sm.getDiningTableService();
        TableUsageService us = sm.getTableUsageService();
        TableRegion hall = new TableRegion();
        hall.regionName = "大厅";
        TableType four = new TableType();
        four.deskType = "四人桌";
        assertEquals(0, ts.addTableRegion(hall));
        assertEquals(0, ts.addTableType(four));
        DiningTable a = table("1号桌", hall, four), b = table("2号桌", hall, four);
        assertEquals(0, ts.addDiningTable(a));
        assertEquals(0, ts.addDiningTable(b));
        a.tableName = "A1";
        assertEquals(0, ts.updateDiningTable(a));
        DiningTable read = ts.getDiningTable(a.tableID);
        assertEquals("A1", read.tableName);
        assertEquals("大厅", read.regionName);
        assertEquals("四人桌", read.typeName);
        assertEquals(2, ts.getAllDiningTables().length);

        TableUsage use = new TableUsage();
        use.tableID = a.tableID;
        use.orderID = "o1";
        assertEquals(0, us.addTableUsage(use));
        assertNotEquals(0, us.addTableUsage(use));
        assertNotEquals(0, ts.deleteDiningTable(a.tableID));
        assertNotEquals(0, ts.deleteTableRegion(hall.regionID));
        assertEquals(0, us.switchTable(a.tableID, b.tableID));
        assertEquals("2号桌", us.getTableUsages("o1")[0].tableName);
        assertEquals("大厅", us.getAllTableUsages()[0].regionName);

        assertEquals(0, us.removeTableUsage(b.tableID));
        assertNotEquals(0, us.removeTableUsage(b.tableID));
        assertEquals(0, us.getAllTableUsages().length);
        assertEquals(0, ts.deleteDiningTable(a.tableID));
        assertEquals(0, ts.deleteDiningTable(b.tableID));
        assertEquals(0, ts.deleteTableType(four.typeID));
        assertEquals(0, ts.getAllTableTypes().length);
        assertNotEquals(0, ts.updateDiningTable(a));
    }

    private static DiningTable table(String name, TableRegion region, TableType type) {
        DiningTable t = new DiningTable();
        t.tableName = name;
        t.regionID = region.regionID;
        t.typeID = type.typeID;
        return t;
    }
}
