package com.melvaren.app.ui.user;

import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;

import com.melvaren.app.AppDriver;
import com.melvaren.app.LocalBook;
import com.melvaren.app.R;
import com.melvaren.app.SignedInShop;
import com.melvaren.app.ui.book.BookOperateActivity;
import com.melvaren.app.ui.book.BookTimeActivity;
import com.melvaren.app.ui.main.MainActivity;
import com.melvaren.app.ui.main.TakeoutSettingFragment;
import com.melvaren.lib.modcore.model.BookInfo;
import com.melvaren.lib.modservice.parser.ContentValuesConverter;
import com.melvaren.lib.modservice.provider.ProviderContract;
import com.melvaren.stub.server.Store;
import com.melvaren.useragent.SyncUserAgent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The takeout store settings page shows the platform's auto-accept state, ticking it turns auto-accept on; 营业状态 opens the store's open/close page,
 * and the state set there shows when the page comes back.
 * The page, opened from the settings tab, shows the store's operate state on the platform; its rows open the store info and hours pages.
 */
@RunWith(RobolectricTestRunner.class)
public class TakeoutBookSettingJobTest {

    @After
    public void close() {
        LocalBook.close();
        AppDriver.freshInstall();
    }

    @Test
    public void turnOnAutoAccept() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String bookId = SignedInShop.open(app).getCurrentBookId();
        Store.Book book = SignedInShop.server.getStore().books.get(bookId);
        ActivityController<TakeoutBookSettingActivity> shown = Robolectric.buildActivity(TakeoutBookSettingActivity.class,
                new Intent(app, TakeoutBookSettingActivity.class)).setup();
        TakeoutBookSettingActivity page = shown.get();
        CheckBox auto = page.findViewById(R.id.auto_order_cb);
        AppDriver.pump();
        assertEquals(false, auto.isChecked());

        auto.performClick();
        AppDriver.waitFor("set", () -> "更新成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1L, book.takeout.get("auto"));
        assertTrue(auto.isChecked());

        AppDriver.waitFor("closed", () -> "休息".equals(LocalBook.text(page, R.id.business_tv)));
        page.findViewById(R.id.business_ly).performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(BookOperateActivity.class.getName(), next.getComponent().getClassName());

        // the store opened there (恢复营业); back on this page it shows 营业中
        shown.pause().stop();
        BookOperateActivity operate = Robolectric.buildActivity(BookOperateActivity.class, next).setup().get();
        AppDriver.waitFor("the operate page", () -> "已停止营业".equals(LocalBook.text(operate, R.id.status_title_tv)));
        operate.findViewById(R.id.change_bt).performClick();
        AppDriver.waitFor("opened", operate::isFinishing);
        shown.restart().start().resume();
        AppDriver.waitFor("营业中 on coming back", () -> "营业中".equals(LocalBook.text(page, R.id.business_tv)));
    }

    @Test
    public void settingsPageFromTheSettingsTab() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SyncUserAgent shop = SignedInShop.openWithPhone(app, "13800004321");
        assertNotNull(shop.refreshUserInfo()); // the splash lets in a user whose phone it knows
        String bookId = shop.getCurrentBookId();
        BookInfo info = new BookInfo(); // the store info the guide saved
        info.setBookName("老王小馆");
        app.getContentResolver().update(ProviderContract.BookProviderUris.getBookUri(app.getPackageName()),
                ContentValuesConverter.bookInfoToValues(info), null, null);
        SignedInShop.server.getStore().books.get(bookId).takeout.put("openStatus", 1L);
        AppDriver.launch();
        MainActivity main = AppDriver.next(MainActivity.class);
        AppDriver.waitFor("the settings tab", () -> tab(main) != null);
        main.findViewById(R.id.tab_settings_rb).performClick();
        tab(main).findViewById(R.id.fragment_setting_title_setting_btn).performClick();
        TakeoutBookSettingActivity page = AppDriver.next(TakeoutBookSettingActivity.class);
        AppDriver.waitFor("the operate state", () -> "营业中".equals(LocalBook.text(page, R.id.business_tv)));

        page.findViewById(R.id.settings_basic_info_ll).performClick();
        assertEquals(BookInfoActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        page.findViewById(R.id.order_time_ly).performClick();
        assertEquals(BookTimeActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    private static android.view.View tab(MainActivity main) {
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof TakeoutSettingFragment && f.getView() != null) return f.getView();
        return null;
    }
}
