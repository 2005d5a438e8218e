package com.melvaren.app.ui.table;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.widget.ListView;

import com.melvaren.app.AppDriver;
import com.melvaren.app.LocalBook;
import com.melvaren.app.R;
import com.melvaren.app.SignedInShop;
import com.melvaren.app.application.AppPreferences;
import com.melvaren.app.connection.PrintTicketJobTest.LoopbackPrinter;
import com.melvaren.app.connection.PrinterConnection;
import com.melvaren.app.printer.PrinterManager;
import com.melvaren.app.ui.shop.SmallShopQrActivity;
import com.melvaren.lib.modcore.model.DiningTable;
import com.melvaren.lib.modcore.model.TableRegion;
import com.melvaren.lib.modservice.parser.ContentValuesConverter;
import com.melvaren.lib.modservice.parser.CursorParser;
import com.melvaren.lib.modservice.provider.ProviderContract.TableUris;
import com.melvaren.useragent.SyncUserAgent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A restaurant (not fast food) with tables 大厅A1 and 大厅B2 opens the small shop's QR page (single-machine
 * build): one QR code per table of the book (TableQueryPresenter), and 批量打印 sends each table's name and
 * ordering link to the LAN printer on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class TableQrJobTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private LoopbackPrinter printer;

    @After
    public void close() throws Exception {
        AppPreferences.setFastFoodMode(true);
        PrinterManager.getInstance().clearDevices();
        if (printer != null) printer.close();
        LocalBook.close();
    }

    @Test
    public void tableCodesPrintedOnTheLanPrinter() throws Exception {
        SyncUserAgent shop = SignedInShop.openWithPhone(app, "13700008888");
        Map<String, Object> merchant = new LinkedHashMap<>();
        merchant.put("name", "老王小馆");
        SignedInShop.server.getStore().books.get(shop.getCurrentBookId()).shop.put("merchant", merchant);
        AppPreferences.setFastFoodMode(false);
        ContentResolver resolver = app.getContentResolver();
        String p = app.getPackageName();
        TableRegion region = new TableRegion();
        region.regionName = "大厅";
        resolver.insert(TableUris.getRegionsUri(p), ContentValuesConverter.tableRegionToValues(region));
        long regionId = CursorParser.getTableRegions(resolver.query(TableUris.getRegionsUri(p), null, null, null, null)).get(0).regionID;
        for (String name : new String[]{"A1", "B2"}) {
            DiningTable table = new DiningTable();
            table.tableName = name;
            table.regionID = regionId;
            resolver.insert(TableUris.getTablesUri(p), ContentValuesConverter.diningTableToValues(table));
        }
        List<DiningTable> tables = CursorParser.getDiningTables(resolver.query(TableUris.getTablesUri(p), null, null, null, null));

        // the LAN printer, connected as a saved one is (PrintTicketJobTest)
        printer = new LoopbackPrinter();
        String mac = printer.host + ":" + printer.data.getLocalPort();
        PrinterConnection.createWifi(app, mac, "前台打印机", printer.host, printer.data.getLocalPort()).connectPrinter();
        LocalBook.waitFor("the printer", () -> PrinterManager.getInstance().findDeviceByAddress(app, mac) != null);

        SmallShopQrActivity qr = Robolectric.buildActivity(SmallShopQrActivity.class, new Intent(app, SmallShopQrActivity.class)).setup().get();
        final ListView codes = qr.findViewById(R.id.small_shop_qr_code_lv);
        AppDriver.waitFor("the table codes", () -> codes.getAdapter() != null);
        assertEquals(2, codes.getAdapter().getCount());

        shadowOf(qr).clickMenuItem(R.id.menu_batch_print);
        for (final DiningTable table : tables) {
            final String needle = "&tid=" + table.tableID + "&tn=";
            LocalBook.waitFor("table " + table.tableName + " printed", () -> printed().contains(needle));
            assertTrue(printed(), printed().contains("大厅" + table.tableName));
        }
    }

    private String printed() {
        return new String(printer.bytes(), Charset.forName("GBK"));
    }
}
