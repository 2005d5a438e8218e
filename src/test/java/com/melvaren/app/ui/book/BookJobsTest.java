package com.melvaren.app.ui.book;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TimePicker;

import com.melvaren.app.AppDriver;
import com.melvaren.app.LocalBook;
import com.melvaren.app.R;
import com.melvaren.app.SignedInShop;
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

/** Open/close the takeout store, its business hours, on the platform proxy (server stand-in). */
@RunWith(RobolectricTestRunner.class)
public class BookJobsTest {

    @After
    public void close() {
        LocalBook.close();
    }

    @Test
    public void openAndCloseTheStore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Store.Book book = book(app);
        BookOperateActivity page = open(BookOperateActivity.class);
        AppDriver.waitFor("closed", () -> "已停止营业".equals(LocalBook.text(page, R.id.status_title_tv)));
        page.findViewById(R.id.change_bt).performClick(); // 恢复营业
        AppDriver.waitFor("opened", page::isFinishing);
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1L, book.takeout.get("openStatus"));

        BookOperateActivity again = open(BookOperateActivity.class);
        AppDriver.waitFor("open", () -> "营业中".equals(LocalBook.text(again, R.id.status_title_tv)));
        again.findViewById(R.id.change_bt).performClick(); // 停止营业
        AppDriver.waitFor("closed again", again::isFinishing);
        assertEquals(0L, book.takeout.get("openStatus"));
    }

    @Test
    public void addBusinessHours() throws Exception {
        addFiveToNine("09:00-14:00", 1); // the hours the platform holds
    }

    /** A new store: the platform holds no hours yet; the page opens empty and takes the first. */
    @Test
    public void firstBusinessHours() throws Exception {
        addFiveToNine(null, 0);
    }

    @SuppressWarnings("deprecation")
    private static void addFiveToNine(String held, int rows) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Store.Book book = book(app);
        if (held != null) book.takeout.put("openTime", held);
        BookTimeActivity page = open(BookTimeActivity.class);
        RecyclerView times = page.findViewById(R.id.time_rv);
        AppDriver.waitFor("the hours", () -> times.getAdapter() != null && times.getAdapter().getItemCount() == rows);

        page.findViewById(R.id.add_time_bt).performClick();
        ViewGroup picker = (ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView();
        ((TimePicker) picker.getChildAt(1)).setCurrentHour(17);
        ((TimePicker) picker.getChildAt(1)).setCurrentMinute(0);
        ((TimePicker) picker.getChildAt(3)).setCurrentHour(21);
        ((TimePicker) picker.getChildAt(3)).setCurrentMinute(0);
        picker.getChildAt(4).performClick();
        assertEquals(rows + 1, times.getAdapter().getItemCount());
        shadowOf(page).clickMenuItem(R.id.menu_item_finished);
        AppDriver.waitFor("saved", page::isFinishing);
        assertEquals("更新成功", ShadowToast.getTextOfLatestToast());
        String saved = String.valueOf(book.takeout.get("openTime"));
        assertTrue(saved, (held == null || saved.contains("09:00")) && saved.contains("17:00") && saved.contains("21:00"));
    }

    private static Store.Book book(Application app) throws Exception {
        String bookId = SignedInShop.open(app).getCurrentBookId();
        return SignedInShop.server.getStore().books.get(bookId);
    }

    private static <T extends android.app.Activity> T open(Class<T> type) {
        Application app = RuntimeEnvironment.getApplication();
        return Robolectric.buildActivity(type, new Intent(app, type)).setup().get();
    }
}
