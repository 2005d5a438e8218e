package com.melvaren.app.ui.product;

import static com.melvaren.app.ui.product.ProductJobTest.shows;
import static com.melvaren.app.ui.product.SellJobTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;

import com.melvaren.app.LocalBook;
import com.melvaren.app.R;
import com.melvaren.app.SignedInShop;
import com.melvaren.lib.modcore.ServiceManager;
import com.melvaren.lib.modcore.model.Cuisine;
import com.melvaren.lib.modcore.model.ProductCondition;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * 菜品沽清 and 取消沽清. Nothing in the code starts CuisineSoldOutActivity, so it is opened with the
 * extra it reads (extra_key_sold_out_type: 0 沽清, 1 取消沽清).
 */
@RunWith(RobolectricTestRunner.class)
public class SoldOutJobTest {

    Application app = RuntimeEnvironment.getApplication();
    ServiceManager sm;

    @After
    public void close() {
        LocalBook.close();
    }

    CuisineSoldOutActivity screen(int type) {
        return Robolectric.buildActivity(CuisineSoldOutActivity.class,
                new Intent(app, CuisineSoldOutActivity.class).putExtra("extra_key_sold_out_type", type)).setup().get();
    }

    /** Ticks the dish's row. */
    static void tick(CuisineSoldOutActivity screen, String name) {
        ListView list = screen.findViewById(R.id.cuisine_sold_out_lv);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((CuisineSoldOutActivity.CuisineItem) list.getAdapter().getItem(i)).product.name)) {
                ((CheckBox) list.getAdapter().getView(i, null, list).findViewById(R.id.cuisine_select_cb)).setChecked(true);
            }
        }
    }

    /** Ticks the dish's row and presses 确定. */
    static void pick(CuisineSoldOutActivity screen, String name) {
        tick(screen, name);
        screen.findViewById(R.id.choose_product_checkout_btn).performClick();
    }

    boolean soldOut(String name) {
        for (Cuisine c : sm.getProductService().queryCuisine3(true, false, new ProductCondition())) {
            if (name.equals(c.name)) return c.hasSoldOut;
        }
        throw new AssertionError(name + " not stored");
    }

    /** 宫保鸡丁 and 麻婆豆腐 stored, and the 沽清 screen listing them. */
    private CuisineSoldOutActivity twoDishes() throws Exception {
        sm = SignedInShop.open(app).getServiceManager();
        for (String name : new String[]{"宫保鸡丁", "麻婆豆腐"}) {
            Cuisine c = new Cuisine();
            c.name = name;
            c.sellPrice = 20;
            c.isSKUHidden = true;
            assertEquals(0, sm.getProductService().addCuisine2(c));
        }
        CuisineSoldOutActivity out = screen(0);
        final ListView list = out.findViewById(R.id.cuisine_sold_out_lv);
        waitFor("the dishes", () -> shows(list, "宫保鸡丁") && shows(list, "麻婆豆腐"));
        return out;
    }

    @Test
    public void soldOutAndBack() throws Exception {
        CuisineSoldOutActivity out = twoDishes();
        final ListView list = out.findViewById(R.id.cuisine_sold_out_lv);
        // nothing ticked: refused
        out.findViewById(R.id.choose_product_checkout_btn).performClick();
        assertEquals("你还没有选择单品", ShadowToast.getTextOfLatestToast());
        final Object before = list.getAdapter();
        pick(out, "宫保鸡丁");
        waitFor("sold out", () -> "菜品沽清成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(soldOut("宫保鸡丁"));
        assertFalse(soldOut("麻婆豆腐"));
        try {
            waitFor("the list without it", () -> !shows(list, "宫保鸡丁") && shows(list, "麻婆豆腐"));
        } catch (AssertionError e) {
            throw new AssertionError("adapter replaced " + (before != list.getAdapter()) + " rows " + list.getAdapter().getCount(), e);
        }

        CuisineSoldOutActivity back = screen(1);
        final ListView soldList = back.findViewById(R.id.cuisine_sold_out_lv);
        waitFor("the sold-out dish", () -> shows(soldList, "宫保鸡丁"));
        assertFalse(shows(soldList, "麻婆豆腐"));
        pick(back, "宫保鸡丁");
        waitFor("back on sale", () -> "取消沽清成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(soldOut("宫保鸡丁"));
    }

    /** Two dishes ticked with the list redrawn between the ticks: 确定 sells out both. */
    @Test
    public void bothTickedDishesSoldOutAfterTheListRedraws() throws Exception {
        CuisineSoldOutActivity out = twoDishes();
        final ListView list = out.findViewById(R.id.cuisine_sold_out_lv);
        tick(out, "宫保鸡丁");
        // the list redraws its rows (a scroll, a refresh) before the second tick
        ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
        waitFor("the list redrawn", () -> shows(list, "宫保鸡丁") && shows(list, "麻婆豆腐"));
        pick(out, "麻婆豆腐");
        waitFor("sold out", () -> "菜品沽清成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue("宫保鸡丁 sold out", soldOut("宫保鸡丁"));
        assertTrue("麻婆豆腐 sold out", soldOut("麻婆豆腐"));
    }
}
