package com.melvaren.app.connection;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;

import com.melvaren.app.presenter.impl.AutoConnectPrinterJobTest.Host;
import com.melvaren.app.presenter.impl.AutoConnectPrinterPresenter;
import com.melvaren.app.printer.PrinterManager;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.PrinterInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;

/** A paired Bluetooth printer (Robolectric's adapter and socket) is connected and receives the ticket. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothPrintJobTest {

    @After
    public void tearDown() {
        BluetoothPrinterManager.getInstance().disconnectAll();
        PrinterManager.getInstance().clearDevices();
    }

    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void pairedPrinterIsConnectedAndPrintsTheTicket() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:77");
        shadowOf(device).setName("BT-58");
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(new HashSet<>(Collections.singletonList(device)));

        Host host = Robolectric.buildActivity(Host.class).setup().get();
        PrinterInfo info = new PrinterInfo();
        info.mac = device.getAddress();
        info.name = "BT-58";
        info.printerType = 2;
        info.paperSize = 1;
        new AutoConnectPrinterPresenter(host).autoConnect(Collections.singletonList(info));
        for (int i = 0; i < 600 && PrinterManager.getInstance().findDeviceByAddress(host, info.mac) == null; i++) {
            Thread.sleep(50);
        }
        assertNotNull(PrinterManager.getInstance().findDeviceByAddress(host, info.mac));
        Object thread = ((Map<?, ?>) field(BluetoothPrinterManager.getInstance(), "devices")).get(device);
        InputStream sink = shadowOf((BluetoothSocket) field(thread, "socket")).getOutputStreamSink();
        Thread.sleep(200);     // the connection thread starts its looper

        Manifest sale = new Manifest();
        Manifest.ManifestTransaction t = new Manifest.ManifestTransaction();
        t.setProductName("酸奶");
        t.setProductCount(2);
        t.setProductPrice(4);
        t.setProductDiscount(1);
        sale.manifestTransactions = new Manifest.ManifestTransaction[]{t};
        PrintManager.getInstance().init("book-1", host.getApplicationContext());
        PrintManager.getInstance().setPrinters(Collections.singletonList(info));
        assertTrue(PrintManager.getInstance().printTicket(host, 3, null, sale, null, null));

        ByteArrayOutputStream got = new ByteArrayOutputStream();
        for (int i = 0; i < 600 && !new String(got.toByteArray(), Charset.forName("GBK")).contains("￥8.00"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            byte[] buf = new byte[sink.available()];
            got.write(buf, 0, sink.read(buf, 0, buf.length));
        }
        String text = new String(got.toByteArray(), Charset.forName("GBK"));
        assertTrue(text, text.contains("酸奶"));
        assertTrue(text, text.contains("￥8.00"));
    }
}
