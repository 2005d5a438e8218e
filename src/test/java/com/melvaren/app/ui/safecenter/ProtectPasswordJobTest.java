package com.melvaren.app.ui.safecenter;

import static com.melvaren.app.AppDriver.next;
import static com.melvaren.app.AppDriver.pump;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import com.melvaren.app.AppDriver;
import com.melvaren.app.LocalBook;
import com.melvaren.app.R;
import com.melvaren.app.SignedInShop;
import com.melvaren.app.application.AppPreferences;
import com.melvaren.app.ui.main.MainActivity;
import com.melvaren.app.ui.user.MeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Set / clear the protection password from Me → 安全中心; the app lock after the screen goes off. */
@RunWith(RobolectricTestRunner.class)
public class ProtectPasswordJobTest {

    private static final int[] DIGITS = {R.id.activity_safe_center_protect_password_num0_tv,
            R.id.activity_safe_center_protect_password_num1_tv, R.id.activity_safe_center_protect_password_num2_tv,
            R.id.activity_safe_center_protect_password_num3_tv, R.id.activity_safe_center_protect_password_num4_tv,
            R.id.activity_safe_center_protect_password_num5_tv, R.id.activity_safe_center_protect_password_num6_tv,
            R.id.activity_safe_center_protect_password_num7_tv, R.id.activity_safe_center_protect_password_num8_tv,
            R.id.activity_safe_center_protect_password_num9_tv};

    private static final String PHONE = "13700002222";

    private ActivityController<MeActivity> me;

    @Before
    public void signIn() throws Exception {
        SignedInShop.openWithPhone(RuntimeEnvironment.getApplication(), PHONE);
        AppPreferences.saveProtectPassword(PHONE, "");
        me = Robolectric.buildActivity(MeActivity.class).setup();
        pump();
    }

    @After
    public void close() {
        LocalBook.close();
    }

    /** Waits for the screen's user loader (the pad and the safe center read the password key from it). */
    static void loaded(Activity screen) throws Exception {
        java.lang.reflect.Field user = screen.getClass().getDeclaredField("userInfo");
        user.setAccessible(true);
        AppDriver.waitFor("user loaded", () -> user.get(screen) != null);
    }

    static void type(Activity pad, String digits) {
        for (char c : digits.toCharArray()) {
            pad.findViewById(DIGITS[c - '0']).performClick();
        }
    }

    /** Me → 安全中心 → tick the box: the pad asks twice, a mismatch is refused, then the password is kept. */
    private SafeCenterActivity setPassword(String password) throws Exception {
        me.get().findViewById(R.id.settings_safe_center_ly).performClick();
        SafeCenterActivity center = next(SafeCenterActivity.class);
        loaded(center);
        CheckBox box = (CheckBox) center.findViewById(R.id.activity_safe_center_protect_password_iv);
        assertFalse(box.isChecked());
        box.performClick();
        Intent padIntent = shadowOf(center).getNextStartedActivityForResult().intent;
        assertEquals(3, padIntent.getIntExtra("extra.navigateMode", -1));
        ProtectPasswordActivity pad = Robolectric.buildActivity(ProtectPasswordActivity.class, padIntent).setup().get();
        loaded(pad);
        type(pad, password);
        assertEquals("请再次输入密码", ((android.widget.TextView) pad.findViewById(R.id.title_tv)).getText().toString());
        type(pad, "9999");
        assertEquals("两次的密码不一致,请重新输入", ShadowToast.getTextOfLatestToast());
        assertFalse(pad.isFinishing());
        type(pad, password); // the first entry stays: only the repeat is asked again
        assertTrue(pad.isFinishing());
        assertEquals("密码设置成功", ShadowToast.getTextOfLatestToast());
        shadowOf(center).receiveResult(padIntent, Activity.RESULT_OK, null);
        assertTrue(box.isChecked());
        return center;
    }

