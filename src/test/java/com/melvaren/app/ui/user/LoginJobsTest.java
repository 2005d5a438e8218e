package com.melvaren.app.ui.user;

import static com.melvaren.app.AppDriver.next;
import static com.melvaren.app.AppDriver.visibleTexts;
import static com.melvaren.app.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.melvaren.app.AppDriver;
import com.melvaren.app.LocalBook;
import com.melvaren.app.R;
import com.melvaren.app.SignedInShop;
import com.melvaren.app.config.AppConfig;
import com.melvaren.app.helper.BuildFlavorConfig;
import com.melvaren.app.ui.guidepage.ChooseRoleActivity;
import com.melvaren.app.ui.loginsplash.LoginSplashActivity;
import com.melvaren.app.ui.main.MainActivity;
import com.melvaren.lib.modcore.model.BookInfo;
import com.melvaren.lib.modcore.model.UserInfo;
import com.melvaren.lib.modservice.parser.ContentValuesConverter;
import com.melvaren.lib.modservice.provider.ProviderContract;
import com.melvaren.stub.server.Store;
import com.melvaren.stub.server.StubServer;
import com.melvaren.useragent.SyncUserAgent;
import com.melvaren.useragent.UserManager;
import com.melvaren.useragent.api.UserRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;

/** Pick one of several stores, developer token login, the location report of a login, the register/login guide. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @After
    public void close() {
        LocalBook.close();
        AppDriver.freshInstall();
        if (server != null) {
            server.stop();
        }
    }

    /**
     * A clerk of two stores, whose current book is the one registration made (系统注册初始化001, not a store),
     * starts the app: the splash asks which store; a store where the clerk was stopped can't be entered, the one
     * picked is the current store of the main screen.
     */
    @Test
    public void clerkOfTwoStoresPicksOneAtStart() throws Exception {
        String clerkPhone = "13700002222";
        SyncUserAgent owner = SignedInShop.openWithPhone(app, "13700001111");
        Store store = SignedInShop.server.getStore();
        String east = owner.getCurrentBookId();
        saveBook("东街店", null);
        assertTrue(owner.createNewBook(app));
        String west = owner.getCurrentBookId();
        saveBook("西街店", null);
        String[] codes = new String[2];
        String[] ids = {east, west};
        for (int i = 0; i < 2; i++) {
            assertNotNull(owner.openBook(ids[i]));
            owner.pushCurrentBook();
            assertTrue(owner.setMemberRemoteRole(clerkPhone));
            codes[i] = store.lastCode(clerkPhone, "invite");
        }

        UserManager.release();
        UserManager users = UserManager.getInstance(app);
        UserInfo user = users.autoRegister();
        assertTrue(users.loginWithToken(user.getUserName(), user.getUserId(), user.getToken()).isSuccess());
        assertTrue(users.sendRegisterCode(clerkPhone, false));
        assertTrue(users.registerUser(clerkPhone, "pass1234", store.lastCode(clerkPhone, "regist")).isSuccess());
        SyncUserAgent clerk = (SyncUserAgent) users.getCurrentUser();
        assertTrue(clerk.createNewBook(app));
        String initial = clerk.getCurrentBookId();
        saveBook(null, "系统注册初始化001");
        assertEquals(1, clerk.joinBookBySms(app, codes[0]));
        assertEquals(1, clerk.joinBookBySms(app, codes[1]));
        assertNotNull(clerk.openBook(initial));
        assertNotNull(clerk.refreshUserInfo()); // the profile (phone) as the main screen's background service fetches it
        // the owner has stopped the clerk in 东街店: that store is listed apart and can't be entered
        store.books.get(east).members.get(clerk.getUserInfo().getUserId()).status = 1;
        UserManager.release(); // the app starts anew

        AppDriver.launch();
        ChooseStoreActivity choose = next(ChooseStoreActivity.class);
        final RecyclerView list = choose.findViewById(R.id.choose_store_rv);
        waitFor("the stores", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3
                && list.findViewHolderForAdapterPosition(2) != null);
        assertEquals("西街店", name(list, 0)); // the stopped store comes last, after a spacer
        assertEquals("东街店", name(list, 2));
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals("该店铺已停用", ShadowToast.getTextOfLatestToast());
        assertFalse(choose.isFinishing());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();

        MainActivity main = next(MainActivity.class);
        assertTrue(choose.isFinishing());
        assertEquals(west, ((SyncUserAgent) UserManager.getInstance(app).getCurrentUser()).getCurrentBookId());
        waitFor("the store on the main screen", () -> visibleTexts(main).contains("西街店"));
    }

    private static String name(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.item_choose_store_name_tv))
                .getText().toString();
    }

    /** In the developer build, phone 66880000000 reveals the user id and token fields, and they sign in. */
    @Test
    public void developerTokenLogin() throws Exception {
        server = AppDriver.startServer();
        UserInfo user = new UserRequest().fetchUserInfo();
        LoginActivity login = tokenLogin(user);
        next(ChooseRoleActivity.class); // the user has no store yet
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode()); // what a caller that started it for a result gets
        assertEquals(user.getUserId(), UserManager.getInstance(app).getCurrentUserInfo().getUserId());
        assertEquals(user.getToken(), UserManager.getInstance(app).getCurrentUserInfo().getToken());
    }

    /** A login reports where it happened; the device's fix goes to the data server with the user and model. */
    @Test
    public void loginReportsTheLocation() throws Exception {
        server = AppDriver.startServer();
        Store store = server.getStore();
        UserInfo user = new UserRequest().fetchUserInfo();
        LoginActivity login = tokenLogin(user);
        next(ChooseRoleActivity.class);
        AMapLocation fix = new AMapLocation(LocationManager.GPS_PROVIDER);
        fix.setProvince("浙江省");
        fix.setCity("杭州市");
        fix.setDistrict("西湖区");
        fix.setLatitude(30.26);
        fix.setLongitude(120.13);
        Field asked = LoginActivity.class.getDeclaredField("locationPresenter");
        asked.setAccessible(true);
        ((AMapLocationListener) asked.get(login)).onLocationChanged(fix); // the device answers the login's request

        waitFor("the report", () -> !store.gps.isEmpty());
        Map<String, Object> report = store.gps.get(0);
        assertTrue(report.toString(), report.containsValue("用户登录") && report.containsValue(user.getUserId())
                && report.containsValue("杭州市") && report.containsValue("120.13"));
    }

    /**
     * With no account signed in, the home page shows no store, and its scan icon opens the register/login guide,
     * which leads to login and to registration.
     */
    @Test
    public void loggedOutHomeOpensTheRegisterGuide() throws Exception {
        server = AppDriver.startServer();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppDriver.pump();
        assertFalse(main.findViewById(R.id.fragment_main_my_store_tv).isShown());
        main.findViewById(R.id.fragment_main_title_scan_iv).performClick();

        RegisterGuideActivity guide = next(RegisterGuideActivity.class);
        assertTrue(visibleTexts(guide).toString(), visibleTexts(guide).size() >= 6);
        guide.findViewById(R.id.activity_register_guide_login).performClick();
        next(LoginActivity.class);
        guide.findViewById(R.id.activity_register_guide_register).performClick();
        next(RegisterActivity.class);
    }

    /** The login screen of a developer build (its channel names dev), signing in with the user's id and token. */
    private LoginActivity tokenLogin(UserInfo user) throws Exception {
        AppDriver.launch();
        next(LoginSplashActivity.class).findViewById(R.id.splash_login_bt).performClick();
        LoginActivity login = next(LoginActivity.class);
        EditText phone = login.findViewById(R.id.activity_login_name_et);
        phone.setText("66880000000");
        assertFalse("only a developer build has token login", login.findViewById(R.id.activity_login_user_id_et).isShown());
        BuildFlavorConfig.setConfig("takeout_dev", AppConfig.VERSION_CODE);
        phone.setText("");
        phone.setText("66880000000");
        ((EditText) login.findViewById(R.id.activity_login_password_et)).setText("-");
        assertTrue(login.findViewById(R.id.activity_login_user_id_et).isShown());
        assertTrue(login.findViewById(R.id.activity_login_token_et).isShown());
        ((EditText) login.findViewById(R.id.activity_login_user_id_et)).setText(user.getUserId());
        ((EditText) login.findViewById(R.id.activity_login_token_et)).setText(user.getToken());
        login.findViewById(R.id.activity_login_btn).performClick();
        return login;
    }

    /** Saves the current book's store info as the guide does (only the fields given). */
    private void saveBook(String name, String type) {
        BookInfo info = new BookInfo();
        info.setBookName(name);
        info.setBookType(type);
        app.getContentResolver().update(ProviderContract.BookProviderUris.getBookUri(app.getPackageName()),
                ContentValuesConverter.bookInfoToValues(info), null, null);
    }
}
