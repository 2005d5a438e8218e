package com.melvaren.app.ui.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.melvaren.app.R;
import com.melvaren.app.connection.PrintTicketJobTest.LoopbackPrinter;
import com.melvaren.app.printer.PrinterCommands;
import com.melvaren.app.printer.PrinterManager;
import com.melvaren.app.util.ByteUtils;
import com.melvaren.lib.modcore.model.PrinterInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.Charset;

/** Add a LAN printer by IP and port, test-print to it, then go on to its settings. */
@RunWith(RobolectricTestRunner.class)
public class NetPrinterJobTest {

    private LoopbackPrinter printer;

    @Before
    public void setUp() throws Exception {
        printer = new LoopbackPrinter();
    }

    @After
    public void tearDown() throws Exception {
        PrinterManager.getInstance().clearDevices();
        printer.close();
    }

    private NetPrinterActivity fill(String ip, String port) {
        NetPrinterActivity activity = Robolectric.buildActivity(NetPrinterActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.net_printer_name_et)).setText("吧台");
        ((EditText) activity.findViewById(R.id.net_printer_ip_et)).setText(ip);
        ((EditText) activity.findViewById(R.id.net_printer_port_et)).setText(port);
        return activity;
    }

    @Test
    public void testPrintReachesThePrinterAndSaveOpensItsSettings() throws Exception {
        NetPrinterActivity activity = fill(printer.host, "" + printer.data.getLocalPort());
        activity.findViewById(R.id.net_printer_connect_tv).performClick();
        String text = "";
        for (int i = 0; i < 600 && !"测试成功".equals(ShadowToast.getTextOfLatestToast()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        text = new String(printer.bytes(), Charset.forName("GBK"));
        assertEquals("测试成功", ShadowToast.getTextOfLatestToast());
        assertTrue(text, text.startsWith("This is a print test! \nPrinter is connected! \n"));
        assertTrue(text, text.contains("http://www.printtest.example\u001d(k\u0003\u00001Q0"));  // QR stored, then printed

        assertEquals(PrinterSettingActivity.class.getName(), save(activity).getComponent().getClassName());
    }

    private static Intent save(NetPrinterActivity activity) throws InterruptedException {
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_save));
        Intent next = null;
        for (int i = 0; i < 600 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
            Thread.sleep(20);
        }
        return next;
    }

    @Test
    public void qrCodeOfChineseTextCountsTheBytesThePrinterGets() {
        byte[] sent = ByteUtils.toBytes(PrinterCommands.qrCodeCommand("收款"));
        // the store command 1d 28 6b pL pH 31 50 30 follows three 8- and 9-byte setup commands;
        // its length is the 4 GBK bytes of the data and 3
        assertEquals(4 + 3, sent[9 + 8 + 8 + 3]);
        assertEquals(9 + 8 + 8 + 8 + 4 + 8, sent.length);
    }

    @Test
    public void savedWithNoPortThePrinterKeepsPort9100() throws Exception {
        PrinterInfo saved = save(fill(printer.host, "")).getParcelableExtra("extra.settingPrinterInfo");
        assertEquals(printer.host, saved.ip);
        assertEquals(9100, saved.port);
    }

    @Test
    public void badIpIsRefused() {
        NetPrinterActivity activity = fill("127.0.0", "9100");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_save));
        assertEquals("ip地址格式错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noPrinterOnThatPortFailsTheTest() throws Exception {
        int port = printer.data.getLocalPort();
        printer.close();
        fill(printer.host, "" + port).findViewById(R.id.net_printer_connect_tv).performClick();
        for (int i = 0; i < 600 && !"测试失败".equals(ShadowToast.getTextOfLatestToast()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals("测试失败", ShadowToast.getTextOfLatestToast());
    }
}
