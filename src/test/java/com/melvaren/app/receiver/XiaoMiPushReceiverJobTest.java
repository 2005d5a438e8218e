package com.melvaren.app.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.melvaren.app.service.MMRHandlePushMsgService;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Takeout pushes given to the receiver reach MMRHandlePushMsgService, which tells the order pages. */
@RunWith(RobolectricTestRunner.class)
public class XiaoMiPushReceiverJobTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private List<Intent> push(String action, String... extras) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < extras.length; i += 2) map.put(extras[i], extras[i + 1]);
        final List<Intent> got = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent);
            }
        }, new IntentFilter(action));

        new XiaoMiPushReceiver().onNotificationMessageArrived(app, new MiPushMessage(map));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MMRHandlePushMsgService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(MMRHandlePushMsgService.class, started).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
        return got;
    }

    @Test
    public void acceptedOrderRefreshesBothOrderPagesAndAsksForPrint() {
        List<Intent> got = push("action.takeoutOrderUpdate", "method", "orderstatus", "resource", "1",
                "oldClientStatus", "0", "clientStatus", "1", "orderId", "T1001");
        assertEquals(1, got.size());
        Intent update = got.get(0);
        assertEquals(Arrays.asList(1, 0), update.getIntegerArrayListExtra("extra.updatePages"));
        assertEquals("T1001", update.getStringExtra(MMRHandlePushMsgService.KEY_ORDER_ID));
        assertTrue(update.getBooleanExtra(MMRHandlePushMsgService.KEY_NEED_PRINT, false));
    }

    @Test
    public void bookStatusAndBindReachTheirPages() {
        List<Intent> status = push("action.takeoutBookStatus", "method", "bookstatus", "status", "2");
        assertEquals(2, status.get(0).getIntExtra(MMRHandlePushMsgService.KEY_BOOK_STATUS, -1));
        assertEquals(1, push("action.takeoutBind", "method", "bind").size());
    }

    @Test
    public void incompleteOrderPushTellsNobody() {
        assertTrue(push("action.takeoutOrderUpdate", "method", "ordershipping", "clientStatus", "2").isEmpty());
        assertTrue(push("action.takeoutBookStatus", "method", "bookstatus", "status", "x").isEmpty());
    }
}
