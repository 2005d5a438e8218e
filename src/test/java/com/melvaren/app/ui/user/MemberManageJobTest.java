package com.melvaren.app.ui.user;

import static com.melvaren.app.AppDriver.next;
import static com.melvaren.app.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.melvaren.app.AppDriver;
import com.melvaren.app.LocalBook;
import com.melvaren.app.R;
import com.melvaren.app.SignedInShop;
import com.melvaren.app.ui.contacts.ContactsListJobTest.PhoneBook;
import com.melvaren.app.ui.contacts.PhoneContactListActivity;
import com.melvaren.app.ui.qrcode.QrCodeActivity;
import com.melvaren.app.ui.store.MemberActivity;
import com.melvaren.app.ui.store.PhoneQrCodeActivity;
import com.melvaren.app.widget.WheelSelectView;
import com.melvaren.lib.modcore.model.BookInfo;
import com.melvaren.lib.modcore.model.BookMember;
import com.melvaren.lib.modservice.parser.ContentValuesConverter;
import com.melvaren.lib.modservice.provider.ProviderContract;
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
 * Store QR, SMS invite from the phone book, member management, member detail. MemberManageActivity
 * and QrCodeActivity are [nc] (no screen of the first commit opens them), so the test opens them; the invite page,
 * the phone book and the member page are reached from the member page's entries.
 */
@RunWith(RobolectricTestRunner.class)
public class MemberManageJobTest {

    private static final String CLERK = "05AC9D96-99B7-11E5-A26A-6D60D60F6875";
    private static final String MANAGER = "05A7D86A-99B7-11E5-A26A-6D60D60F6875";

    @After
    public void close() {
        LocalBook.close();
        AppDriver.freshInstall();
    }

    @Test
    public void aShopWithoutOtherMembersSaysSoAndCloses() throws Exception {
        SignedInShop.openWithPhone(RuntimeEnvironment.getApplication(), "13800006789");
        AppDriver.launch();
        final MemberManageActivity page = Robolectric.buildActivity(MemberManageActivity.class).setup().get();
        waitFor("the member list", page::isFinishing);
        assertEquals("当前店铺不存在其他成员", ShadowToast.getTextOfLatestToast());
    }


