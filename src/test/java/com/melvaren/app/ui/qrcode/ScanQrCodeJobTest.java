package com.melvaren.app.ui.qrcode;

import static com.melvaren.app.AppDriver.next;
import static com.melvaren.app.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.melvaren.app.AppDriver;
import com.melvaren.app.LocalBook;
import com.melvaren.app.R;
import com.melvaren.app.SignedInShop;
import com.melvaren.app.ui.devices.PrinterManagerActivity;
import com.melvaren.app.ui.devices.PrinterSettingActivity;
import com.melvaren.app.ui.devices.WifiListActivity;
import com.melvaren.app.ui.main.MainActivity;
import com.melvaren.lib.modcore.model.BookInfo;
import com.melvaren.lib.modcore.model.UserInfo;
import com.melvaren.lib.modservice.parser.ContentValuesConverter;
import com.melvaren.lib.modservice.provider.ProviderContract;
import com.melvaren.useragent.PermissionManager;
import com.melvaren.useragent.SyncUserAgent;
import com.melvaren.useragent.UserManager;
import com.melvaren.useragent.util.QrCodeHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.URLEncoder;
import java.util.Collections;

/**
 * Scan any QR from the home page's scan icon: a code that is not the app's is refused, a POS's authorize
 * code authorizes it, a POS's member-login code logs the owner in there (what the POS's waits then hear is
 * read from the server), and a cloud printer's 7-field code opens its setup (the printer's activation info from
 * the server, its Wi-Fi picked from the scan list).
 */
@RunWith(RobolectricTestRunner.class)
public class ScanQrCodeJobTest {

    @After
    public void close() {
        LocalBook.close();
        AppDriver.freshInstall();
    }


    private static MainActivity openMain(Application app) throws Exception {
        SignedInShop.openWithPhone(app, "13800005679");
        BookInfo info = new BookInfo();
        info.setBookName("老王小馆");
        app.getContentResolver().update(ProviderContract.BookProviderUris.getBookUri(app.getPackageName()),
                ContentValuesConverter.bookInfoToValues(info), null, null);
        AppDriver.launch();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final TextView store = main.findViewById(R.id.fragment_main_my_store_tv);
        waitFor("the store list", () -> store.isShown() && store.length() > 0);
        assertTrue(PermissionManager.refreshRole(app));
        return main;
    }

