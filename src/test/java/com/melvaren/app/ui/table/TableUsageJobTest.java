package com.melvaren.app.ui.table;

import android.app.Application;
import android.content.ContentResolver;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.ListView;

import com.melvaren.app.LocalBook;
import com.melvaren.app.R;
import com.melvaren.app.SignedInShop;
import com.melvaren.app.connection.PrintManager;
import com.melvaren.app.connection.PrintTicketJobTest;
import com.melvaren.app.printer.PrinterManager;
import com.melvaren.app.ui.main.ManifestFragment;
import com.melvaren.app.ui.manifest.PreInsertManifestActivity;
import com.melvaren.app.ui.manifest.SaleManifestActivity;
import com.melvaren.app.ui.product.ChooseProductActivity;
import com.melvaren.app.ui.product.ProductEditActivity;
import com.melvaren.app.ui.product.ProductEditorJobTest;
import com.melvaren.app.ui.product.SellJobTest;
import com.melvaren.app.ui.shelve.DishesListActivity;
import com.melvaren.lib.modcore.model.Category;
import com.melvaren.lib.modcore.model.DiningTable;
import com.melvaren.lib.modcore.model.Unit;
import com.melvaren.lib.modservice.parser.ContentValuesConverter;
import com.melvaren.lib.modservice.provider.ProviderContract.TableUris;
import com.melvaren.lib.modservice.provider.ProviderContract.TableUsageUris;
import com.melvaren.lib.modservice.service.TableUsageOpService;
import com.melvaren.lib.webserver.LocalWebServerJobTest;
import com.melvaren.lib.webserver.MMRWebService;
import com.melvaren.useragent.SyncUserAgent;
import com.melvaren.useragent.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;

import com.sun.net.httpserver.HttpServer;

import fi.iki.elonen.NanoHTTPD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * On the table board (桌台 on the manifest tab) a table is opened for 4, moved to another table and released;
 * TableUsageOpService (local: TableOperator) answers each, and the board shows the tables in use. 点菜 orders for an
 * open table through the POS.
 */
@RunWith(RobolectricTestRunner.class)
public class TableUsageJobTest {

