package com.melvaren.app.ui.product;

import static com.melvaren.app.ui.product.SellJobTest.bindManifestService;
import static com.melvaren.app.ui.product.SellJobTest.firstRows;
import static com.melvaren.app.ui.product.SellJobTest.open;
import static com.melvaren.app.ui.product.SellJobTest.seedCola;
import static com.melvaren.app.ui.product.SellJobTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.os.Looper;
import android.widget.ListView;

import com.melvaren.app.LocalBook;
import com.melvaren.app.R;
import com.melvaren.app.SignedInShop;
import com.melvaren.app.application.AppPreferences;
import com.melvaren.lib.modcore.ServiceManager;
import com.melvaren.lib.modcore.model.DiningTable;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.ManifestCondition;
import com.melvaren.lib.modcore.model.TableUsage;
import com.melvaren.lib.modservice.parser.ContentValuesConverter;
import com.melvaren.lib.modservice.parser.CursorParser;
import com.melvaren.lib.modservice.provider.ProviderContract.TableUris;
import com.melvaren.lib.modservice.service.ManifestOperateService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;


/** 下单 at a table in the dish picker (cuisine mode, not fast food): the order goes to the POS (a loopback stand-in) to be booked there unpaid. */
@RunWith(RobolectricTestRunner.class)
public class SellAtTableJobTest {

    Application app = RuntimeEnvironment.getApplication();
    HttpServer pos;

    @After
    public void close() {
        if (pos != null) pos.stop(0);
        AppPreferences.setFastFoodMode(true);
        LocalBook.close();
    }

    /** The table's order in the dish picker, as the table screen opens it; 下单 is the order button. */
    ChooseProductActivity openPicker(TableUsage usage) throws Exception {
        ChooseProductActivity.startWithTableUsage(app, true, usage);
        ChooseProductActivity choose = open(ChooseProductActivity.class);
        assertEquals("下单", LocalBook.text(choose, R.id.choose_product_checkout_btn));
        return choose;
    }

    @Test
    public void orderAtATableGoesToThePos() throws Exception {
        ServiceManager sm = SignedInShop.open(app).getServiceManager();
        seedCola(sm);
        AppPreferences.setFastFoodMode(false);
        ContentResolver resolver = app.getContentResolver();
        DiningTable table = new DiningTable();
        table.tableName = "A1";
        resolver.insert(TableUris.getTablesUri(app.getPackageName()), ContentValuesConverter.diningTableToValues(table));
        long tableId = CursorParser.getDiningTables(resolver.query(TableUris.getTablesUri(app.getPackageName()),
                null, null, null, null)).get(0).tableID;
        ManifestOperateService srv = bindManifestService(app);

        TableUsage usage = new TableUsage();
        usage.tableID = tableId;
        usage.tableName = "A1";
        usage.regionName = "大厅";
        int before = sm.getManifestService().queryAllManifests(0, 100, new ManifestCondition()).length;

        // the POS (another device: its web server answers as LocalWebServer does) on loopback, its address in
        // the book as MMRWebService records it
        final java.util.List<String> received = new java.util.concurrent.CopyOnWriteArrayList<>();
        pos = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        pos.createContext("/", exchange -> {
            received.add(exchange.getRequestURI().getPath());
            byte[] ok = "{\"status\":\"success\",\"code\":10000,\"desc\":\"success\",\"data\":{}}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, ok.length);
            exchange.getResponseBody().write(ok);
            exchange.close();
        });
        pos.start();
        assertEquals(0, sm.getBookSyncRoutes().setServerAddress("http://127.0.0.1:" + pos.getAddress().getPort()));
        ChooseProductActivity choose = colaOrdered(srv, usage);
        choose.findViewById(R.id.choose_product_checkout_btn).performClick();
        try {
            waitFor("the order sent to the POS", () -> received.contains("/book/manifest/preinsert") && choose.isFinishing());
        } catch (AssertionError e) {
            throw new AssertionError("toast " + ShadowToast.getTextOfLatestToast() + " received " + received
                    + "\n" + LocalBook.screen(choose), e);
        }
        // booked on the POS, not here; the table's cart is done
        assertEquals(0, srv.getTransactions().size());
        assertEquals(before, sm.getManifestService().queryAllManifests(0, 100, new ManifestCondition()).length);

        // no POS address in the book: nothing is booked, the table's cart stays
        assertEquals(0, sm.getBookSyncRoutes().setServerAddress(""));
        ChooseProductActivity again = colaOrdered(srv, usage);
        again.findViewById(R.id.choose_product_checkout_btn).performClick();
        waitFor("the picker closed", again::isFinishing);
        assertEquals(1, srv.getTransactions().size());
        assertEquals(1, received.size());
    }

    /** A new order at the table (ManifestOpPresenter.startNewShipment(tableUsage)) with one 可乐 picked. */
    ChooseProductActivity colaOrdered(ManifestOperateService srv, TableUsage usage) throws Exception {
        srv.startNewManifest(Manifest.TYPE_SHIPMENT);
        srv.setDiningTable(usage.tableID, usage.regionName + usage.tableName);
        ChooseProductActivity choose = openPicker(usage);
        ListView list = firstRows(choose);
        list.getAdapter().getView(0, null, list).findViewById(R.id.choose_dish_increase_iv).performClick();
        waitFor("the cart", () -> srv.getTransactions().size() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        return choose;
    }

}
