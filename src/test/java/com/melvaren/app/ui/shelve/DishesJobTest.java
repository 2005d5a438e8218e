package com.melvaren.app.ui.shelve;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.melvaren.app.AppDriver;
import com.melvaren.app.LocalBook;
import com.melvaren.app.R;
import com.melvaren.app.SignedInShop;
import com.melvaren.useragent.SyncUserAgent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The dishes page (settings grid "菜品") lists the shop's dish; 上架 asks for the platform, the take-on page
 * refuses a submit with nothing ticked, and with the dish ticked puts it on 美团 at its price (server stand-in).
 */
@RunWith(RobolectricTestRunner.class)
public class DishesJobTest {

    @After
    public void close() {
        LocalBook.close();
    }

    @Test
    public void putADishOnAPlatform() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SyncUserAgent shop = SignedInShop.open(app);
        LocalBook.product(app, "宫保鸡丁", 15);
        DishesListActivity dishes = Robolectric.buildActivity(DishesListActivity.class, new Intent(app, DishesListActivity.class)).setup().get();
        RecyclerView list = dishes.findViewById(R.id.product_srv);
        LocalBook.waitFor("the dish listed", () -> list.getAdapter().getItemCount() == 2); // its type header, then the dish

        LocalBook.shows(dishes, "分类", "宫保鸡丁", "￥15.00");
        row(list, 1).findViewById(R.id.take_on_tv).performClick();
        ListView platforms = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.popup_menu_lv);
        shadowOf(platforms).performItemClick(0); // 美团
        Intent started = shadowOf(app).getNextStartedActivity();
        DishesTakeOnActivity takeOn = Robolectric.buildActivity(DishesTakeOnActivity.class, started).setup().get();
        takeOn.findViewById(R.id.take_on_tv).performClick();
        assertEquals("请勾选需要调整或者上架的选项", ShadowToast.getTextOfLatestToast());
        RecyclerView skus = takeOn.findViewById(R.id.shelve_rv);
        row(skus, 0).findViewById(R.id.meituan_cb).performClick();
        takeOn.findViewById(R.id.take_on_tv).performClick();
        AppDriver.waitFor("taken on", takeOn::isFinishing);
        assertEquals("成功", ShadowToast.getTextOfLatestToast());

        Map<?, ?> onMeituan = (Map<?, ?>) ((Map<?, ?>) SignedInShop.server.getStore().books.get(shop.getCurrentBookId())
                .takeout.get("dishes")).get("1");
        assertEquals(1, onMeituan.size());
        assertTrue(onMeituan.values().iterator().next().toString(), onMeituan.values().iterator().next().toString().contains("宫保鸡丁"));
    }

    private static View row(RecyclerView list, int position) {
        int width = list.getWidth(); // the phone's width, as the screen laid the list out
        list.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), 0);
        list.layout(0, 0, width, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
