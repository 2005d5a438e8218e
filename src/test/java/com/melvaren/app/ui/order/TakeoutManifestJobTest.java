package com.melvaren.app.ui.order;

import android.app.Application;
import android.support.v7.app.AppCompatActivity;

import com.melvaren.app.LocalBook;
import com.melvaren.app.SignedInShop;
import com.melvaren.app.connection.PrintManager;
import com.melvaren.app.connection.PrintTicketJobTest.LoopbackPrinter;
import com.melvaren.app.printer.PrinterManager;
import com.melvaren.app.receiver.XiaoMiPushReceiver;
import com.melvaren.app.ui.main.ShopManagerFragment;
import com.melvaren.app.ui.manifest.ManifestListJobTest;
import com.melvaren.lib.modcore.ManifestService;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.ManifestCondition;
import com.melvaren.lib.modcore.model.PrinterInfo;
import com.melvaren.lib.modservice.service.ManifestOperateService;
import com.melvaren.useragent.UserManager;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static com.melvaren.app.ui.product.SellJobTest.bindManifestService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A finished platform order, announced by push (operateStatus 1), is saved as a paid sale of its dishes; a refunded
 * one (operateStatus 2) returns that sale. The manager's home pulls the finished orders and prints each ticket
 * (template 2) on the LAN printer.
 */
@RunWith(RobolectricTestRunner.class)
public class TakeoutManifestJobTest {

    private Application app;
    private ManifestOperateService mos;
    private LoopbackPrinter printer;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        LocalBook.openShopAsOwner(app);
        mos = bindManifestService(app);
    }

    @After
    public void tearDown() throws Exception {
        if (printer != null) {
            PrinterManager.getInstance().clearDevices();
            printer.close();
        }
        LocalBook.close();
    }

    private String book() {
        return ((com.melvaren.useragent.SyncUserAgent) UserManager.getInstance(app).getCurrentUser()).getCurrentBookId();
    }

    private ManifestService manifests() {
        return UserManager.getInstance(app).getCurrentUser().getServiceManager().getManifestService();
    }

    /** The takeout manifests of the book (all channels). */
    private Manifest[] takeoutSales() {
        ManifestCondition all = new ManifestCondition();
        all.thirdPartTypes = new int[]{2, 3};
        return manifests().queryAllManifests(0, 20, all);
    }

    /** The platform's push for an order, as the push receiver gets it; the services it starts run. */
    private void push(String orderId, String operateStatus) throws Exception {
        Map<String, String> map = new HashMap<>();
        String[] kv = {"method", "orderstatus", "resource", "1", "oldClientStatus", "2", "clientStatus", "3", "orderId", orderId,
                "operateStatus", operateStatus};
        for (int i = 0; i < kv.length; i += 2) map.put(kv[i], kv[i + 1]);
        new XiaoMiPushReceiver().onNotificationMessageArrived(app, new MiPushMessage(map));
        ManifestListJobTest.until("the push handled", mos, () -> shadowOf(app).peekNextStartedService() == null);
    }

    @Test
    public void finishedOrderBecomesASaleAndItsRefundReturnsIt() throws Exception {
        Map<String, Object> order = OrderListJobTest.order("9301", "8");
        SignedInShop.server.getStore().addTakeoutOrder(book(), order);

        push("9301", "1");
        Manifest[] saved = takeoutSales();
        assertEquals(1, saved.length);
        Manifest sale = manifests().findManifest(saved[0].getId());
        assertEquals(Manifest.TYPE_SHIPMENT, sale.getType());
        assertEquals("9301", sale.thirdPartOrderId);
        assertEquals(1, sale.manifestTransactions.length);
        assertEquals("宫保鸡丁", sale.manifestTransactions[0].getProductName());
        assertEquals(2, sale.manifestTransactions[0].getProductCount(), 1e-9);
        assertTrue(sale.isHasManifestPayed());

        order.put("refundStatus", "1");
        push("9301", "2");
        assertTrue(manifests().findManifest(sale.getId()).isReturned());
    }

    @Test
    public void managerHomePrintsTheFinishedOrders() throws Exception {
        printer = new LoopbackPrinter();
        PrinterInfo info = printer.connect(app);
        PrintManager.getInstance().init(book(), app);
        PrintManager.getInstance().setPrinters(Collections.singletonList(info));
        SignedInShop.server.getStore().addTakeoutOrder(book(), OrderListJobTest.order("9401", "8"));
        SignedInShop.server.getStore().addTakeoutOrder(book(), OrderListJobTest.order("9402", "1")); // not finished

        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ShopManagerFragment manager = new ShopManagerFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, manager, "manager").commitNow();
        manager.lazyLoad(); // MainActivity does this when the home tab is shown
        ManifestListJobTest.until("the ticket printed", mos, () -> new String(printer.bytes(), Charset.forName("GBK")).contains("宫保鸡丁"));
        String ticket = new String(printer.bytes(), Charset.forName("GBK"));
        assertTrue(ticket, ticket.contains("9401"));
        assertTrue(ticket, !ticket.contains("9402"));
    }
}
