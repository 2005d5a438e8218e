package com.melvaren.app.ui.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.melvaren.app.AppDriver;
import com.melvaren.app.R;
import com.melvaren.app.config.AppConfig;
import com.melvaren.app.connection.PrintTicketJobTest.LoopbackPrinter;
import com.melvaren.app.printer.PrinterManager;
import com.melvaren.lib.modcore.model.PrinterInfo;
import com.melvaren.lib.modservice.parser.ParserRegistry;
import com.melvaren.lib.modservice.service.MMRDataService;
import com.melvaren.stub.server.StubServer;
import com.melvaren.useragent.UserManager;
import com.melvaren.useragent.api.ServerConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A LAN printer set up and saved appears in the printer list and gets connected. */
@RunWith(RobolectricTestRunner.class)
public class PrinterListJobTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private StubServer server;
    private LoopbackPrinter printer;

    @Before
    public void setUp() throws Exception {
        // AsyncTasks share one serial executor: the save waits behind any still running from an earlier test
        AppDriver.awaitBackground();
        PrinterManager.getInstance().clearDevices();
        app = RuntimeEnvironment.getApplication();
        ParserRegistry.register(app);
        ServerConfig.setVersionCode(AppConfig.VERSION_CODE);
        server = new StubServer(0, tmp.newFolder("server")).start();
        System.setProperty("mmr.server.port", "" + server.getPort());
        ServerConfig.switchEnvironment(ServerConfig.ENV_LOCAL);
        printer = new LoopbackPrinter();
        // a signed-in owner with a store
        UserManager um = UserManager.getInstance(app);
        assertTrue(um.sendRegisterCode("13900000003", false));
        assertTrue(um.registerUser("13900000003", "secret88", server.getStore().lastCode("13900000003", "regist")).isSuccess());
        MMRDataService.startEnableNewAccountBook(app);
        Robolectric.buildIntentService(MMRDataService.class, shadowOf(app).getNextStartedService()).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() throws Exception {
        PrinterManager.getInstance().clearDevices();
        printer.close();
        UserManager.release();
        server.stop();
    }

    private static void settle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void savedLanPrinterIsListedAndConnected() throws Exception {
        PrinterInfo info = new PrinterInfo();
        info.mac = printer.host;
        info.ip = printer.host;
        info.port = printer.data.getLocalPort();
        info.name = "后厨";
        info.printerType = 3;
        info.paperSize = 2;
        Intent open = new Intent(app, PrinterSettingActivity.class).putExtra("extra.settingPrinterInfo", info);
        PrinterSettingActivity setting = Robolectric.buildActivity(PrinterSettingActivity.class, open).setup().get();
        settle(5);
        setting.onOptionsItemSelected(shadowOf(setting).getOptionsMenu().findItem(R.id.menu_item_save));

        Intent next = null;
        for (int i = 0; i < 600 && next == null; i++) {
            settle(1);
            next = shadowOf(setting).getNextStartedActivity();
        }
        assertNotNull("save did not finish", next);
        assertEquals(PrinterManagerActivity.class.getName(), next.getComponent().getClassName());

        PrinterManagerActivity list = Robolectric.buildActivity(PrinterManagerActivity.class, next).setup().get();
        ListView lv = (ListView) list.findViewById(R.id.printer_manage_lv);
        for (int i = 0; i < 600 && (lv.getAdapter() == null || lv.getAdapter().getCount() == 0); i++) settle(1);
        PrinterInfo listed = (PrinterInfo) lv.getAdapter().getItem(0);
        assertEquals("后厨", listed.name);
        assertEquals(printer.data.getLocalPort(), listed.port);
        for (int i = 0; i < 600 && PrinterManager.getInstance().findDevice(printer.host, info.port) == null; i++) settle(1);
        assertNotNull(PrinterManager.getInstance().findDevice(printer.host, info.port));
    }
}
