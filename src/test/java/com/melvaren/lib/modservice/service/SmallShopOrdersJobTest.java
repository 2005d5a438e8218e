package com.melvaren.lib.modservice.service;

import android.app.Application;
import android.content.Intent;

import com.melvaren.app.LocalBook;
import com.melvaren.app.SignedInShop;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.useragent.SyncUserAgent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A customer's paid order on the small shop (server stand-in) is pulled (push "ssorder") and saved as a
 * paid sale manifest at its price; an order is pulled once, a second pull saves nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class SmallShopOrdersJobTest {

    @After
    public void close() {
        LocalBook.close();
    }

    @Test
    public void pullAndSaveAShopOrder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SyncUserAgent shop = SignedInShop.open(app);
        Product cola = LocalBook.product(app, "可乐", 5);
        Map<String, Object> line = new LinkedHashMap<>();
        line.put("goodsId", cola.uuid);
        line.put("goods", "可乐");
        line.put("unit", "个");
        line.put("count", 2);
        line.put("realPrice", 450); // cents
        line.put("skuValueIds", Collections.emptyList());
        line.put("skuValueNames", Collections.emptyList());
        Map<String, Object> order = new LinkedHashMap<>();
        String[] fields = {"id", "S100", "name", "赵六", "phone", "13900000002", "address", "文三路3号", "desk", "", "remark", ""};
        for (int i = 0; i < fields.length; i += 2) order.put(fields[i], fields[i + 1]);
        order.put("status", 0);
        order.put("payType", 11);
        order.put("entries", Arrays.asList(line));
        SignedInShop.server.getStore().addShopOrder(shop.getCurrentBookId(), order);

        Intent pull = SignedInShop.handle(SmallShopService.class, new Intent(app, SmallShopService.class).setAction("action.pullAndSaveOrders"));
        assertTrue(pull.getBooleanExtra("result", false));
        ArrayList<Manifest> saved = pull.getParcelableArrayListExtra("extra.pullManifestList");
        assertEquals(1, saved.size());
        assertEquals("S100", saved.get(0).thirdPartOrderId);
        assertEquals("微信", saved.get(0).manifestPayMethod);
        assertEquals(4.5, saved.get(0).manifestTransactions[0].productPrice, 0.001);

        Intent again = SignedInShop.handle(SmallShopService.class, new Intent(app, SmallShopService.class).setAction("action.pullAndSaveOrders"));
        assertFalse(again.getBooleanExtra("result", true));
    }
}