    private Application app;
    private TableBoardActivity board;
    private ListView rows;
    private ManifestFragment tab;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        LocalBook.openShopAsOwner(app);
        ContentResolver resolver = app.getContentResolver();
        for (String name : new String[]{"A1", "B2"}) {
            DiningTable table = new DiningTable();
            table.tableName = name;
            resolver.insert(TableUris.getTablesUri(app.getPackageName()), ContentValuesConverter.diningTableToValues(table));
        }
        SellJobTest.bindManifestService(app);
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        tab = ManifestFragment.newInstance(false);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab, "manifests").commitNow();
        shadowOf(Looper.getMainLooper()).idle(); // the tab is drawn
        tab.getView().findViewById(R.id.manifest_table_board_tv).performClick();
        board = Robolectric.buildActivity(TableBoardActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        rows = board.findViewById(R.id.table_board_lv);
        shadowOf(app).clearStartedServices(); // the board's bind of ManifestOperateService
        LocalBook.waitFor("the tables", () -> rows.getAdapter().getCount() == 2);
    }

    @After
    public void tearDown() {
        LocalBook.close();
    }

    private void choose(String table) {
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (((String) rows.getAdapter().getItem(i)).startsWith(table)) rows.performItemClick(null, i, i);
        }
    }

    /**
     * Runs the request the board just started. The service announces the change for the whole provider; Android hands
     * that to the observers of every path under it, Robolectric only to the provider root's, so it is passed on to the
     * table usages' path here.
     */
    private void run() throws Exception {
        SignedInShop.handle(TableUsageOpService.class, shadowOf(app).getNextStartedService());
        app.getContentResolver().notifyChange(TableUsageUris.getContentUri(app.getPackageName()), null);
    }

    /** Taps the action; runs the request it started; waits for the answer's toast. */
    private void act(int action, String answer) throws Exception {
        board.findViewById(action).performClick();
        run();
        LocalBook.waitFor(answer, () -> answer.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void openMoveAndReleaseATable() throws Exception {
        choose("A1");
        ((EditText) board.findViewById(R.id.table_board_customer_et)).setText("4");
        act(R.id.table_board_open_tv, "开台成功");
        LocalBook.shows(board, "A1 使用中 4人", "B2 空闲");

        // the same table again: refused
        act(R.id.table_board_open_tv, "开台失败");

        board.findViewById(R.id.table_board_change_tv).performClick();
        rows.performItemClick(null, 1, 1);
        run();
        LocalBook.shows(board, "A1 空闲", "B2 使用中 4人");

        choose("B2");
        act(R.id.table_board_release_tv, "清台成功");
        LocalBook.shows(board, "A1 空闲", "B2 空闲");
    }

    /**
     * 点菜 on a table opened for 3 starts the table's sale and opens its order; 添加商品 picks 酸辣汤 (made in 设置 → 菜品)
     * and 完成 sends the order to the POS at the address the book keeps; the POS books it unpaid (餐桌订单 lists it)
     * and prints the kitchen ticket with the table's name.
     */
    @Test
    public void orderForAnOpenTable() throws Exception {
        choose("A1");
        ((EditText) board.findViewById(R.id.table_board_customer_et)).setText("3");
        act(R.id.table_board_open_tv, "开台成功");
        LocalBook.shows(board, "A1 使用中 3人");

        // 酸辣汤 at 8 a bowl, made in 设置 → 菜品 (its type and unit as their pickers return them)
        SyncUserAgent shop = (SyncUserAgent) UserManager.getInstance(app).getCurrentUser();
        Category soup = new Category();
        soup.name = "汤";
        shop.getServiceManager().getCategoryService().addCategory(soup);
        Unit bowl = new Unit();
        bowl.name = "碗";
        shop.getServiceManager().getUnitService().insertUnits(new Unit[]{bowl});
        Robolectric.buildActivity(DishesListActivity.class).setup().get().findViewById(R.id.add_ib).performClick();
        ProductEditActivity dish = SellJobTest.open(ProductEditActivity.class);
        ((EditText) dish.findViewById(R.id.name_product_et)).setText("酸辣汤");
        ProductEditorJobTest.pickCategoryAndUnit(dish, soup, bowl);
        ((EditText) dish.findViewById(R.id.price_no_sku_et)).setText("8");
        assertTrue(shadowOf(dish).clickMenuItem(R.id.menu_item_finished));
        LocalBook.waitFor("the dish saved", dish::isFinishing);

        PrintTicketJobTest.LoopbackPrinter kitchen = new PrintTicketJobTest.LoopbackPrinter();
        ServiceController<MMRWebService> printing = Robolectric.buildService(MMRWebService.class).create();
        NanoHTTPD pos = LocalWebServerJobTest.loopback(app);
        // The POS is another device: a stand-in answers the phone as the POS does, then hands the request to the POS's
        // web server (LocalWebServer over the shop's book). On one device the phone's editor would hold the book's
        // write lock until the answer, while the POS waits for that lock.
        final List<String> sent = new CopyOnWriteArrayList<>();
        HttpServer relay = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        relay.createContext("/", exchange -> {
            sent.add(exchange.getRequestURI().getPath());
            sent.add(new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next());
            byte[] ok = "{\"status\":\"success\",\"code\":10000,\"desc\":\"success\",\"data\":{}}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, ok.length);
            exchange.getResponseBody().write(ok);
            exchange.close();
        });
        relay.start();
        try {
            shop.getServiceManager().getBookSyncRoutes().setServerAddress("http://127.0.0.1:" + relay.getAddress().getPort());
            PrintManager.getInstance().init(shop.getCurrentBookId(), app);
            PrintManager.getInstance().setPrinters(Collections.singletonList(kitchen.connect(app, 1)));

            board.findViewById(R.id.table_board_order_tv).performClick();
            SaleManifestActivity order = SellJobTest.open(SaleManifestActivity.class);
            order.findViewById(R.id.sale_manifest_add_btn).performClick();
            ChooseProductActivity picker = SellJobTest.open(ChooseProductActivity.class);
            ListView dishes = SellJobTest.firstRows(picker);
            dishes.getAdapter().getView(0, null, dishes).findViewById(R.id.choose_dish_increase_iv).performClick();
            picker.onBackPressed();
            LocalBook.shows(order, "A1", "就餐人数：3人   合计：￥8.00");
            order.findViewById(R.id.sale_manifest_finish_btn).performClick();
            LocalBook.waitFor("the order placed", order::isFinishing);
            assertEquals("/book/manifest/preinsert", sent.get(0));
            HttpURLConnection toPos = (HttpURLConnection) new URL("http://127.0.0.1:" + pos.getListeningPort() + sent.get(0)).openConnection();
            toPos.setDoOutput(true);
            toPos.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            toPos.getOutputStream().write(sent.get(1).getBytes("UTF-8"));
            assertTrue(new Scanner(toPos.getInputStream(), "UTF-8").useDelimiter("\\A").next().contains("\"code\":10000"));
            LocalBook.waitFor("the kitchen ticket", () -> {
                String printed = new String(kitchen.bytes(), "GBK");
                return printed.contains("酸辣汤") && printed.contains("A1");
            });

            tab.getView().findViewById(R.id.manifest_pre_insert_tv).performClick();
            PreInsertManifestActivity orders = SellJobTest.open(PreInsertManifestActivity.class);
            ListView list = orders.findViewById(R.id.pre_insert_manifest_lv);
            LocalBook.waitFor("the table's order", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
            list.performItemClick(null, 0, 0);
            LocalBook.shows(orders, "酸辣汤 x1", "合计 8");
        } finally {
            relay.stop(0);
            pos.stop();
            printing.destroy();
            PrinterManager.getInstance().clearDevices();
            kitchen.close();
        }
    }
}
