package com.melvaren.app.ui.user;

import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;

import com.melvaren.app.AppDriver;
import com.melvaren.app.LocalBook;
import com.melvaren.app.R;
import com.melvaren.app.SignedInShop;
import com.melvaren.app.ui.book.BookOperateActivity;
import com.melvaren.stub.server.Store;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** L7/L8: the takeout store settings page shows the platform's auto-accept state, ticking it turns auto-accept on; 营业状态 opens L5's page. */
@RunWith(RobolectricTestRunner.class)
public class TakeoutBookSettingJobTest {

    @After
    public void close() {
        LocalBook.close();
    }

    @Test
    public void l7_turnOnAutoAccept() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String bookId = SignedInShop.open(app).getCurrentBookId();
        Store.Book book = SignedInShop.server.getStore().books.get(bookId);
        TakeoutBookSettingActivity page = Robolectric.buildActivity(TakeoutBookSettingActivity.class,
                new Intent(app, TakeoutBookSettingActivity.class)).setup().get();
        CheckBox auto = page.findViewById(R.id.auto_order_cb);
        AppDriver.pump();
        assertEquals(false, auto.isChecked());

        auto.performClick();
        AppDriver.waitFor("set", () -> "更新成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1L, book.takeout.get("auto"));
        assertTrue(auto.isChecked());

        page.findViewById(R.id.business_ly).performClick();
        assertEquals(BookOperateActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }
}
