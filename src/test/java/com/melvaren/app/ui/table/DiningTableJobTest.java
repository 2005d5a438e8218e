package com.melvaren.app.ui.table;

import android.app.Application;
import android.content.ContentResolver;
import android.net.Uri;

import com.melvaren.app.SignedInShop;
import com.melvaren.lib.modcore.model.DiningTable;
import com.melvaren.lib.modcore.model.TableRegion;
import com.melvaren.lib.modcore.model.TableType;
import com.melvaren.lib.modservice.parser.ContentValuesConverter;
import com.melvaren.lib.modservice.parser.CursorParser;
import com.melvaren.lib.modservice.provider.ProviderContract.TableUris;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * A table type, a region and a dining table written the way the table presenters write
 * them (the app's ContentResolver on TableUris), then listed through the loader URIs of
 * TableQueryPresenter, which DiningTableListActivity shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the job needs no presenter factory; SignedInShop does MMRApplication's ParserRegistry step
public class DiningTableJobTest {

    @After
    public void stopServer() {
        SignedInShop.server.stop();
    }

    @Test
    public void addTypeRegionAndTableThenSeeThemListed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SignedInShop.open(app);
        ContentResolver resolver = app.getContentResolver();
        String p = app.getPackageName();

        TableType type = new TableType();
        type.deskType = "四人桌";
        resolver.insert(TableUris.getTypesUri(p), ContentValuesConverter.tableTypeToValues(type));
        TableRegion region = new TableRegion();
        region.regionName = "大厅";
        resolver.insert(TableUris.getRegionsUri(p), ContentValuesConverter.tableRegionToValues(region));

        List<TableType> types = CursorParser.getTableTypes(resolver.query(TableUris.getTypesUri(p), null, null, null, null));
        List<TableRegion> regions = CursorParser.getTableRegions(resolver.query(TableUris.getRegionsUri(p), null, null, null, null));
        assertEquals("四人桌", types.get(types.size() - 1).deskType);
        assertEquals("大厅", regions.get(regions.size() - 1).regionName);

        DiningTable table = new DiningTable();
        table.tableName = "A1";
        table.typeID = types.get(types.size() - 1).typeID;
        table.regionID = regions.get(regions.size() - 1).regionID;
        resolver.insert(TableUris.getTablesUri(p), ContentValuesConverter.diningTableToValues(table));

        List<DiningTable> tables = CursorParser.getDiningTables(resolver.query(TableUris.getTablesUri(p), null, null, null, null));
        assertEquals(1, tables.size());
        assertEquals("A1", tables.get(0).tableName);
        assertEquals(table.regionID, tables.get(0).regionID);
        assertEquals(table.typeID, tables.get(0).typeID);

        // deleting the table (DiningTablePresenter.deleteDiningTable) empties the list
        Uri one = Uri.withAppendedPath(TableUris.getTableUri(p), String.valueOf(tables.get(0).tableID));
        assertEquals(1, resolver.delete(one, null, null));
        assertEquals(0, CursorParser.getDiningTables(resolver.query(TableUris.getTablesUri(p), null, null, null, null)).size());
    }
}
