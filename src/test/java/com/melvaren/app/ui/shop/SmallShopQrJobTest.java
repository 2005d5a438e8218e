package com.melvaren.app.ui.shop;

import static com.melvaren.app.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.melvaren.app.AppDriver;
import com.melvaren.app.LocalBook;
import com.melvaren.app.R;
import com.melvaren.app.SignedInShop;
import com.melvaren.app.application.AppPreferences;
import com.melvaren.app.connection.PrintTicketJobTest;
import com.melvaren.app.connection.PrinterConnection;
import com.melvaren.app.printer.PrinterManager;
import com.melvaren.useragent.SyncUserAgent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The small shop's QR page of an opened small shop. This build is the single-machine one (mode one): the page
 * shows one QR code per table (a fast-food shop has 15) to print; saving and sharing one code belong to the other mode.
 */
@RunWith(RobolectricTestRunner.class)
public class SmallShopQrJobTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void close() {
        LocalBook.close();
        AppDriver.freshInstall();
    }

    @Test
    public void tableCodesShownAndPrintingNeedsAPrinter() throws Exception {
        SyncUserAgent shop = SignedInShop.openWithPhone(app, "13700009999");
        // the small shop as the open form registered it on the server
        Map<String, Object> merchant = new LinkedHashMap<>();
        merchant.put("name", "老王小馆");
        SignedInShop.server.getStore().books.get(shop.getCurrentBookId()).shop.put("merchant", merchant);
        AppPreferences.setFastFoodMode(true);

        SmallShopQrActivity qr = Robolectric.buildActivity(SmallShopQrActivity.class, new Intent(app, SmallShopQrActivity.class)).setup().get();
        ListView tables = qr.findViewById(R.id.small_shop_qr_code_lv);
        waitFor("the table codes", () -> tables.getAdapter() != null);
        assertEquals(15, tables.getAdapter().getCount());
        assertTrue(tables.isShown());
        assertTrue(!qr.findViewById(R.id.small_shop_save_qr_code_tv).isShown());

        shadowOf(qr).clickMenuItem(R.id.menu_batch_print);
        assertEquals("没有连接的打印机", ShadowToast.getTextOfLatestToast());

        // with a LAN printer connected (as a saved printer connects), every table's code goes to it
        PrintTicketJobTest.LoopbackPrinter printer = new PrintTicketJobTest.LoopbackPrinter();
        try {
            String address = printer.host + ":" + printer.data.getLocalPort();
            PrinterConnection.createWifi(app, address, "前台打印机", printer.host, printer.data.getLocalPort()).connectPrinter();
            waitFor("the printer", () -> PrinterManager.getInstance().findDeviceByAddress(app, address) != null);
            shadowOf(qr).clickMenuItem(R.id.menu_batch_print);
            waitFor("the codes printed", () -> new String(printer.bytes(), "GB18030").contains("&tid=15&tn=15"));
            assertTrue(new String(printer.bytes(), "GB18030").contains("shop/?bid=" + shop.getCurrentBookId() + "&tid=1&tn=1"));
        } finally {
            PrinterManager.getInstance().clearDevices();
            printer.close();
        }
    }
}