    /** The scan icon, then the camera's answer (given by the test). */
    private static void scan(MainActivity main, String qr) {
        main.findViewById(R.id.fragment_main_title_scan_iv).performClick();
        ShadowActivity sm = shadowOf(main);
        Intent scanner = sm.getNextStartedActivityForResult().intent;
        assertEquals(ScanQRCodeActivity.class.getName(), scanner.getComponent().getClassName());
        sm.receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("extra.qrCode", qr));
    }

    @Test
    public void homeScanRefusesForeignCodesAuthorizesAPosAndLogsIntoIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = openMain(app);
        SyncUserAgent owner = (SyncUserAgent) UserManager.getInstance(app).getCurrentUser();
        String book = owner.getCurrentBookId();

        scan(main, "hello,world");
        assertEquals("二维码有误,请重新扫描", ShadowToast.getTextOfLatestToast());

        // a POS shows its authorize code; the scan adds it to the store as a device
        JSONObject pos = SignedInShop.post("usermanager/terminal/join", "").getJSONObject("data");
        String posToken = URLEncoder.encode(pos.getString("token"), "UTF-8");
        String auth = QrCodeHelper.buildAuthQrCode(pos.getString("id"));
        scan(main, auth);
        waitFor("the POS authorized", () -> SignedInShop.server.getStore().books.get(book).members.containsKey(pos.getString("id")));
        JSONObject heard = SignedInShop.post("syncmanager/machine/scanAuthorizeQuery", "token=" + posToken
                + "&uuid=" + URLEncoder.encode(QrCodeHelper.getCode(auth), "UTF-8"));
        assertEquals(book, heard.getJSONObject("data").getString("id"));
        // a second POS is past the unpaid membership's one device (machineCount 1): the server refuses it
        String second = SignedInShop.post("usermanager/terminal/join", "").getJSONObject("data").getString("id");
        scan(main, QrCodeHelper.buildAuthQrCode(second));
        waitFor("the refusal", () -> "设备授权个数已超过限制".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(SignedInShop.server.getStore().books.get(book).members.containsKey(second));

        // the POS then shows its member-login code; the owner's scan logs the owner in there
        String login = QrCodeHelper.buildMemberLoginQrCode(book);
        JSONObject waiting = SignedInShop.post("syncmanager/machine/scanLoginQuery", "token=" + posToken
                + "&uuid=" + URLEncoder.encode(QrCodeHelper.getCode(login), "UTF-8"));
        assertEquals(20206, waiting.getIntValue("code"));
        scan(main, login);
        waitFor("the member login", () -> SignedInShop.post("syncmanager/machine/scanLoginQuery", "token=" + posToken
                + "&uuid=" + URLEncoder.encode(QrCodeHelper.getCode(login), "UTF-8")).getIntValue("code") == 10000);
        JSONObject who = SignedInShop.post("syncmanager/machine/scanLoginQuery", "token=" + posToken
                + "&uuid=" + URLEncoder.encode(QrCodeHelper.getCode(login), "UTF-8"));
        assertEquals(owner.getUserInfo().getUserId(), who.getJSONObject("data").getString("uid"));
    }

    @Test
    public void homeScanOfAnotherStoresCodeJoinsThatStore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // another shop's owner shows the store code
        SyncUserAgent other = SignedInShop.openWithPhone(app, "13800005680");
        String otherStore = other.getCurrentBookId();
        BookInfo info = new BookInfo();
        info.setBookName("老李面馆");
        app.getContentResolver().update(ProviderContract.BookProviderUris.getBookUri(app.getPackageName()),
                ContentValuesConverter.bookInfoToValues(info), null, null);
        assertTrue(other.pushCurrentBook() > 0);
        String qr = QrCodeHelper.buildBookShareUrl(other.getServiceManager(), other.getUserInfo(), otherStore);
        // this phone's user, with a shop of its own, scans it from the home page
        UserManager.release();
        UserInfo me = UserManager.getInstance(app).autoRegister();
        assertTrue(UserManager.getInstance(app).loginWithToken(me.getUserName(), me.getUserId(), me.getToken()).isSuccess());
        SyncUserAgent agent = (SyncUserAgent) UserManager.getInstance(app).getCurrentUser();
        assertTrue(agent.getLastError(), agent.createNewBook(app));
        BookInfo mine = new BookInfo();
        mine.setBookName("小张便利店");
        app.getContentResolver().update(ProviderContract.BookProviderUris.getBookUri(app.getPackageName()),
                ContentValuesConverter.bookInfoToValues(mine), null, null);
        AppDriver.launch();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final TextView store = main.findViewById(R.id.fragment_main_my_store_tv);
        waitFor("the store list", () -> store.isShown() && store.length() > 0);

        scan(main, qr);
        waitFor("the join", () -> "加店成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(SignedInShop.server.getStore().books.get(otherStore).members.containsKey(me.getUserId()));
        assertEquals(2, UserManager.getInstance(app).getCurrentUser().getAccountBooks().length);
        assertEquals(otherStore, ((SyncUserAgent) UserManager.getInstance(app).getCurrentUser()).getCurrentBookId());
        LocalBook.settle(); // the home page reloads its store list with the joined store
    }

    @Test
    public void cloudPrinterCodeOpensItsSetupWithItsWifi() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = openMain(app);
        // printer AP name, AP password, printer address, port, mac, maker, model
        scan(main, "PRT-5801,12345678,127.0.0.1,9100,AA:BB:CC:00:11:22,云打印,CP-58");
        next(PrinterManagerActivity.class);
        PrinterSettingActivity setting = next(PrinterSettingActivity.class);
        // the server's activation info for this printer arrives and fills the page
        waitFor("the printer's activation info", () -> "CP-58".equals(LocalBook.text(setting, R.id.setting_printer_model_tv)));
        assertEquals("云打印", LocalBook.text(setting, R.id.setting_printer_name_tv));
        assertEquals(1, SignedInShop.server.getStore().printers.size());
        assertEquals("AA:BB:CC:00:11:22", SignedInShop.server.getStore().printers.values().iterator().next().get("mac"));

        // its Wi-Fi is picked from the scan list
        ScanResult net = ReflectionHelpers.callConstructor(ScanResult.class);
        net.SSID = "店里WiFi";
        WifiManager wifi = (WifiManager) app.getSystemService(android.content.Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(Collections.singletonList(net));
        setting.findViewById(R.id.setting_printer_wifi_name_ll).performClick();
        ShadowActivity ss = shadowOf(setting);
        Intent pick = ss.getNextStartedActivityForResult().intent;
        assertEquals(WifiListActivity.class.getName(), pick.getComponent().getClassName());
        WifiListActivity list = Robolectric.buildActivity(WifiListActivity.class, pick).setup().get();
        ListView nets = list.findViewById(R.id.wifi_list_lv);
        assertEquals(1, nets.getAdapter().getCount());
        nets.performItemClick(nets.getAdapter().getView(0, null, nets), 0, 0);
        assertTrue(list.isFinishing());
        ShadowActivity sl = shadowOf(list);
        ss.receiveResult(pick, sl.getResultCode(), sl.getResultIntent());
        assertEquals("店里WiFi", LocalBook.text(setting, R.id.setting_printer_wifi_name_et));
    }
}
