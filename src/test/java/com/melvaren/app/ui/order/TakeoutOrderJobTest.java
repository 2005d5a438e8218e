package com.melvaren.app.ui.order;

import android.app.Application;
import android.content.Intent;

import com.melvaren.app.SignedInShop;
import com.melvaren.lib.modservice.service.takeout.OrderService;
import com.melvaren.useragent.SyncUserAgent;
import com.melvaren.useragent.bean.takeout.OrderManifest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A platform order arrives at the server stand-in; the order list's query (OrderService,
 * list 0 = to confirm, status 1 on the platform) pulls it, the accept button's confirm moves it to status 4, and a second
 * accept is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the job needs no presenter factory; SignedInShop does MMRApplication's ParserRegistry step
public class TakeoutOrderJobTest {

    @After
    public void stopServer() {
        SignedInShop.server.stop();
    }

    @Test
    public void pullANewOrderAndAcceptIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SyncUserAgent shop = SignedInShop.open(app);
        Map<String, Object> order = OrderListJobTest.order("9001", "1");
        SignedInShop.server.getStore().addTakeoutOrder(shop.getCurrentBookId(), order);

        Intent query = new Intent(app, OrderService.class).setAction(OrderService.ACTION_QUERY)
                .putExtra(OrderService.EXTRA_ORDER_TYPE, 0).putExtra(OrderService.EXTRA_QUERY_LIMIT, 20);
        SignedInShop.handle(OrderService.class, query);
        assertTrue(query.getBooleanExtra(OrderService.EXTRA_RESULT, false));
        ArrayList<OrderManifest> pulled = query.getParcelableArrayListExtra(OrderService.EXTRA_MANIFEST);
        assertEquals(1, pulled.size());
        assertEquals("9001", pulled.get(0).orderId);

        Intent accept = new Intent(app, OrderService.class).setAction(OrderService.ACTION_CONFIRM)
                .putExtra(OrderService.EXTRA_RESOURCE, pulled.get(0).resource).putExtra(OrderService.EXTRA_ORDER_ID, "9001");
        SignedInShop.handle(OrderService.class, accept);
        assertTrue(accept.getBooleanExtra(OrderService.EXTRA_RESULT, false));
        assertEquals("4", order.get("status"));

        Intent again = new Intent(app, OrderService.class).setAction(OrderService.ACTION_CONFIRM)
                .putExtra(OrderService.EXTRA_RESOURCE, 1).putExtra(OrderService.EXTRA_ORDER_ID, "9001");
        SignedInShop.handle(OrderService.class, again);
        assertFalse(again.getBooleanExtra(OrderService.EXTRA_RESULT, true));
        assertEquals("接单失败", again.getStringExtra(OrderService.EXTRA_DESC));
    }
}
