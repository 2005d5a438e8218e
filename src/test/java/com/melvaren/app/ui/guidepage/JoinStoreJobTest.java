package com.melvaren.app.ui.guidepage;

import static com.melvaren.app.AppDriver.next;
import static com.melvaren.app.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.melvaren.app.AppDriver;
import com.melvaren.app.LocalBook;
import com.melvaren.app.R;
import com.melvaren.app.SignedInShop;
import com.melvaren.app.ui.main.MainActivity;
import com.melvaren.app.ui.qrcode.ScanQRCodeActivity;
import com.melvaren.lib.modcore.model.UserInfo;
import com.melvaren.stub.server.Store;
import com.melvaren.useragent.SyncUserAgent;
import com.melvaren.useragent.UserManager;
import com.melvaren.useragent.util.QrCodeHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A new user takes the clerk role and joins an existing store by its QR code or by an SMS invite code. */
@RunWith(RobolectricTestRunner.class)
public class JoinStoreJobTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private String store;

    @After
    public void close() {
        LocalBook.close();
        AppDriver.freshInstall();
    }

    @Test
    public void clerkJoinsByTheStoreQrCode() throws Exception {
        SyncUserAgent owner = SignedInShop.openWithPhone(app, "13700003333");
        store = owner.getCurrentBookId();
        String qr = QrCodeHelper.buildBookShareUrl(owner.getServiceManager(), owner.getUserInfo(), store);
        GuideScanQrCodeActivity join = newClerk();

        join.findViewById(R.id.guide_scan_code_bt).performClick();
        Intent scanner = shadowOf(join).getNextStartedActivityForResult().intent;
        assertEquals(ScanQRCodeActivity.class.getName(), scanner.getComponent().getClassName());
        shadowOf(join).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("extra.qrCode", qr));
        joined(join);
    }

    @Test
    public void clerkJoinsByAnSmsInviteCode() throws Exception {
        String phone = "13700005555";
        SyncUserAgent owner = SignedInShop.openWithPhone(app, "13700004444");
        store = owner.getCurrentBookId();
        assertTrue(owner.setMemberRemoteRole(phone));
        String code = SignedInShop.server.getStore().lastCode(phone, "invite");
        GuideScanQrCodeActivity join = newClerk();
        EditText invite = join.findViewById(R.id.guide_invite_et);

        invite.setText("000000".equals(code) ? "111111" : "000000");
        join.findViewById(R.id.guide_invite_next_ib).performClick();
        waitFor("the refusal", () -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().length() > 0);
        assertFalse(join.isFinishing());

        invite.setText(code);
        join.findViewById(R.id.guide_invite_next_ib).performClick();
        joined(join);
    }

    /** A user new on this device (signed in, no store yet) at the role page picks clerk and goes on. */
    private GuideScanQrCodeActivity newClerk() throws Exception {
        UserManager.release();
        UserManager users = UserManager.getInstance(app);
        UserInfo user = users.autoRegister();
        assertTrue(users.loginWithToken(user.getUserName(), user.getUserId(), user.getToken()).isSuccess());
        AppDriver.launch(); // the app runs (its services, the bound service); the test opens the role page
        ChooseRoleActivity role = Robolectric.buildActivity(ChooseRoleActivity.class).setup().get();
        role.findViewById(R.id.guide_role_clerk_iv).performClick();
        role.findViewById(R.id.guide_role_next_bt).performClick();
        return next(GuideScanQrCodeActivity.class);
    }

    /** The join page opens the main screen and closes; the user is a member of the store, now the current one. */
    private void joined(GuideScanQrCodeActivity join) throws Exception {
        waitFor("the main screen", () -> {
            Intent started;
            while ((started = shadowOf(app).getNextStartedActivity()) != null) {
                if (MainActivity.class.getName().equals(started.getComponent().getClassName())) {
                    return true;
                }
            }
            return false;
        });
        assertTrue(join.isFinishing());
        SyncUserAgent clerk = (SyncUserAgent) UserManager.getInstance(app).getCurrentUser();
        assertEquals(store, clerk.getCurrentBookId());
        Store.Member member = SignedInShop.server.getStore().books.get(store).members.get(clerk.getUserInfo().getUserId());
        assertNotNull(member);
    }
}
