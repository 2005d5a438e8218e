package com.melvaren.useragent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.melvaren.lib.modcore.model.Cuisine;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modservice.parser.ContentValuesConverter;
import com.melvaren.lib.modservice.parser.CursorParser;
import com.melvaren.lib.modservice.provider.ProviderContract;
import com.melvaren.lib.modservice.service.MMRDataService;
import com.melvaren.lib.modservice.service.UserService;
import com.melvaren.stub.server.StubServer;
import com.melvaren.useragent.api.ServerConfig;
import com.melvaren.useragent.result.LoginResult;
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

import java.io.File;
import java.util.List;

/**
 * Signing in, account books and sync through the app's own services (UserService, MMRDataService),
 * UserManager and SyncUserAgent, against the server stand-in on a free loopback port.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerAccountTest {

    private static final String PHONE = "13900000001";
    private static final String PASSWORD = "secret88";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the application is up; point its server setting at the stand-in
        server = new StubServer(0, tmp.newFolder("server")).start();
        System.setProperty("mmr.server.port", "" + server.getPort());
        ServerConfig.switchEnvironment(ServerConfig.ENV_LOCAL);
    }

    @After
    public void tearDown() {
        UserManager.release();
        server.stop();
    }

    /** Takes the intent the app last started for this service and action, runs it, returns its answer broadcast. */
    private Intent run(Class<? extends IntentService> service, String action) {
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
        } while (started != null && !(service.getName().equals(started.getComponent().getClassName())
                && action.equals(started.getAction())));
        assertNotNull(action + " was not started", started);
        final Intent[] answer = new Intent[1];
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                answer[0] = intent;
            }
        };
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter(action));
        Robolectric.buildIntentService(service, started).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        assertNotNull(action + " gave no answer", answer[0]);
        return answer[0];
    }

    /** Registration as the register screen does it: ask for the SMS code, then register with it. */
    private SyncUserAgent register() {
        UserManager um = UserManager.getInstance(app);
        assertTrue(um.sendRegisterCode(PHONE, false));
        RegisterResult result = um.registerUser(PHONE, PASSWORD, server.getStore().lastCode(PHONE, "regist"));
        assertTrue(result.getMessage(), result.isSuccess());
        return (SyncUserAgent) um.getCurrentUser();
    }

    private SyncUserAgent registerWithBook() {
        SyncUserAgent agent = register();
        MMRDataService.startEnableNewAccountBook(app);
        Intent answer = run(MMRDataService.class, "action.enableNewAccountBook");
        assertTrue(answer.getStringExtra("extra.resultDescription"), answer.getBooleanExtra("extra.result", false));
        return agent;
    }

    @Test
    public void registerWithSmsCode() {
        UserService.startRequestRegistCode(app, PHONE, false);
        assertTrue(run(UserService.class, "action.requestRegistCode").getBooleanExtra(UserService.EXTRA_RESULT, false));
        String code = server.getStore().lastCode(PHONE, "regist");
        assertFalse(code.isEmpty());

        UserService.startUserRegister(app, PHONE, PASSWORD, code);
        RegisterResult result = (RegisterResult) run(UserService.class, "action.userRegister")
                .getParcelableExtra(UserService.EXTRA_USER_REGISTER_RESULT);
        assertTrue(result.getMessage(), result.isSuccess());
        ServiceAgent current = UserManager.getInstance(app).getCurrentUser();
        assertTrue(current instanceof SyncUserAgent);
        assertEquals(result.getUserInfo().getUserId(), ((SyncUserAgent) current).getUserInfo().getUserId());
    }

    @Test
    public void logInWithPassword() {
        String userId = register().getUserInfo().getUserId();
        UserManager.getInstance(app).switchToLocalUser();

        UserService.startLogin(app, PHONE, PASSWORD);
        LoginResult result = (LoginResult) run(UserService.class, "action.login").getParcelableExtra(UserService.EXTRA_LOGIN_RESULT);
        assertTrue(result.getMessage(), result.isSuccess());
        SyncUserAgent current = (SyncUserAgent) UserManager.getInstance(app).getCurrentUser();
        assertEquals(userId, current.getUserInfo().getUserId());
        assertFalse(current.getUserInfo().getToken().isEmpty());
    }

    @Test
    public void wrongPasswordIsRefused() {
        register();
        UserManager.getInstance(app).switchToLocalUser();

        UserService.startLogin(app, PHONE, "wrong-password");
        LoginResult result = (LoginResult) run(UserService.class, "action.login").getParcelableExtra(UserService.EXTRA_LOGIN_RESULT);
        assertFalse(result.isSuccess());
        assertFalse(result.getMessage().isEmpty());
        assertTrue(UserManager.getInstance(app).getCurrentUser() instanceof LegacyServiceAgent);
    }

    @Test
    public void createdBookIsPulledAndOpened() {
        SyncUserAgent agent = registerWithBook();
        String bookId = agent.getCurrentBookId();
        assertFalse(bookId.isEmpty());
        assertTrue(new File(agent.getBookDbPath(bookId)).length() > 0);
        assertNotNull(agent.getServiceManager());
        // the sync agent reads the book.* keys the server wrote into the pulled database
        assertNotNull(agent.createSyncSession(bookId));
    }

    @Test
    public void pushedChangeIsPulledOnSecondNode() throws Exception {
        String bookId = registerWithBook().getCurrentBookId();
        UserManager.release();

        // the same account signs in on a second device, which connects the book as a new node
        Context second = new SecondDevice(app, tmp.newFolder("device2"));
        UserManager.getInstance(second);
        UserService.startLogin(app, PHONE, PASSWORD);
        LoginResult login = (LoginResult) run(UserService.class, "action.login").getParcelableExtra(UserService.EXTRA_LOGIN_RESULT);
        assertTrue(login.getMessage(), login.isSuccess());
        assertEquals(bookId, ((SyncUserAgent) UserManager.getInstance(second).getCurrentUser()).getCurrentBookId());
        assertTrue(products().isEmpty());
        UserManager.release();

        // the first device adds a product and pushes it
        UserManager.getInstance(app);
        Cuisine milk = new Cuisine();
        milk.uuid = "p-豆浆";
        milk.name = "豆浆";
        milk.sellPrice = 2;
        milk.type = String.valueOf(Product.TYPE_GENERAL);
        assertNotNull(app.getContentResolver().insert(ProviderContract.ProductUriProvider.productUri(app.getPackageName()),
                ContentValuesConverter.cuisineToValues(milk)));
        MMRDataService.startPushAllAccountBooks(app);
        assertTrue(run(MMRDataService.class, "action.pushAllAccountBooks").getBooleanExtra("extra.result", false));
        UserManager.release();

        // the second device pulls it
        UserManager.getInstance(second);
        MMRDataService.startRefreshAccountBook(app);
        Intent pulled = run(MMRDataService.class, "action.refreshAccountBook");
        assertTrue(pulled.getStringExtra("extra.resultDescription"), pulled.getBooleanExtra("extra.result", false));
        List<Product> products = products();
        assertEquals(1, products.size());
        assertEquals("豆浆", products.get(0).name);
    }

    @Test
    public void expiredTokenSignsTheUserOut() {
        SyncUserAgent agent = registerWithBook();
        server.getStore().expireToken(agent.getUserInfo().getToken());

        MMRDataService.startRefreshAccountBook(app);
        Intent answer = run(MMRDataService.class, "action.refreshAccountBook");
        assertFalse(answer.getBooleanExtra("extra.authorityResult", true));
        assertFalse(answer.getBooleanExtra("extra.result", true));
        assertTrue(agent.getUserInfo().getToken().isEmpty());
    }

    private List<Product> products() {
        Cursor c = app.getContentResolver().query(ProviderContract.ProductUriProvider.getProductsUri(app.getPackageName()),
                null, null, null, null);
        List<Product> list = CursorParser.getProducts(c);
        c.close();
        return list;
    }

    /** A second device: the same app with its own data directory. */
    private static class SecondDevice extends ContextWrapper {
        private final File dir;

        SecondDevice(Context base, File dir) {
            super(base);
            this.dir = dir;
        }

        @Override
        public File getDatabasePath(String name) {
            return new File(dir, name);
        }

        @Override
        public Context getApplicationContext() {
            return this;
        }
    }
}
