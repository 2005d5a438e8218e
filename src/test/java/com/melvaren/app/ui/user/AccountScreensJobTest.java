package com.melvaren.app.ui.user;

import static com.melvaren.app.AppDriver.next;
import static com.melvaren.app.AppDriver.pump;
import static com.melvaren.app.AppDriver.visibleTexts;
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
import android.widget.EditText;
import android.widget.GridView;

import com.melvaren.app.LocalBook;
import com.melvaren.app.Purchases;
import com.melvaren.app.R;
import com.melvaren.app.SignedInShop;
import com.melvaren.app.application.AppPreferences;
import com.melvaren.app.ui.loginsplash.LoginSplashActivity;
import com.melvaren.app.widget.WheelSelectView;
import com.melvaren.stub.server.Store;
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

/** The Me page, nickname and avatar, home mode, log out, reset the password by SMS code. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensJobTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void close() {
        LocalBook.close();
    }

    private static Store store() {
        return SignedInShop.server.getStore();
    }

    private MeActivity openMe() throws Exception {
        MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
        waitFor("user row", () -> me.findViewById(R.id.me_user_info_rl).isShown());
        return me;
    }

    @Test
    public void mePageShowsUserAndEdition() throws Exception {
        SyncUserAgent shop = SignedInShop.openWithPhone(app, "13600003333");
        String id = shop.getUserInfo().getUserId();
        MeActivity me = openMe();
        assertTrue(visibleTexts(me).toString(), visibleTexts(me).toString().contains("(麦号:" + id + ")"));
        waitFor("edition", () -> visibleTexts(me).contains("普通用户"));

        // bought through the stand-in: the same page now shows the professional edition
        Purchases.setMember(id, 1, System.currentTimeMillis() + 86400000L);
        MeActivity paid = openMe();
        waitFor("professional", () -> visibleTexts(paid).contains("专业版"));
    }

    @Test
    public void editNicknameAndAvatar() throws Exception {
        SyncUserAgent shop = SignedInShop.openWithPhone(app, "13600003333");
        String id = shop.getUserInfo().getUserId();
        MeActivity me = openMe();
        me.findViewById(R.id.me_user_info_rl).performClick();
        UserInfoActivity info = next(UserInfoActivity.class);
        waitFor("profile", () -> visibleTexts(info).contains(id));

        info.findViewById(R.id.activity_user_info_edit_name_ll).performClick();
        Intent ask = shadowOf(info).getNextStartedActivityForResult().intent;
        EditNickNameActivity edit = Robolectric.buildActivity(EditNickNameActivity.class, ask).setup().get();
        EditText name = (EditText) edit.findViewById(R.id.edit_nick_name_et);
        name.setText("  ");
        edit.findViewById(R.id.edit_nick_name_save_btn).performClick();
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        name.setText("小麦老板");
        edit.findViewById(R.id.edit_nick_name_save_btn).performClick();
        assertTrue(edit.isFinishing());
        shadowOf(info).receiveResult(ask, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        pump();
        waitFor("nickname on the server", () -> "小麦老板".equals(store().users.get(id).nickname));
        waitFor("nickname on screen", () -> visibleTexts(info).contains("小麦老板"));

        info.findViewById(R.id.activity_user_info_head_pic_ll).performClick();
        ask = shadowOf(info).getNextStartedActivityForResult().intent;
        ChooseAvatarActivity avatars = Robolectric.buildActivity(ChooseAvatarActivity.class, ask).setup().get();
        GridView grid = (GridView) avatars.findViewById(R.id.activity_choose_head_pic_gv);
        assertEquals(5, grid.getAdapter().getCount());
        grid.performItemClick(null, 2, 2);
        shadowOf(info).receiveResult(ask, shadowOf(avatars).getResultCode(), shadowOf(avatars).getResultIntent());
        waitFor("avatar on the server", () -> "file://avatar_3".equals(store().users.get(id).avatarUrl));
    }

    @Test
    public void switchHomeModeAndLogOut() throws Exception {
        SyncUserAgent shop = SignedInShop.openWithPhone(app, "13600004444");
        // the boss of a shop is a user who bought the professional edition and took the boss role
        Purchases.setMember(shop.getUserInfo().getUserId(), 1, System.currentTimeMillis() + 86400000L);
        assertTrue(shop.syncPermissions(true));
        assertTrue(PermissionManager.refreshRole(app));
        assertTrue(PermissionManager.isOwner());
        String bookAndUser = shop.getCurrentBookId() + shop.getUserInfo().getUserId();
        MeActivity me = openMe();
        me.findViewById(R.id.me_user_info_rl).performClick();
        UserInfoActivity info = next(UserInfoActivity.class);
        pump();
        assertTrue(info.findViewById(R.id.activity_user_info_edit_main_type_ll).isShown());
        assertTrue(visibleTexts(info).contains("店长模式"));
        info.findViewById(R.id.activity_user_info_edit_main_type_ll).performClick();
        WheelSelectView wheel = (WheelSelectView) info.findViewById(R.id.attribute_main_type_wsv);
        wheel.setCurrentItem(0);
        wheel.complete();
        android.support.v7.app.AlertDialog confirm = (android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pump();
        assertEquals(0, AppPreferences.getMainPageType(bookAndUser));
        assertTrue(info.isFinishing());
        assertTrue("the Me page closes for the main page to reload", me.isFinishing());

        // log out from the profile page
        UserInfoActivity again = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        pump();
        again.findViewById(R.id.activity_user_info_logout_bt).performClick();
        waitFor("logged out", () -> again.isFinishing());
        assertEquals("退出登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals("", UserManager.getInstance(app).getCurrentUserInfo().getToken());
    }

    @Test
    public void serviceWindowsOpenAsWebPages() throws Exception {
        SignedInShop.openWithPhone(app, "13600005555");
        java.util.Map<String, Object> w = new java.util.LinkedHashMap<>();
        w.put("name", "小额贷款");
        w.put("imgUrl", "http://img.example/loan.png");
        w.put("serverHref", "http://loan.example/apply");
        store().windows.add(w);
        MMRSrvWindowActivity windows = Robolectric.buildActivity(MMRSrvWindowActivity.class).setup().get();
        waitFor("windows", () -> visibleTexts(windows).contains("小额贷款"));
        android.widget.AdapterView<?> grid = (android.widget.AdapterView<?>) windows.findViewById(R.id.service_window_gv);
        grid.performItemClick(null, 0, 0);
        Intent page = next(com.melvaren.app.ui.WebViewActivity.class).getIntent();
        assertEquals("http://loan.example/apply", page.getStringExtra("extra.url"));
        assertEquals("小额贷款", page.getStringExtra("extra.title"));
    }

    @Test
    public void resetPasswordBySmsCode() throws Exception {
        String phone = "13900005678";
        SignedInShop.openWithPhone(app, phone);
        UserManager users = UserManager.getInstance(app);

        FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class,
                new Intent(app, FindPasswordActivity.class)).setup().get();
        EditText phoneEt = (EditText) find.findViewById(R.id.find_password_phone_et);
        phoneEt.setText("1390000");
        find.findViewById(R.id.find_password_next_btn).performClick();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        phoneEt.setText(phone);
        find.findViewById(R.id.find_password_next_btn).performClick();

        AuthCodeActivity auth = next(AuthCodeActivity.class);
        waitFor("code sent", () -> store().lastCode(phone, "getpwd") != null);
        EditText codeEt = (EditText) auth.findViewById(R.id.activity_auth_code_auth_code_et);
        codeEt.setText("000000".equals(store().lastCode(phone, "getpwd")) ? "111111" : "000000");
        auth.findViewById(R.id.activity_auth_code_next_btn).performClick();
        waitFor("wrong code refused", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("验证码输入错误"));

        codeEt.setText(store().lastCode(phone, "getpwd"));
        auth.findViewById(R.id.activity_auth_code_next_btn).performClick();
        ResetPasswordActivity reset = next(ResetPasswordActivity.class);
        assertTrue(visibleTexts(reset).toString(), visibleTexts(reset).toString().contains(phone));
        ((EditText) reset.findViewById(R.id.activity_reset_password_et)).setText("new12345");
        ((EditText) reset.findViewById(R.id.activity_reset_password_again_et)).setText("new1234");
        reset.findViewById(R.id.activity_reset_password_complete_btn).performClick();
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        ((EditText) reset.findViewById(R.id.activity_reset_password_again_et)).setText("new12345");
        reset.findViewById(R.id.activity_reset_password_complete_btn).performClick();
        next(LoginSplashActivity.class);
        assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());
        assertNull(users.loginForUserId(phone, "pass1234"));
        assertNotNull(users.loginForUserId(phone, "new12345"));
    }
}
