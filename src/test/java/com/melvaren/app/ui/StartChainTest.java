package com.melvaren.app.ui;

import static com.melvaren.app.AppDriver.next;
import static com.melvaren.app.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.melvaren.app.AppDriver;
import com.melvaren.app.LocalBook;
import com.melvaren.app.R;
import com.melvaren.app.ui.guidepage.ChooseRoleActivity;
import com.melvaren.app.ui.guidepage.ChooseStoreTypeActivity;
import com.melvaren.app.ui.guidepage.GuideStoreInfoActivity;
import com.melvaren.app.ui.loginsplash.LoginSplashActivity;
import com.melvaren.app.ui.main.MainActivity;
import com.melvaren.app.ui.splash.SplashActivity;
import com.melvaren.app.ui.user.LoginActivity;
import com.melvaren.app.ui.user.MeActivity;
import com.melvaren.app.ui.user.RegisterActivity;
import com.melvaren.stub.server.StubServer;
import com.melvaren.useragent.api.ServerConfig;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The way in from the launcher, each test on a fresh install of the app. The server
 * stand-in lives for the whole class: the two login tests log in as the user the register test (first by name) registered.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartChainTest {

    private static final String PHONE = "13800001234";
    private static final String PASSWORD = "pass1234";

    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppDriver.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void freshInstall() throws Exception {
        // this test's application read the server setting anew: point it at the class's server again
        System.setProperty("mmr.server.port", String.valueOf(server.getPort()));
        ServerConfig.switchEnvironment(ServerConfig.ENV_LOCAL);
        AppDriver.freshInstall();
    }

    @After
    public void release() {
        AppDriver.freshInstall();
    }

    /** Silent registration at start, register with the SMS code, role, store type, store info; then a first sale with no stock. */
    @Test
    public void firstRegisterRoleStoreTypeStoreInfoThenMainShowsTabs() throws Exception {
        LoginSplashActivity splash = launchToLoginSplash();
        splash.findViewById(R.id.splash_register_bt).performClick();

        RegisterActivity register = next(RegisterActivity.class);
        text(register, R.id.activity_regist_phone_et, PHONE);
        register.findViewById(R.id.get_checkcode_tv).performClick();
        waitFor("the SMS code", () -> server.getStore().lastCode(PHONE, "regist") != null);
        text(register, R.id.check_code_et, server.getStore().lastCode(PHONE, "regist"));
        text(register, R.id.login_password_et, PASSWORD);
        ((CheckBox) register.findViewById(R.id.activity_register_agreement_cb)).setChecked(true);
        assertTrue(register.findViewById(R.id.regist_commit_bt).isEnabled());
        register.findViewById(R.id.regist_commit_bt).performClick();

        ChooseRoleActivity role = next(ChooseRoleActivity.class);
        for (int choice : new int[] {R.id.guide_role_boss_iv, R.id.guide_role_manager_iv, R.id.guide_role_clerk_iv}) {
            View v = role.findViewById(choice);
            waitFor("a role choice drawn with a size", () -> v.getWidth() > 0 && v.getHeight() > 0);
        }
        role.findViewById(R.id.guide_role_manager_iv).performClick(); // boss needs a paid membership; the stand-in has none
        role.findViewById(R.id.guide_role_next_bt).performClick();

        ChooseStoreTypeActivity type = next(ChooseStoreTypeActivity.class);
        final RecyclerView types = type.findViewById(R.id.guide_choose_type_rv);
        waitFor("the store types", () -> types.findViewHolderForAdapterPosition(1) != null);
        types.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitFor("下一步, once the book info has loaded", () -> type.findViewById(R.id.guide_choose_type_next_bt).isEnabled());
        type.findViewById(R.id.guide_choose_type_next_bt).performClick();

        GuideStoreInfoActivity info = next(GuideStoreInfoActivity.class);
        text(info, R.id.guide_info_name_et, "小王外卖");
        locate(info, "浙江省", "杭州市", "西湖区", 30.26, 120.13);
        waitFor("the address", () -> ((EditText) info.findViewById(R.id.guide_info_input_address_et)).length() > 0);
        assertEquals("浙江省杭州市西湖区", ((EditText) info.findViewById(R.id.guide_info_input_address_et)).getText().toString());
        info.findViewById(R.id.guide_info_finish_bt).performClick();

        MainActivity main = next(MainActivity.class);
        assertTrue(info.isFinishing());
        assertTabs(main);
        assertTrue(AppDriver.visibleTexts(main).contains("小王外卖"));
        // the new store's first sale, of something with nothing in stock, is saved
        LocalBook.manifest(com.melvaren.lib.modcore.model.Manifest.TYPE_SHIPMENT, LocalBook.product(RuntimeEnvironment.getApplication(), "可乐", 3), 1, 3);

        // the new user has no nickname; the home avatar opens the Me page, which names him by his phone
        main.findViewById(R.id.fragment_main_title_avatar).performClick();
        MeActivity me = next(MeActivity.class);
        waitFor("the user row", () -> me.findViewById(R.id.me_user_info_rl).isShown());
        assertFalse("the Me page stays open", me.isFinishing());
        assertTrue(AppDriver.visibleTexts(me).toString(), AppDriver.visibleTexts(me).toString().contains(PHONE + "  (麦号:"));
        AppDriver.leave();
        AppDriver.leave(); // leaving backs the store up to the server, for loginOnFreshInstallThenMain
    }

    /** The user the register test made logs in on a fresh install and gets the main screen of the store it made. */
    @Test
    public void loginOnFreshInstallThenMain() throws Exception {
        LoginActivity login = openLogin();
        text(login, R.id.activity_login_name_et, PHONE);
        text(login, R.id.activity_login_password_et, PASSWORD);
        login.findViewById(R.id.activity_login_btn).performClick();

        MainActivity main = next(MainActivity.class);
        assertTabs(main);
        assertTrue(AppDriver.visibleTexts(main).contains("小王外卖"));
    }

    /** Wrong password: the server's error is shown and the login screen stays. */
    @Test
    public void wrongPasswordShowsTheErrorAndStays() throws Exception {
        final LoginActivity login = openLogin();
        text(login, R.id.activity_login_name_et, PHONE);
        text(login, R.id.activity_login_password_et, "wrong-pass");
        login.findViewById(R.id.activity_login_btn).performClick();

        waitFor("the login answer", () -> login.findViewById(R.id.activity_login_btn).isEnabled());
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("密码错误"));
        assertFalse(login.isFinishing());
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private static LoginSplashActivity launchToLoginSplash() throws Exception {
        Activity first = AppDriver.launch();
        assertTrue(first instanceof SplashActivity);
        return next(LoginSplashActivity.class);
    }

    private static LoginActivity openLogin() throws Exception {
        LoginSplashActivity splash = launchToLoginSplash();
        splash.findViewById(R.id.splash_login_bt).performClick();
        return next(LoginActivity.class);
    }

    private static void text(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * The user taps "get address"; the device answers with this fix (AMap can't locate here), handed to the
     * listener the screen asked with.
     */
    private static void locate(GuideStoreInfoActivity info, String province, String city, String district,
                               double latitude, double longitude) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        info.findViewById(R.id.guide_info_get_address_view).performClick();
        AMapLocation fix = new AMapLocation(LocationManager.GPS_PROVIDER);
        fix.setProvince(province);
        fix.setCity(city);
        fix.setDistrict(district);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        Field asked = GuideStoreInfoActivity.class.getDeclaredField("storeInfoPresenter");
        asked.setAccessible(true);
        ((AMapLocationListener) asked.get(info)).onLocationChanged(fix);
    }

    private static void assertTabs(MainActivity main) throws Exception {
        final ViewGroup home = main.findViewById(R.id.fragment_main_content);
        waitFor("the home page's content", () -> home.getChildCount() > 0 && home.getChildAt(0).isShown());
        RadioGroup tabs = main.findViewById(R.id.main_icon_rg);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            View tab = tabs.getChildAt(i);
            if (tab.getVisibility() == View.VISIBLE) {
                shown.add(((android.widget.TextView) tab).getText().toString());
            }
        }
        assertTrue(shown.toString(), shown.contains("首页") && shown.contains("单据") && shown.contains("设置"));
        assertEquals(R.id.tab_home_rb, tabs.getCheckedRadioButtonId());
    }
}