    @Test
    public void setAndClearProtectPassword() throws Exception {
        SafeCenterActivity center = setPassword("1357");
        assertEquals("1357", AppPreferences.getProtectPassword(PHONE));

        CheckBox box = (CheckBox) center.findViewById(R.id.activity_safe_center_protect_password_iv);
        box.performClick();
        Intent padIntent = shadowOf(center).getNextStartedActivityForResult().intent;
        assertEquals(1, padIntent.getIntExtra("extra.navigateMode", -1));
        ProtectPasswordActivity pad = Robolectric.buildActivity(ProtectPasswordActivity.class, padIntent).setup().get();
        loaded(pad);
        type(pad, "1111");
        assertEquals("密码输入错误,请重新输入", ShadowToast.getTextOfLatestToast());
        type(pad, "1357");
        assertEquals("密码清除成功", ShadowToast.getTextOfLatestToast());
        assertTrue(pad.isFinishing());
        assertTrue(android.text.TextUtils.isEmpty(AppPreferences.getProtectPassword(PHONE)));
        shadowOf(center).receiveResult(padIntent, Activity.RESULT_OK, null);
        assertFalse(box.isChecked());
    }

    @Test
    public void screenOffLocksTheNextResumedScreen() throws Exception {
        setPassword("2468");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        pump();
        me.pause().resume();
        ProtectPasswordActivity lock = next(ProtectPasswordActivity.class);
        assertEquals(4, lock.getIntent().getIntExtra("extra.navigateMode", -1));
        loaded(lock);
        assertFalse(lock.isFinishing());
        type(lock, "1234");
        assertEquals("密码输入错误,请重新输入", ShadowToast.getTextOfLatestToast());
        assertFalse(lock.isFinishing());
        type(lock, "2468");
        assertTrue(lock.isFinishing());

        // no password: the screen going off locks nothing
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the screens started so far
        }
        AppPreferences.saveProtectPassword(PHONE, "");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        pump();
        me.pause().resume();
        pump();
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void startUpAsksThePasswordBeforeTheShop() throws Exception {
        AppPreferences.saveProtectPassword(PHONE, "8080");
        Activity splash = AppDriver.launch();
        ProtectPasswordActivity pad = next(ProtectPasswordActivity.class);
        assertEquals(0, pad.getIntent().getIntExtra("extra.navigateMode", -1));
        loaded(pad);
        type(pad, "0808");
        assertEquals("密码输入错误,请重新输入", ShadowToast.getTextOfLatestToast());
        type(pad, "8080");
        assertTrue(pad.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pad).getResultCode());
        shadowOf(splash).receiveResult(pad.getIntent(), Activity.RESULT_OK, null);
        // the shop opens (the main screen is only asked for here, not built)
        AppDriver.waitFor("main screen", () -> {
            Intent started;
            while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (MainActivity.class.getName().equals(started.getComponent().getClassName())) {
                    return true;
                }
            }
            return false;
        });
    }

    /** Me → 安全中心 → 验证登录密码: the account's password is checked on the server, a wrong one is refused. */
    @Test
    public void checkTheAccountPassword() throws Exception {
        me.get().findViewById(R.id.settings_safe_center_ly).performClick();
        SafeCenterActivity center = next(SafeCenterActivity.class);
        center.findViewById(R.id.activity_safe_center_check_password_tv).performClick();
        CheckUserPasswordActivity check = next(CheckUserPasswordActivity.class);
        android.widget.EditText password = check.findViewById(R.id.check_password_et);
        password.setText("wrong99");
        check.findViewById(R.id.check_password_btn).performClick();
        AppDriver.waitFor("refused", () -> "密码错误".equals(LocalBook.text(check, R.id.check_password_result_tv)));
        password.setText("pass1234");
        check.findViewById(R.id.check_password_btn).performClick();
        AppDriver.waitFor("accepted", () -> "密码正确".equals(LocalBook.text(check, R.id.check_password_result_tv)));
    }
}
