package com.melvaren.app.ui.pos;

import static com.melvaren.app.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.melvaren.app.AppDriver;
import com.melvaren.app.LocalBook;
import com.melvaren.app.R;
import com.melvaren.app.SignedInShop;
import com.melvaren.app.helper.BuildFlavorConfig;
import com.melvaren.app.ui.user.MemberManageJobTest;
import com.melvaren.app.config.AppConfig;
import com.melvaren.app.ui.qrcode.ScanQRCodeActivity;
import com.melvaren.lib.modcore.model.BookMember;
import com.melvaren.lib.modservice.service.AuthorizeService;
import com.melvaren.stub.server.Store;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

/**
 * POS devices: authorize a POS by scanning its QR, list it, unbind it; and what the POS's wait then
 * hears from the server. CashRegisterManagerActivity is [nc] (no screen of the first commit opens it), so the test
 * opens it; and the POS side starts from the launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class CashRegisterJobTest {

    @After
    public void close() {
        LocalBook.close();
        AppDriver.freshInstall();
    }


    private static void scan(Activity page, String qr) {
        ShadowActivity sp = shadowOf(page);
        Intent scanner = sp.getNextStartedActivityForResult().intent;
        assertEquals(ScanQRCodeActivity.class.getName(), scanner.getComponent().getClassName());
        sp.receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("extra.qrCode", qr));
    }

    private static Store.Member onServer(Application app, String uid) {
        String book = ((SyncUserAgent) UserManager.getInstance(app).getCurrentUser()).getCurrentBookId();
        return SignedInShop.server.getStore().books.get(book).members.get(uid);
    }

    @Test
    public void posAuthorizedByItsQrIsListedThenUnbound() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SignedInShop.openWithPhone(app, "13800006791");
        assertTrue(PermissionManager.refreshRole(app));
        AppDriver.launch();
        String book = ((SyncUserAgent) UserManager.getInstance(app).getCurrentUser()).getCurrentBookId();

        CashRegisterManagerActivity page = Robolectric.buildActivity(CashRegisterManagerActivity.class).setup().get();
        ListView list = page.findViewById(R.id.cash_register_smlv);
        waitFor("the empty device list", () -> list.getAdapter() != null);
        assertEquals(0, list.getAdapter().getCount());

        // a QR that is not the app's is refused
        assertTrue(shadowOf(page).clickMenuItem(R.id.menu_item_add));
        scan(page, "hello");
        assertEquals("二维码有误,请重新扫描", ShadowToast.getTextOfLatestToast());

        // the POS (a device user of its own) shows its authorize QR, as AuthorizePresenter builds it
        JSONObject pos = SignedInShop.post("usermanager/terminal/join", "").getJSONObject("data");
        String posId = pos.getString("id");
        String qr = QrCodeHelper.buildAuthQrCode(posId);
        assertTrue(shadowOf(page).clickMenuItem(R.id.menu_item_add));
        scan(page, qr);
        waitFor("the POS authorized", () -> onServer(app, posId) != null);
        assertEquals(2, onServer(app, posId).type);
        // the POS's wait for authorization now gets the store
        JSONObject heard = SignedInShop.post("syncmanager/machine/scanAuthorizeQuery", "token=" + URLEncoder.encode(pos.getString("token"), "UTF-8")
                + "&uuid=" + URLEncoder.encode(QrCodeHelper.getCode(qr), "UTF-8"));
        assertEquals(heard.toJSONString(), 10000, heard.getIntValue("code"));
        assertEquals(book, heard.getJSONObject("data").getString("id"));
        // the same QR a second time is refused
        assertTrue(shadowOf(page).clickMenuItem(R.id.menu_item_add));
        scan(page, qr);
        AppDriver.pump();

        // the list (opened again) holds the POS; unbinding it after confirming removes it from the store
        CashRegisterManagerActivity again = Robolectric.buildActivity(CashRegisterManagerActivity.class).setup().get();
        ListView devices = again.findViewById(R.id.cash_register_smlv);
        waitFor("the POS listed", () -> devices.getAdapter() != null && devices.getAdapter().getCount() == 1);
        assertEquals(posId, ((BookMember) devices.getAdapter().getItem(0)).getUserId());
        again.onMenuItemClick(0, null, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor("the POS unbound", () -> onServer(app, posId) == null);
        waitFor("the list reloaded", () -> devices.getAdapter().getCount() == 0);
        assertNotNull(onServer(app, ((SyncUserAgent) UserManager.getInstance(app).getCurrentUser()).getUserInfo().getUserId()));
        assertNull(onServer(app, posId));
    }

    /**
     * The POS side: started from the launcher in the cash-register channel, the POS (a device user of its
     * own) shows its authorize code; once the owner's phone has scanned it, the POS joins the store, pulls it, records
     * itself as a device member of it and shows the code its clerks log in with.
     */
    @Test
    public void posWaitingForAuthorizationJoinsTheStore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SyncUserAgent owner = SignedInShop.open(app);
        String book = owner.getCurrentBookId();
        String ownerToken = URLEncoder.encode(owner.getUserInfo().getToken(), "UTF-8");

        // the app now runs as the POS: a device user with no store yet
        JSONObject pos = SignedInShop.post("usermanager/terminal/join", "").getJSONObject("data");
        UserManager.release();
        assertTrue(UserManager.getInstance(app).loginWithToken("", pos.getString("id"), pos.getString("token")).isSuccess());
        SyncUserAgent device = (SyncUserAgent) UserManager.getInstance(app).getCurrentUser();
        assertEquals(0, device.getAccountBooks().length);
        BuildFlavorConfig.setConfig("cashRegister", AppConfig.VERSION_CODE);
        AppDriver.launch();
        AuthorizeActivity screen = AppDriver.next(AuthorizeActivity.class);
        LocalBook.shows(screen, "请用店主手机扫码授权本机");
        String qr = MemberManageJobTest.qrText(screen);
        // the POS waits for the scan
        final Intent[] waiting = new Intent[1];
        LocalBook.waitFor("the wait for authorization", () -> {
            Intent started;
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                if ("action.waitForAuthorize".equals(started.getAction())) waiting[0] = started;
            }
            return waiting[0] != null;
        });

        // the owner's phone scans the POS's code (played on the server), then the POS's wait polls and joins
        JSONObject scanned = SignedInShop.post("syncmanager/machine/scanAuthorize", "token=" + ownerToken + "&bid=" + book
                + "&param=" + URLEncoder.encode(QrCodeHelper.getQrCodeKey(qr), "UTF-8"));
        assertEquals(scanned.toJSONString(), 10000, scanned.getIntValue("code"));
        Robolectric.buildIntentService(AuthorizeService.class, waiting[0]).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
        // the clerks' login wait stops the last AuthorizeService request's thread, which under the test is this one
        Thread.interrupted();
        LocalBook.shows(screen, "请店员扫码登录");
        SyncUserAgent now = (SyncUserAgent) UserManager.getInstance(app).getCurrentUser();
        assertEquals(book, now.getCurrentBookId());
        BookMember self = now.getServiceManager().getPermissionService().findMember(pos.getString("id"));
        assertEquals(1, self.getType());
    }
}
