package com.melvaren.app.ui.binding;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;

import com.melvaren.app.AppDriver;
import com.melvaren.app.LocalBook;
import com.melvaren.app.R;
import com.melvaren.app.SignedInShop;
import com.melvaren.app.ui.WebViewActivity;
import com.melvaren.lib.modcore.model.BookInfo;
import com.melvaren.lib.modservice.parser.ContentValuesConverter;
import com.melvaren.lib.modservice.provider.ProviderContract;
import com.melvaren.useragent.SyncUserAgent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * On the takeout platform list (settings grid "外卖绑定") 绑定 opens the platform's page; once the page has bound
 * the shop, coming back shows 解绑 and the menu is synced once; 解绑 opens the unbind page.
 */
@RunWith(RobolectricTestRunner.class)
public class BindingJobTest {

    @After
    public void close() {
        LocalBook.close();
    }

    @Test
    public void bindSyncAndUnbindAPlatform() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SyncUserAgent shop = SignedInShop.open(app);
        BookInfo info = new BookInfo(); // the store's name, as the guide saves it: Meituan's page is opened with it
        info.setBookName("老王小馆");
        app.getContentResolver().update(ProviderContract.BookProviderUris.getBookUri(app.getPackageName()),
                ContentValuesConverter.bookInfoToValues(info), null, null);
        ActivityController<BindingListActivity> controller = Robolectric.buildActivity(BindingListActivity.class,
                new Intent(app, BindingListActivity.class)).setup();
        BindingListActivity screen = controller.get();
        AppDriver.pump();
        assertEquals("绑定", button(screen, 0).getText().toString());

        button(screen, 0).performClick();
        String page = next(app).getStringExtra("extra.url");
        try (InputStream in = new URL(page).openStream()) { // the user finishes on the platform's page
            in.read();
        }
        controller.pause().resume(); // back on the list: queried again, then synced once
        AppDriver.waitFor("synced", () -> "外卖平台数据同步成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("解绑", button(screen, 0).getText().toString());
        Map<?, ?> binds = (Map<?, ?>) SignedInShop.server.getStore().books.get(shop.getCurrentBookId()).takeout.get("binds");
        assertEquals(1L, ((Number) binds.get("1")).longValue());

        button(screen, 0).performClick();
        assertEquals(true, next(app).getStringExtra("extra.url").contains("op=unbind"));
    }

    private static Intent next(Application app) throws Exception {
        AppDriver.pump();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    private static Button button(BindingListActivity screen, int row) {
        RecyclerView list = screen.findViewById(R.id.name_binding_rv);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 2000);
        return list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.binding_btn);
    }
}
