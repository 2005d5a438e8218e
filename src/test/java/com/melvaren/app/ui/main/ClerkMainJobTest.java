package com.melvaren.app.ui.main;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.melvaren.app.AppDriver;
import com.melvaren.app.LocalBook;
import com.melvaren.app.R;
import com.melvaren.app.SignedInShop;
import com.melvaren.app.ui.contacts.RelationshipActivity;
import com.melvaren.app.ui.devices.DeviceManageActivity;
import com.melvaren.app.ui.inventory.InventoryActivity;
import com.melvaren.app.ui.manifest.ManifestActivity;
import com.melvaren.app.ui.manifest.PendingOpActivity;
import com.melvaren.app.ui.qrcode.ScanQRCodeActivity;
import com.melvaren.app.ui.user.BookInfoActivity;
import com.melvaren.lib.modcore.model.BookInfo;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.UserInfo;
import com.melvaren.lib.modservice.parser.ContentValuesConverter;
import com.melvaren.lib.modservice.provider.ProviderContract;
import com.melvaren.lib.modservice.service.ManifestOperateService;
import com.melvaren.useragent.PermissionManager;
import com.melvaren.useragent.SyncUserAgent;
import com.melvaren.useragent.UserManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A second account joins the owner's store by an SMS invite code (as a clerk); the app started from the
 * launcher opens the main screen, which lays the clerk's home over the tabs: the store's name, and tiles that
 * open the store info, orders, devices, members, held orders, inventory and scan pages, a badge counting held
 * orders, and sync the store.
 */
@RunWith(RobolectricTestRunner.class)
public class ClerkMainJobTest {

    @After
    public void close() {
        LocalBook.close();
        AppDriver.freshInstall();
    }

    @Test
    public void clerkHomeShowsTheStoreAndOpensItsPages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SyncUserAgent owner = SignedInShop.openWithPhone(app, "13700006666");
        BookInfo info = new BookInfo();
        info.setBookName("街角小店");
        app.getContentResolver().update(ProviderContract.BookProviderUris.getBookUri(app.getPackageName()),
                ContentValuesConverter.bookInfoToValues(info), null, null);
        assertTrue(owner.pushCurrentBook() > 0);
        assertTrue(owner.setMemberRemoteRole("13700007777"));
        String code = SignedInShop.server.getStore().lastCode("13700007777", "invite");

        UserManager.release();
        UserManager users = UserManager.getInstance(app);
        UserInfo user = users.autoRegister();
        assertTrue(users.loginWithToken(user.getUserName(), user.getUserId(), user.getToken()).isSuccess());
        assertTrue(users.sendRegisterCode("13700007777", false)); // the splash lets in a user with a phone
        assertTrue(users.registerUser("13700007777", "pass1234",
                SignedInShop.server.getStore().lastCode("13700007777", "regist")).isSuccess());
        SyncUserAgent clerk = (SyncUserAgent) users.getCurrentUser();
        assertNotNull(clerk.refreshUserInfo());
        assertEquals(1, clerk.joinBookBySms(app, code));

        AppDriver.launch();
        MainActivity main = AppDriver.next(MainActivity.class);
        View container = main.findViewById(R.id.fragment_container);
        AppDriver.waitFor("the clerk's home", () -> clerk(main) != null && container.isShown());
        assertTrue(PermissionManager.isStaff());
        View home = clerk(main).getView();
        TextView store = home.findViewById(R.id.clerk_store_name_tv);
        AppDriver.waitFor("the store name", () -> "街角小店".equals(store.getText().toString()));
        while (shadowOf(app).getNextStartedActivity() != null) ; // what the app opened on its way in

        assertEquals(BookInfoActivity.class.getName(), click(home, R.id.clerk_store_name_tv));
        assertEquals(ManifestActivity.class.getName(), click(home, R.id.clerk_main_order_rl));
        assertEquals(DeviceManageActivity.class.getName(), click(home, R.id.clerk_main_device_rl));
        assertEquals(RelationshipActivity.class.getName(), click(home, R.id.clerk_main_member_rl));
        assertEquals(InventoryActivity.class.getName(), click(home, R.id.clerk_main_inventory_rl));
        assertEquals(ScanQRCodeActivity.class.getName(), click(home, R.id.clerk_main_scan_code_rl));

        // an order the clerk holds (挂单) shows on the held-orders badge
        TextView held = home.findViewById(R.id.clerk_pending_count_tv);
        assertEquals(View.GONE, held.getVisibility());
        ManifestOperateService srv = Robolectric.setupService(ManifestOperateService.class);
        srv.startNewManifest(Manifest.TYPE_SHIPMENT);
        List<Manifest.ManifestTransaction> lines = srv.getManifestTransactionsFor(LocalBook.product(app, "可乐", 5), null);
        lines.get(0).setProductCount(1);
        srv.addTransactions(lines);
        assertNotNull(srv.pendingManifest());
        AppDriver.waitFor("the held-order badge", () -> held.isShown() && "1".equals(held.getText().toString()));
        assertEquals(PendingOpActivity.class.getName(), click(home, R.id.clerk_pending_count_tv));

        home.findViewById(R.id.clerk_synchronization_rl).performClick();
        AppDriver.waitFor("the sync", () -> "同步成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static Fragment clerk(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag("clerk");
    }

    private static String click(View home, int id) {
        home.findViewById(id).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return started == null ? null : started.getComponent().getClassName();
    }
}
