package com.melvaren.lib.webserver;

import android.app.Application;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Looper;

import com.melvaren.app.application.AppPreferences;
import com.melvaren.app.connection.PrintManager;
import com.melvaren.app.connection.PrintTicketJobTest;
import com.melvaren.app.printer.PrinterManager;

import com.melvaren.app.SignedInShop;
import com.melvaren.lib.modcore.model.DiningTable;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.TableUsage;
import com.melvaren.lib.modservice.parser.ContentValuesConverter;
import com.melvaren.lib.modservice.parser.CursorParser;
import com.melvaren.lib.modservice.provider.ProviderContract.TableUris;
import com.melvaren.lib.modservice.provider.ProviderContract.TableUsageUris;
import com.melvaren.useragent.SyncUserAgent;
import com.melvaren.useragent.api.ManifestRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

import fi.iki.elonen.NanoHTTPD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The POS's web server locks a table for a phone of the shop that asks through ManifestRequest, and prints a phone's order. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the job needs no presenter factory; SignedInShop does MMRApplication's ParserRegistry step
public class LocalWebServerJobTest {

    @Test
    public void aPhoneLocksATableOnThePos() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SyncUserAgent pos = SignedInShop.open(app);
        ContentResolver resolver = app.getContentResolver();
        DiningTable table = new DiningTable();
        table.tableName = "A1";
        resolver.insert(TableUris.getTablesUri(app.getPackageName()), ContentValuesConverter.diningTableToValues(table));
        List<DiningTable> tables = CursorParser.getDiningTables(resolver.query(TableUris.getTablesUri(app.getPackageName()), null, null, null, null));
        long tableId = tables.get(0).tableID;

        NanoHTTPD server = loopback(app);
        try {
            TableUsage usage = new TableUsage();
            usage.tableID = tableId;
            usage.numOfCustomer = 4;
            usage.orderID = "";
            String error = new ManifestRequest().lockTable("http://127.0.0.1:" + server.getListeningPort(), pos.getCurrentBookId(), usage);
            assertEquals("", error);
            Cursor c = resolver.query(TableUsageUris.getTableUsagesUri(app.getPackageName()), null, null, null, null);
            List<TableUsage> usages = CursorParser.getTableUsages(c);
            assertFalse(usages.isEmpty());
            assertEquals(tableId, usages.get(0).tableID);
            assertEquals(4, usages.get(0).numOfCustomer);
            // a phone of another shop is refused
            assertEquals("收银机与店铺数据不匹配", new ManifestRequest().lockTable("http://127.0.0.1:" + server.getListeningPort(), "other", usage));
        } finally {
            server.stop();
            SignedInShop.server.stop();
        }
    }

    /**
     * A phone's order for table A1 (paid to the cash account) is kept on the POS, and the service that serves the
     * phones prints it on the kitchen printer with the table's name.
     */
    @Test
    public void aPhonesOrderPrintsOnThePos() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SyncUserAgent pos = SignedInShop.open(app);
        AppPreferences.init(app); // MMRApplication's step: the print templates are kept there
        PrintTicketJobTest.LoopbackPrinter kitchen = new PrintTicketJobTest.LoopbackPrinter();
        ServiceController<MMRWebService> service = Robolectric.buildService(MMRWebService.class).create();
        NanoHTTPD server = loopback(app);
        try {
            PrintManager.getInstance().init(pos.getCurrentBookId(), app);
            PrintManager.getInstance().setPrinters(Collections.singletonList(kitchen.connect(app, 1)));
            Manifest.ManifestTransaction line = new Manifest.ManifestTransaction();
            line.setProductUUID("p-noodles");
            line.setProductName("牛肉面");
            line.setProductCount(2);
            line.setProductPrice(12);
            line.setProductDiscount(1);
            String cash = pos.getServiceManager().getManifestService().getCashAccountUuid();
            String error = new ManifestRequest().preInsertManifest("http://127.0.0.1:" + server.getListeningPort(), pos.getCurrentBookId(),
                    new Manifest.ManifestTransaction[]{line}, null, Manifest.TYPE_SHIPMENT, (int) (System.currentTimeMillis() / 1000), "",
                    1, "", 0, "", cash, 7, "A1");
            assertEquals("", error);
            for (int i = 0; i < 600 && !new String(kitchen.bytes(), "GBK").contains("牛肉面"); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            String printed = new String(kitchen.bytes(), "GBK");
            assertTrue(printed, printed.contains("牛肉面") && printed.contains("A1"));
        } finally {
            server.stop();
            service.destroy();
            PrinterManager.getInstance().clearDevices();
            kitchen.close();
            SignedInShop.server.stop();
        }
    }

    /** The POS's web server, its fixed port 6688 made a free loopback port for the test. */
    public static NanoHTTPD loopback(android.content.Context app) throws Exception {
        LocalWebServer server = new LocalWebServer(app);
        set(server, "myPort", 0);
        set(server, "hostname", "127.0.0.1");
        server.start();
        return server;
    }

    private static void set(Object server, String name, Object value) throws Exception {
        Field f = NanoHTTPD.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(server, value);
    }
}
