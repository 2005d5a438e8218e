package com.melvaren.app.ui.main;

import static com.melvaren.app.AppDriver.next;
import static com.melvaren.app.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvaren.app.AppDriver;
import com.melvaren.app.LocalBook;
import com.melvaren.app.R;
import com.melvaren.app.SignedInShop;
import com.melvaren.app.ui.guidepage.ChooseStoreTypeActivity;
import com.melvaren.app.ui.splash.SplashActivity;
import com.melvaren.app.ui.user.BookInfoActivity;
import com.melvaren.app.ui.user.ChangeStoreBgActivity;
import com.melvaren.app.ui.user.ClearDataActivity;
import com.melvaren.app.ui.user.SettingActivity;
import com.melvaren.app.ui.user.TakeoutBookSettingActivity;
import com.melvaren.lib.modcore.model.UserInfo;
import com.melvaren.stub.server.Store;
import com.melvaren.useragent.SyncUserAgent;
import com.melvaren.useragent.UserManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Store info jobs: the info page from the settings tab, its type and background, quitting and deleting a store. */
@RunWith(RobolectricTestRunner.class)
public class StoreInfoJobsTest {

    @After
    public void close() {
        StoreJobsTest.closeMain();
        LocalBook.close();
        AppDriver.freshInstall();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Settings tab → 店铺设置 → 基本信息 shows the store's name and address to its owner; the type
     * row picks another store type, the background row another background, which the settings tab then shows.
     */
    @Test
    public void ownerSeesStoreInfo_changesTypeAndBackground() throws Exception {
        MainActivity main = StoreJobsTest.openMain("老王小馆");
        main.findViewById(R.id.tab_settings_rb).performClick();
        final View settingButton = main.findViewById(R.id.fragment_setting_title_setting_btn);
        waitFor("the settings tab", settingButton::isShown);
        settingButton.performClick();
        TakeoutBookSettingActivity settings = next(TakeoutBookSettingActivity.class);
        settings.findViewById(R.id.settings_basic_info_ll).performClick();
        BookInfoActivity info = next(BookInfoActivity.class);
        waitFor("the store info", () -> "老王小馆".equals(text(info, R.id.basic_info_name_tv)));
        assertEquals("浙江省杭州市西湖区", text(info, R.id.basic_info_address_tv));
        // the owner: no quit button, the background row instead; no paid membership, so no days left shown
        assertFalse(info.findViewById(R.id.basic_info_quit_btn).isShown());
        assertTrue(info.findViewById(R.id.basic_info_store_bg_ly).isShown());
        assertFalse(info.findViewById(R.id.basic_info_professional_rl).isShown());

        info.findViewById(R.id.basic_info_type_ll).performClick();
        ChooseStoreTypeActivity type = next(ChooseStoreTypeActivity.class);
        final RecyclerView types = type.findViewById(R.id.guide_choose_type_rv);
        waitFor("the store types", () -> types.findViewHolderForAdapterPosition(2) != null);
        types.findViewHolderForAdapterPosition(2).itemView.performClick();
        type.findViewById(R.id.guide_choose_type_next_bt).performClick();
        waitFor("the type saved", type::isFinishing);
        final String chosen = UserManager.getInstance(main).getCurrentUser().getServiceManager()
                .getBookInfoService().getBookInfo().getBookType();
        assertFalse(chosen == null || chosen.isEmpty());
        waitFor("the new type on the info page", () -> chosen.equals(text(info, R.id.basic_info_type_tv)));
        assertEquals("老王小馆", text(info, R.id.basic_info_name_tv));

        info.findViewById(R.id.basic_info_store_bg_ly).performClick();
        ChangeStoreBgActivity bg = next(ChangeStoreBgActivity.class);
        ListView backgrounds = bg.findViewById(R.id.change_store_bg_lv);
        shadowOf(backgrounds).populateItems();
        backgrounds.performItemClick(backgrounds.getChildAt(2), 2, backgrounds.getAdapter().getItemId(2));
        assertTrue(bg.isFinishing());
        final ImageView shown = main.findViewById(R.id.fragment_setting_bg_iv);
        waitFor("the settings tab's background", () -> shadowOf(shown.getDrawable()).getCreatedFromResId() == R.drawable.bg_manage_03);
    }

    /**
     * A clerk who joined the store by the owner's SMS invitation opens its info from the clerk home and
     * quits it; the server no longer lists the clerk, and the app starts again.
     */
    @Test
    public void clerkQuitsTheStore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String clerkPhone = "13700003333";
        SyncUserAgent owner = StoreJobsTest.shop("老王小馆");
        assertTrue(owner.pushCurrentBook() > 0);
        String book = owner.getCurrentBookId();
        Store store = SignedInShop.server.getStore();
        assertTrue(owner.setMemberRemoteRole(clerkPhone));
        String code = store.lastCode(clerkPhone, "invite");

        UserManager.release();
        UserManager users = UserManager.getInstance(app);
        UserInfo user = users.autoRegister();
        assertTrue(users.loginWithToken(user.getUserName(), user.getUserId(), user.getToken()).isSuccess());
        assertTrue(users.sendRegisterCode(clerkPhone, false));
        assertTrue(users.registerUser(clerkPhone, "pass1234", store.lastCode(clerkPhone, "regist")).isSuccess());
        SyncUserAgent clerk = (SyncUserAgent) users.getCurrentUser();
        UserInfo clerkInfo = clerk.getUserInfo();
        clerkInfo.setNickname("小李");
        assertEquals(1, clerk.updateRemoteUser(clerkInfo));
        assertEquals(1, clerk.joinBookBySms(app, code));
        String clerkId = clerk.getUserInfo().getUserId();
        assertTrue(store.books.get(book).members.containsKey(clerkId));
        UserManager.release();

        MainActivity main = StoreJobsTest.showMain();
        // the clerk's home is laid over the tabs once the clerk's role is loaded
        waitFor("the clerk home", () -> main.findViewById(R.id.clerk_store_name_tv) != null
                && "老王小馆".equals(text(main, R.id.clerk_store_name_tv)));
        TextView name = main.findViewById(R.id.clerk_store_name_tv);
        name.performClick();
        BookInfoActivity info = next(BookInfoActivity.class);
        waitFor("the store info", () -> "老王小馆".equals(text(info, R.id.basic_info_name_tv)));
        // a clerk: the quit button, no background row
        assertTrue(info.findViewById(R.id.basic_info_quit_btn).isShown());
        assertFalse(info.findViewById(R.id.basic_info_store_bg_ly).isShown());

        info.findViewById(R.id.basic_info_quit_btn).performClick();
        waitFor("the quit", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && "退店成功,请重新打开应用".equals(String.valueOf(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText())));
        assertFalse(store.books.get(book).members.containsKey(clerkId));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        restarted(app);
        assertTrue(info.isFinishing());
    }

    /**
     * Deleting the current store. No screen of the first commit opens SettingActivity (it is [nc]); its
     * "删除店铺" row opens the delete page, whose confirmed delete removes the book on the server and starts the app again.
     */
    @Test
    public void ownerDeletesTheStore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocalBook.openShopAsOwner(app);
        AppDriver.launch();
        String book = ((SyncUserAgent) UserManager.getInstance(app).getCurrentUser()).getCurrentBookId();
        assertTrue(SignedInShop.server.getStore().books.containsKey(book));

        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.settings_delete_store_ll).performClick();
        ClearDataActivity delete = next(ClearDataActivity.class);
        assertEquals("删除店铺", text(delete, R.id.clear_data_confirm_btn));
        delete.findViewById(R.id.clear_data_confirm_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the delete", () -> !SignedInShop.server.getStore().books.containsKey(book) && delete.isFinishing());
        restarted(app);
    }

    /** Every screen has closed and the launcher's screen is started again (1.5 s later). */
    private static void restarted(Application app) throws Exception {
        waitFor("the app to start again", () -> {
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (SplashActivity.class.getName().equals(next.getComponent().getClassName())) {
                    return true;
                }
            }
            return false;
        });
    }
}
