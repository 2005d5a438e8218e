package com.melvaren.app.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.melvaren.app.printer.PrinterManager;
import com.melvaren.lib.modcore.model.BookInfo;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.PrinterInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collections;

/** Printing, also after a sale: a LAN printer on loopback receives the ticket PrintManager sends. */
@RunWith(RobolectricTestRunner.class)
public class PrintTicketJobTest {

    /**
     * A LAN printer on {@code host}: keeps every byte it is sent on {@code data}; one heartbeat peer on host:4000 answers
     * for all. The app's heartbeat port is fixed, so each JVM (other test runs may hold 127.0.0.1:4000 and end at
     * any time) takes the first loopback address whose port 4000 it can bind itself.
     */
    public static class LoopbackPrinter {
        private static ServerSocket heartbeat;
        final ByteArrayOutputStream received = new ByteArrayOutputStream();
        public final ServerSocket data;
        public final String host;

        public LoopbackPrinter() throws Exception {
            synchronized (LoopbackPrinter.class) {
                for (int n = 1; heartbeat == null; n++) {
                    ServerSocket s = new ServerSocket();
                    try {
                        s.bind(new java.net.InetSocketAddress(InetAddress.getByName("127.0.0." + n), 4000));
                        serve(heartbeat = s, true);
                    } catch (java.net.BindException taken) {
                        s.close();
                    }
                }
            }
            host = heartbeat.getInetAddress().getHostAddress();
            data = new ServerSocket(0, 5, heartbeat.getInetAddress());
            serve(data, false);
        }

        private void serve(final ServerSocket server, final boolean answer) {
            Thread t = new Thread(() -> {
                try {
                    while (true) {
                        final Socket s = server.accept();
                        new Thread(() -> {
                            try (InputStream in = s.getInputStream()) {
                                byte[] buf = new byte[4096];
                                int n;
                                while ((n = in.read(buf)) > 0) {
                                    if (answer) {
                                        s.getOutputStream().write(new byte[]{0, 0, 0, 0});
                                    } else {
                                        synchronized (received) {
                                            received.write(buf, 0, n);
                                        }
                                    }
                                }
                            } catch (Exception ignored) {
                            }
                        }).start();
                    }
                } catch (Exception ignored) {
                }
            });
            t.setDaemon(true);
            t.start();
        }

        /** This printer saved and connected as a LAN printer, with these templates. */
        public PrinterInfo connect(Context context, int... templates) throws Exception {
            PrinterInfo info = new PrinterInfo();
            info.mac = host + ":" + data.getLocalPort();
            info.name = "前台打印机";
            info.printerType = 3;
            info.ip = host;
            info.port = data.getLocalPort();
            info.paperSize = 1;
            info.templates = templates;
            info.categoryUUIDs = new String[0];
            // as AutoConnectPrinterPresenter and PrinterSettingActivity do for a saved LAN printer
            PrinterConnection.createWifi(context, info.mac, info.name, info.ip, info.port).connectPrinter();
            for (int i = 0; i < 600 && PrinterManager.getInstance().findDeviceByAddress(context, info.mac) == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            assertTrue(PrinterManager.getInstance().findDeviceByAddress(context, info.mac) != null);
            return info;
        }

        public byte[] bytes() {
            synchronized (received) {
                return received.toByteArray();
            }
        }

        public void close() throws Exception {
            data.close();
        }
    }

    private LoopbackPrinter printer;
    private Context context;

    @Before
    public void setUp() throws Exception {
        printer = new LoopbackPrinter();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        PrinterManager.getInstance().clearDevices();
        printer.close();
    }

    private static boolean contains(byte[] hay, byte[] needle) {
        for (int i = 0; i + needle.length <= hay.length; i++) {
            if (Arrays.equals(Arrays.copyOfRange(hay, i, i + needle.length), needle)) return true;
        }
        return false;
    }

    private byte[] waitFor(byte[] needle) throws Exception {
        for (int i = 0; i < 600 && !contains(printer.bytes(), needle); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return printer.bytes();
    }

    private static Manifest sale() {
        Manifest manifest = new Manifest();
        manifest.setDateInSecond(1700000000L);
        Manifest.ManifestTransaction t = new Manifest.ManifestTransaction();
        t.setProductName("冰红茶");
        t.setProductCount(3);
        t.setProductPrice(2.5);
        t.setProductDiscount(1);
        manifest.manifestTransactions = new Manifest.ManifestTransaction[]{t};
        return manifest;
    }

    @Test
    public void retailTicketReachesTheLanPrinterInGbk() throws Exception {
        PrinterInfo info = printer.connect(context);
        PrintManager.getInstance().init("book-1", context);
        PrintManager.getInstance().setPrinters(Collections.singletonList(info));
        BookInfo book = new BookInfo();
        book.setBookName("小卖部");

        assertTrue(PrintManager.getInstance().printTicket(context, 3, book, sale(), null, null));

        byte[] got = waitFor(new byte[]{0x1d, 0x6b, 0x49});
        String text = new String(got, Charset.forName("GBK"));
        assertTrue(text, text.contains("冰红茶"));
        assertTrue(text, text.contains("小卖部"));
        assertTrue(text, text.contains("￥7.50"));
        assertTrue(contains(got, new byte[]{0x1b, 0x21, 0}));           // ESC ! 0: print mode reset
        assertTrue(contains(got, new byte[]{0x1d, 0x6b, 0x49, 2, '{', 'B'})); // GS k: closing empty CODE128
    }

    @Test
    public void retailTicketShowsA058ItemDiscountAs58折() throws Exception {
        PrinterInfo info = printer.connect(context);
        PrintManager.getInstance().init("book-1", context);
        PrintManager.getInstance().setPrinters(Collections.singletonList(info));
        Manifest manifest = sale();
        manifest.manifestTransactions[0].setProductDiscount(0.58);

        assertTrue(PrintManager.getInstance().printTicket(context, 3, new BookInfo(), manifest, null, null));

        String text = new String(waitFor(new byte[]{0x1d, 0x6b, 0x49}), Charset.forName("GBK"));
        assertTrue(text, text.contains("(58折)"));
    }

    @Test
    public void labelTicketGoesOutAsTspl() throws Exception {
        PrinterInfo info = printer.connect(context, 4);
        PrintManager.getInstance().init("book-1", context);
        PrintManager.getInstance().setPrinters(Collections.singletonList(info));

        assertTrue(PrintManager.getInstance().printTicket(context, 4, new BookInfo(), sale(), null, null));

        String text = new String(waitFor("PRINT 1,1".getBytes()), Charset.forName("GB18030"));
        assertTrue(text, text.startsWith("SIZE "));
        assertTrue(text, text.contains("冰红茶"));
    }

    @Test
    public void noMatchingPrinterMeansNothingIsSent() throws Exception {
        PrinterInfo info = printer.connect(context, 1);          // a kitchen-only printer
        PrintManager.getInstance().init("book-1", context);
        PrintManager.getInstance().setPrinters(Collections.singletonList(info));
        assertEquals(false, PrintManager.getInstance().printTicket(context, 3, null, sale(), null, null));
    }
}