    /** What the QR image on the screen says (read back with zxing). */
    public static String qrText(Activity page) throws Exception {
        Bitmap bm = ((BitmapDrawable) ((ImageView) page.findViewById(R.id.qr_code_iv)).getDrawable()).getBitmap();
        int w = bm.getWidth(), h = bm.getHeight();
        int[] px = new int[w * h];
        bm.getPixels(px, 0, w, 0, 0, w, h);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px)))).getText();
    }

    /**
     * The owner's shop shows its store QR; a second phone scans it and joins the store on the server, and its
     * member row (which that phone pushes by sync) goes into the owner's book through the provider. Gives the joiner's id.
     */
    private static String aClerkJoinsByTheStoreQr(Application app) throws Exception {
        SignedInShop.openWithPhone(app, "13800006790");
        BookInfo info = new BookInfo(); // the store's name, as the guide saves it: the invite page shows it
        info.setBookName("老王小馆");
        app.getContentResolver().update(ProviderContract.BookProviderUris.getBookUri(app.getPackageName()),
                ContentValuesConverter.bookInfoToValues(info), null, null);
        assertTrue(PermissionManager.refreshRole(app));
        AppDriver.launch();
        QrCodeActivity qr = Robolectric.buildActivity(QrCodeActivity.class, new Intent(app, QrCodeActivity.class)
                .putExtra("key_value_store_name", "老王小馆").putExtra("key_value_entrance_type", 2)).setup().get();
        assertEquals("老王小馆", LocalBook.text(qr, R.id.activity_qr_code_store_name_tv));
        assertEquals("120s", LocalBook.text(qr, R.id.activity_qr_code_timer));
        String url = qrText(qr);
        assertTrue(url, QrCodeHelper.isQrUrl(url));

        JSONObject device = SignedInShop.post("usermanager/terminal/join", "").getJSONObject("data");
        String uid = device.getString("id");
        JSONObject joined = SignedInShop.post("syncmanager/terminal/join", "token=" + URLEncoder.encode(device.getString("token"), "UTF-8")
                + "&param=" + URLEncoder.encode(url, "UTF-8"));
        assertEquals(joined.toJSONString(), 10000, joined.getIntValue("code"));
        String book = ((SyncUserAgent) UserManager.getInstance(app).getCurrentUser()).getCurrentBookId();
        assertEquals(book, joined.getJSONObject("data").getString("id"));

        BookMember m = new BookMember();
        m.setUserId(uid);
        m.setRoleUUID(CLERK);
        m.setNickname("小李");
        m.setType(0);
        assertNotNull(app.getContentResolver().insert(ProviderContract.BookMembers.getContentUri(app.getPackageName()),
                ContentValuesConverter.bookMemberToValues(m)));
        return uid;
    }

    private static Store.Member onServer(Application app, String uid) {
        String book = ((SyncUserAgent) UserManager.getInstance(app).getCurrentUser()).getCurrentBookId();
        return SignedInShop.server.getStore().books.get(book).members.get(uid);
    }

    /** The list row (position in the ListView, headers counted) of the member with this id. */
    private static int rowOf(ListView lv, String uid) {
        ListAdapter a = lv.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            if (a.getItem(i) instanceof BookMember && uid.equals(((BookMember) a.getItem(i)).getUserId())) return i;
        }
        return -1;
    }

    @Test
    public void joinerListedByRoleDisabledThenAnotherInvitedBySms() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String uid = aClerkJoinsByTheStoreQr(app);

        MemberManageActivity page = Robolectric.buildActivity(MemberManageActivity.class).setup().get();
        ListView lv = page.findViewById(R.id.member_list_lv);
        waitFor("the member list", () -> lv.getAdapter() != null && rowOf(lv, uid) > 0);
        int row = rowOf(lv, uid);
        assertEquals("店员", lv.getAdapter().getItem(row - 1));
        View item = lv.getAdapter().getView(row, null, lv);
        CheckBox enabled = item.findViewById(R.id.item_member_cb);
        assertTrue(enabled.isChecked());
        // unchecking disables the member on the server
        enabled.performClick();
        waitFor("the member disabled", () -> onServer(app, uid).status == 1);

        // "+" → invite page (the store QR with an invite button) → phone book → SMS invite
        assertTrue(shadowOf(page).clickMenuItem(R.id.menu_item_add));
        PhoneQrCodeActivity invite = next(PhoneQrCodeActivity.class);
        assertTrue(QrCodeHelper.isQrUrl(qrText(invite)));
        assertEquals("老王小馆", LocalBook.text(invite, R.id.activity_qr_code_store_name_tv));
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        PhoneBook.ROWS.clear();
        PhoneBook.ROWS.add(new String[]{"王五", "139 0000 1111"});
        invite.findViewById(R.id.function_invite_btn).performClick();
        PhoneContactListActivity contacts = next(PhoneContactListActivity.class);
        ListView people = contacts.findViewById(R.id.phone_contact_lv);
        waitFor("the phone book", () -> people.getAdapter() != null && people.getAdapter().getCount() > 0);
        View send = null;
        for (int i = 0; i < people.getAdapter().getCount() && send == null; i++) {
            send = people.getAdapter().getView(i, null, people).findViewById(R.id.phone_send_message_bt);
        }
        assertNotNull(send);
        send.performClick();
        waitFor("the invite sent", () -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(SignedInShop.server.getStore().lastCode("13900001111", "invite"));
    }

    @Test
    public void memberRemarkAndRoleChangedThenRemoved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String uid = aClerkJoinsByTheStoreQr(app);
        MemberManageActivity page = Robolectric.buildActivity(MemberManageActivity.class).setup().get();
        ListView lv = page.findViewById(R.id.member_list_lv);
        waitFor("the member list", () -> lv.getAdapter() != null && rowOf(lv, uid) > 0);
        int row = rowOf(lv, uid);
        lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
        MemberActivity detail = next(MemberActivity.class);
        waitFor("the member", () -> "店员".equals(LocalBook.text(detail, R.id.activity_member_role_tv)));
        assertEquals(uid, LocalBook.text(detail, R.id.activity_member_user_id_tv));

        // remark through the edit page
        detail.findViewById(R.id.activity_member_remarks_ly).performClick();
        ShadowActivity sd = shadowOf(detail);
        sd.receiveResult(sd.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("extra.result", "收银小李"));
        assertEquals("收银小李", member(app, uid).getRemarks());

        // role: clerk → manager, after confirming
        detail.findViewById(R.id.activity_member_role_ll).performClick();
        WheelSelectView wheel = detail.findViewById(R.id.attribute_role_wsv);
        assertEquals(ShadowToast.getTextOfLatestToast(), View.VISIBLE, wheel.getVisibility());
        wheel.setCurrentItem(0);
        wheel.complete();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the dialog hands the click on through the looper
        assertEquals("店长", LocalBook.text(detail, R.id.activity_member_role_tv));
        assertEquals(MANAGER, member(app, uid).getRoleUUID());

        // remove: cancelling keeps the member, confirming removes it from the store
        detail.findViewById(R.id.member_delete_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.pump();
        assertNotNull(onServer(app, uid));
        detail.findViewById(R.id.member_delete_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor("the member removed", detail::isFinishing);
        assertTrue(ShadowToast.showedToast("删除成功"));
        assertNull(onServer(app, uid));
    }

    private static BookMember member(Application app, String uid) {
        return UserManager.getInstance(app).getCurrentUser().getServiceManager().getPermissionService().findMember(uid);
    }
}
