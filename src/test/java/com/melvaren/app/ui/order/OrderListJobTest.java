package com.melvaren.app.ui.order;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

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
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * On the screen: the takeout order list's tabs (to confirm, to deliver, delivering, done, cancelled) show the
 * platform's orders; 接单, 配送, 完成 move one order across the tabs on the server stand-in; 取消 with a reason
 * picked on the cancel screen cancels the other.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderListJobTest {

    @After
    public void close() {
        LocalBook.close();
    }

    @Test
    public void acceptDeliverFinishAndCancelFromTheList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SyncUserAgent shop = SignedInShop.open(app);
        Map<String, Object> first = order("9101", "1"), second = order("9102", "1");
        SignedInShop.server.getStore().addTakeoutOrder(shop.getCurrentBookId(), first);
        SignedInShop.server.getStore().addTakeoutOrder(shop.getCurrentBookId(), second);

        OrderListActivity screen = Robolectric.buildActivity(OrderListActivity.class, new Intent(app, OrderListActivity.class)).setup().get();
        AppDriver.waitFor("2 to confirm", () -> count(screen, 0) == 2);
        LocalBook.shows(screen, "商品小计", "￥30.00", "配送费", "￥5.00", "餐盒费", "￥1.00");
        assertEquals(0, count(screen, 1));
        button(screen, 0, 0, R.id.confirm_tv).performClick(); // 接单
        AppDriver.waitFor("accepted", () -> "4".equals(first.get("status")) && count(screen, 1) == 1 && count(screen, 0) == 1);

        button(screen, 1, 0, R.id.confirm_tv).performClick(); // 配送
        AppDriver.waitFor("delivering", () -> "6".equals(first.get("status")) && count(screen, 2) == 1);
        button(screen, 2, 0, R.id.confirm_tv).performClick(); // 配送完成
        AppDriver.waitFor("done", () -> "8".equals(first.get("status")) && count(screen, 3) == 1);

        button(screen, 0, 0, R.id.cancel_tv).performClick(); // 取消: pick a reason
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(OrderCancelActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<OrderCancelActivity> reasons = Robolectric.buildActivity(OrderCancelActivity.class, started).setup();
        reasons.get().findViewById(R.id.order_reason_confirm_btn).performClick();
        Intent result = shadowOf(reasons.get()).getResultIntent();
        String reason = result.getStringExtra("refundReason");
        shadowOf(screen).receiveResult(started, shadowOf(reasons.get()).getResultCode(), result);
        AppDriver.waitFor("cancelled", () -> "9".equals(second.get("status")) && count(screen, 4) == 1 && count(screen, 0) == 0);
        assertEquals(reason, second.get("cancelReason"));
    }

    /** The orders the tab's list shows. */
    private static int count(OrderListActivity screen, int tab) {
        RecyclerView list = fragment(screen, tab).getView().findViewById(R.id.order_rv);
        return list.getAdapter().getItemCount() - 1; // the last row is the load-more footer
    }

    private static View button(OrderListActivity screen, int tab, int row, int id) {
        ((ViewPager) screen.findViewById(R.id.order_vp)).setCurrentItem(tab, false); // the user opens the tab
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = fragment(screen, tab).getView().findViewById(R.id.order_rv);
        return list.findViewHolderForAdapterPosition(row).itemView.findViewById(id);
    }

    private static Fragment fragment(OrderListActivity screen, int tab) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments())
            if (f.getArguments().getInt("order_type") == tab) return f;
        throw new AssertionError("no tab " + tab);
    }

    /** An order as a platform sends it (status 1: new). */
    static Map<String, Object> order(String id, String status) {
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("orderId", id);
        order.put("resource", 1);
        order.put("status", status);
        order.put("ctime", String.valueOf(System.currentTimeMillis() / 1000));
        order.put("daySeq", "12");
        order.put("orderIdView", id);
        order.put("recipientName", "李四");
        order.put("recipientPhone", "13700000003");
        order.put("recipientAddress", "文三路2号");
        order.put("logisticsCode", "0");
        order.put("payType", "2");
        order.put("shippingFee", "5");
        order.put("packageFee", "1");
        order.put("total", "36");
        order.put("originalPrice", "36");
        order.put("refundStatus", "0");
        Map<String, Object> dish = new LinkedHashMap<>();
        dish.put("foodId", "f1");
        dish.put("foodName", "宫保鸡丁");
        dish.put("skuId", "s1");
        dish.put("skuName", "");
        dish.put("unit", "份");
        dish.put("price", "15");
        dish.put("quantity", "2");
        dish.put("foodDiscount", "1");
        dish.put("foodProperty", "");
        order.put("detail", Collections.singletonList(dish));
        return order;
    }
}
