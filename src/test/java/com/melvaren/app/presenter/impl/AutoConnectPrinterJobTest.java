package com.melvaren.app.presenter.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import com.melvaren.app.callback.LoadingView;
import com.melvaren.app.connection.PrintTicketJobTest.LoopbackPrinter;
import com.melvaren.app.presenter.IPresenter;
import com.melvaren.app.printer.PrinterManager;
import com.melvaren.lib.modcore.model.PrinterInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

/** Saved printers are connected again on demand; known or absent ones are not counted. */
@RunWith(RobolectricTestRunner.class)
public class AutoConnectPrinterJobTest {

    public static class Host extends AppCompatActivity implements LoadingView {
        int spinners;

        @Override
        protected void onCreate(android.os.Bundle savedInstanceState) {
            setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat);
            super.onCreate(savedInstanceState);
        }

        public void showSpinner() { spinners++; }

        public void addPresenter(IPresenter presenter) { }
    }

    @Test
    public void savedLanPrinterIsConnectedAgain() throws Exception {
        LoopbackPrinter printer = new LoopbackPrinter();
        try {
            Host host = Robolectric.buildActivity(Host.class).setup().get();
            AutoConnectPrinterPresenter presenter = new AutoConnectPrinterPresenter(host);
            PrinterInfo lan = new PrinterInfo();
            lan.mac = "lan-1";
            lan.ip = printer.host;
            lan.port = printer.data.getLocalPort();
            lan.printerType = 3;
            PrinterInfo bt = new PrinterInfo();          // a Bluetooth printer that is not paired here
            bt.mac = "00:11:22:33:44:66";
            bt.printerType = 2;

            assertEquals(-1, presenter.autoConnect(Collections.<PrinterInfo>emptyList()));
            assertEquals(2, presenter.autoConnect(Arrays.asList(lan, bt)));
            for (int i = 0; i < 600 && PrinterManager.getInstance().findDeviceByAddress(host, "lan-1") == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            assertNotNull(PrinterManager.getInstance().findDeviceByAddress(host, "lan-1"));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, host.spinners);               // showSpinner closes 正在连接..., the unpaired one counted as done
            // the connected one is not counted again
            assertEquals(1, presenter.autoConnect(Arrays.asList(lan, bt)));
        } finally {
            PrinterManager.getInstance().clearDevices();
            printer.close();
        }
    }
}
