package com.melvaren.app.presenter.impl.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import com.melvaren.app.callback.setting.InputTextView;
import com.melvaren.app.presenter.IPresenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

/**
 * M9 (its screen is missing): the port scan probes the hosts of the device's own /24 as Wi-Fi
 * reports it. Here the device's address is put on loopback, so only 127.0.0.x is probed.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanPortJobTest {

    public static class Host extends AppCompatActivity implements InputTextView {
        final List<String> shown = new ArrayList<>();

        @Override
        protected void onCreate(android.os.Bundle savedInstanceState) {
            setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat);
            super.onCreate(savedInstanceState);
        }

        public void showText(String text) { shown.add(text); }

        public void addPresenter(IPresenter presenter) { }
    }

    @Test
    public void findsThePrinterListeningOnTheScannedPort() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) host.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        try (ServerSocket printer = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.7"))) {
            ScanPortPresenter presenter = new ScanPortPresenter(host);
            presenter.scanPort(printer.getLocalPort());
            for (int i = 0; i < 600 && host.shown.isEmpty(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            assertEquals("[127.0.0.7]", host.shown.toString());
            assertEquals("127.0.0.7", presenter.next());
        }
    }

    @Test
    public void withoutANetworkNothingIsProbed() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        new ScanPortPresenter(host).scanPort(9100);
        assertEquals(1, host.shown.size());
        assertEquals("", host.shown.get(0));
    }
}
