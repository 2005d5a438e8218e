package com.melvaren.lib.modservice.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.melvaren.app.AppDriver;
import com.melvaren.app.config.AppConfig;
import com.melvaren.lib.modservice.parser.ImClient;
import com.melvaren.lib.modservice.parser.ParserRegistry;
import com.melvaren.lib.modservice.parser.ServicePreferences;
import com.melvaren.stub.server.StubServer;
import com.melvaren.useragent.SyncUserAgent;
import com.melvaren.useragent.UserManager;
import com.melvaren.useragent.api.ServerConfig;
import com.melvaren.useragent.result.RegisterResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A signed-in member's IMService logs in to the IM stand-in with the account the server's
 * nimList gives; notices other members sent to that account arrive as action.newManifest (10001)
 * or an account-book refresh (10002).
 */
@RunWith(RobolectricTestRunner.class)
public class IMServiceJobTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private StubServer server;
    private ServiceController<IMService> im;

    @Before
    public void setUp() throws Exception {
        // an IMService of an earlier test may still be logged in, and its mailboxes (the IM cloud) kept
        AppDriver.awaitBackground();
        ImClient.release();
        Field mailboxes = ImClient.class.getDeclaredField("mailboxes");
        mailboxes.setAccessible(true);
        ((Map<?, ?>) mailboxes.get(null)).clear();
        app = RuntimeEnvironment.getApplication();
        ParserRegistry.register(app);
        ServerConfig.setVersionCode(AppConfig.VERSION_CODE);
        server = new StubServer(0, tmp.newFolder("server")).start();
        System.setProperty("mmr.server.port", "" + server.getPort());
        ServerConfig.switchEnvironment(ServerConfig.ENV_LOCAL);
    }

    @After
    public void tearDown() {
        if (im != null) im.destroy();
        UserManager.release();
        server.stop();
    }

    private SyncUserAgent signInWithBook() {
        UserManager um = UserManager.getInstance(app);
        assertTrue(um.sendRegisterCode("13900000002", false));
        RegisterResult result = um.registerUser("13900000002", "secret88",
                server.getStore().lastCode("13900000002", "regist"));
        assertTrue(result.getMessage(), result.isSuccess());
        MMRDataService.startEnableNewAccountBook(app);
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(MMRDataService.class, started).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
        SyncUserAgent agent = (SyncUserAgent) um.getCurrentUser();
        assertTrue(!agent.getCurrentBookId().isEmpty());
        return agent;
    }

    private void settle(boolean loggedIn) throws InterruptedException {
        for (int i = 0; i < 100 && ImClient.isLogin() != loggedIn; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> listen(String action) {
        final List<String> got = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent.getAction());
            }
        }, new IntentFilter(action));
        return got;
    }

    @Test
    public void noticeLeftForMeArrivesWhenIMLogsIn() throws Exception {
        SyncUserAgent me = signInWithBook();
        String myNim = "u" + me.getUserInfo().getUserId();   // what the server's nimList answers
        List<String> got = listen("action.newManifest");
        // another member told me about a new manifest while I was offline
        ImClient.sendMessage(myNim, "{\"bookId\":\"" + me.getCurrentBookId() + "\",\"type\":10001}");
        ImClient.sendMessage(myNim, "{\"bookId\":\"another-book\",\"type\":10001}");

        im = Robolectric.buildService(IMService.class).create().startCommand(0, 1);
        settle(true);

        assertEquals(myNim, ServicePreferences.getNimAccountId(app, me.getUserInfo().getUserId()));
        assertEquals(1, got.size());
    }

    @Test
    public void settingsNoticeRefreshesTheBook() throws Exception {
        SyncUserAgent me = signInWithBook();
        im = Robolectric.buildService(IMService.class).create().startCommand(0, 1);
        settle(true);
        while (shadowOf(app).getNextStartedService() != null) { }

        ImClient.sendMessage("u" + me.getUserInfo().getUserId(),
                "{\"bookId\":\"" + me.getCurrentBookId() + "\",\"type\":10002}");

        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(MMRDataService.class.getName(), started.getComponent().getClassName());
        assertEquals("action.refreshAccountBook", started.getAction());
    }
}
