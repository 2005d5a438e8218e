package com.melvaren.app.presenter.impl.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;

import com.melvaren.app.LocalBook;
import com.melvaren.app.R;
import com.melvaren.app.ui.devices.NetPrinterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.net.ServerSocket;

/**
 * On the LAN printer page, the port scan probes the hosts of the device's own /24 as Wi-Fi
 * reports it and fills the IP field. Here the device's address is put on loopback, so only
 * 127.0.0.x is probed.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanPortJobTest {

    private NetPrinterActivity page(String port) {
        NetPrinterActivity page = Robolectric.buildActivity(NetPrinterActivity.class).setup().get();
        page.<EditText>findViewById(R.id.net_printer_port_et).setText(port);
        return page;
    }

    @Test
    public void findsThePrinterListeningOnTheScannedPort() throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        try (ServerSocket printer = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.7"))) {
            final NetPrinterActivity page = page("" + printer.getLocalPort());
            page.findViewById(R.id.net_printer_scan_tv).performClick();
            LocalBook.waitFor("the scan's hit", () -> "127.0.0.7".equals(LocalBook.text(page, R.id.net_printer_ip_et)));
            page.findViewById(R.id.net_printer_next_tv).performClick();
            // every hit was shown and the scan is over: the next one finds nothing and leaves the field
            page.findViewById(R.id.net_printer_next_tv).performClick();
            assertEquals("127.0.0.7", LocalBook.text(page, R.id.net_printer_ip_et));
        }
    }

    @Test
    public void withoutANetworkNothingIsProbed() {
        NetPrinterActivity page = page("9100");
        page.<EditText>findViewById(R.id.net_printer_ip_et).setText("10.0.0.9");
        page.findViewById(R.id.net_printer_scan_tv).performClick();
        assertEquals("", LocalBook.text(page, R.id.net_printer_ip_et));
    }
}
