package com.melvaren.app.ui.chat.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.melvaren.app.config.AppConfig;
import com.melvaren.app.presenter.impl.AutoConnectPrinterJobTest.Host;
import com.melvaren.app.ui.store.MemberActivity;
import com.melvaren.lib.modservice.parser.ImClient;
import com.melvaren.lib.modservice.parser.ParserRegistry;
import com.melvaren.lib.modservice.service.IMService;
import com.melvaren.lib.modservice.service.MMRDataService;
import com.melvaren.stub.server.StubServer;
import com.melvaren.useragent.SyncUserAgent;
import com.melvaren.useragent.UserManager;
import com.melvaren.useragent.api.ServerConfig;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.session.SessionCustomization;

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

/**
 * Chat (the chat itself: P2PChatJobTest): the session set-up the app registers, and its title-bar
 * button that opens the member a chat is with.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatSessionJobTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private StubServer server;
    private ServiceController<IMService> im;

    @Before
    public void setUp() throws Exception {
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

    @Test
    public void memberButtonOpensTheMemberOfTheSession() throws Exception {
        UserManager um = UserManager.getInstance(app);
        assertTrue(um.sendRegisterCode("13900000005", false));
        assertTrue(um.registerUser("13900000005", "secret88", server.getStore().lastCode("13900000005", "regist")).isSuccess());
        MMRDataService.startEnableNewAccountBook(app);
        Robolectric.buildIntentService(MMRDataService.class, shadowOf(app).getNextStartedService()).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
        String userId = ((SyncUserAgent) um.getCurrentUser()).getUserInfo().getUserId();
        im = Robolectric.buildService(IMService.class).create().startCommand(0, 1);   // learns the members' IM accounts
        for (int i = 0; i < 600 && !ImClient.isLogin(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        ChatSessionSetup.init();      // as SplashActivity does
        SessionCustomization chat = NimUIKit.getCommonP2PSessionCustomization();
        Host screen = Robolectric.buildActivity(Host.class).setup().get();
        chat.buttons.get(0).onClick(screen, null, "u" + userId);

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MemberActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(userId, next.getStringExtra("extra.userId"));
    }
}
