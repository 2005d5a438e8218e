package com.melvaren.app.ui.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.CheckBox;

import com.melvaren.app.AppDriver;
import com.melvaren.app.LocalBook;
import com.melvaren.app.R;
import com.melvaren.app.application.AppPreferences;
import com.melvaren.app.config.AppConfig;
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

/** Personal device settings, kept on the device (print, auto-connect) or in the store's book (negative stock). */
@RunWith(RobolectricTestRunner.class)
public class PersonalSettingJobTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ParserRegistry.register(app);
        ServerConfig.setVersionCode(AppConfig.VERSION_CODE);
        server = new StubServer(0, tmp.newFolder("server")).start();
        System.setProperty("mmr.server.port", "" + server.getPort());
        ServerConfig.switchEnvironment(ServerConfig.ENV_LOCAL);
        // a signed-in owner with a store
        UserManager um = UserManager.getInstance(app);
        assertTrue(um.sendRegisterCode("13900000004", false));
        assertTrue(um.registerUser("13900000004", "secret88", server.getStore().lastCode("13900000004", "regist")).isSuccess());
        MMRDataService.startEnableNewAccountBook(app);
        Robolectric.buildIntentService(MMRDataService.class, shadowOf(app).getNextStartedService()).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() throws Exception {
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
    public void settingsAreKeptAndShownAgain() throws Exception {
        PersonalSettingActivity page = Robolectric.buildActivity(PersonalSettingActivity.class).setup().get();
        settle(10);
        CheckBox autoConnect = (CheckBox) page.findViewById(R.id.auto_connect_printer_cb);
        CheckBox purchase = (CheckBox) page.findViewById(R.id.device_manifest_purchase_cb);
        CheckBox negative = (CheckBox) page.findViewById(R.id.inventory_setting_negative_ship_cb);
        // the book's setting shown (a new book allows negative stock), and the page's reads and its write-back of it done
        LocalBook.waitFor("the book's setting", negative::isChecked);
        AppDriver.awaitBackground();
        settle(2);
        boolean wasNegative = negative.isChecked();
        autoConnect.performClick();
        purchase.performClick();
        negative.performClick();
        settle(20);
        assertTrue(AppPreferences.isAutoConnectPrinter());
        assertEquals(purchase.isChecked(), AppPreferences.isKeyPurchaseCanPrint());

        PersonalSettingActivity again = Robolectric.buildActivity(PersonalSettingActivity.class).setup().get();
        settle(20);
        assertTrue(((CheckBox) again.findViewById(R.id.auto_connect_printer_cb)).isChecked());
        assertEquals(!wasNegative, ((CheckBox) again.findViewById(R.id.inventory_setting_negative_ship_cb)).isChecked());
    }
}
