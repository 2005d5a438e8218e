package com.melvaren.app.ui.storedcard;

import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.melvaren.app.LocalBook;
import com.melvaren.app.R;
import com.melvaren.app.widget.WheelSelectView;
import com.melvaren.lib.modcore.model.CardDiscount;
import com.melvaren.useragent.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Card discount rules set on the screen, uniform and tiered (the "添加一档" row), saved to the book. */
@RunWith(RobolectricTestRunner.class)
public class CardDiscountJobTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        LocalBook.openShopAsOwner(app);
    }

    @After
    public void tearDown() {
        LocalBook.close();
    }

    private List<CardDiscount> saved() {
        List<CardDiscount> rules = new ArrayList<>(UserManager.getInstance(app).getCurrentUser().getServiceManager()
                .getCardDiscountService().findAllCardDiscounts());
        Collections.sort(rules, new Comparator<CardDiscount>() {
            public int compare(CardDiscount a, CardDiscount b) {
                return Double.compare(a.amountLower, b.amountLower);
            }
        });
        return rules;
    }

    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }

    @Test
    public void uniformDiscount() throws Exception {
        StoredCardDiscountActivity screen = Robolectric.buildActivity(StoredCardDiscountActivity.class).setup().get();
        LocalBook.settle();
        ((EditText) screen.findViewById(R.id.unite_discount_et)).setText("8");
        ((EditText) screen.findViewById(R.id.unite_min_recharge_et)).setText("100");
        shadowOf(screen).clickMenuItem(R.id.menu_item_save);
        LocalBook.waitFor("rule saved", () -> saved().size() == 1);
        assertEquals(0.8, saved().get(0).discount, 1e-9);
        assertEquals(100, saved().get(0).amountLower, 1e-9);
    }

    @Test
    public void tieredDiscount() throws Exception {
        StoredCardDiscountActivity screen = Robolectric.buildActivity(StoredCardDiscountActivity.class).setup().get();
        LocalBook.settle();
        screen.findViewById(R.id.discount_unite_rule_ll).performClick();
        WheelSelectView wheel = (WheelSelectView) screen.findViewById(R.id.discount_select_wsv);
        wheel.setCurrentItem(1);
        wheel.complete();
        LocalBook.settle();
        RecyclerView rows = (RecyclerView) screen.findViewById(R.id.ladder_discount_Rv);
        layout(rows);
        assertEquals("one tier and the add row", 2, rows.getChildCount());
        ((EditText) rows.getChildAt(0).findViewById(R.id.card_discount_et)).setText("9");
        rows.getChildAt(1).performClick(); // + 添加一档
        LocalBook.settle();
        layout(rows);
        assertEquals(3, rows.getChildCount());
        ((EditText) rows.getChildAt(1).findViewById(R.id.card_discount_lower_et)).setText("200");
        ((EditText) rows.getChildAt(1).findViewById(R.id.card_discount_et)).setText("8");
        shadowOf(screen).clickMenuItem(R.id.menu_item_save);
        LocalBook.waitFor("tiers saved", () -> saved().size() == 2);
        List<CardDiscount> rules = saved();
        assertEquals(0.9, rules.get(0).discount, 1e-9);
        assertEquals(200, rules.get(0).amountUpper, 1e-9);
        assertEquals(200, rules.get(1).amountLower, 1e-9);
        assertEquals(0.8, rules.get(1).discount, 1e-9);
    }
}
