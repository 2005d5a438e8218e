package com.melvaren.app.ui.shop;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.melvaren.app.LocalBook;
import com.melvaren.app.R;
import com.melvaren.app.SignedInShop;
import com.melvaren.app.ui.DeliverActivity;
import com.melvaren.app.ui.main.ManifestFragment;
import com.melvaren.lib.modcore.ManifestService;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modservice.service.ManifestOperateService;
import com.melvaren.lib.modservice.service.SmallShopService;
import com.melvaren.useragent.UserManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import static com.melvaren.app.ui.product.SellJobTest.bindManifestService;
import static com.melvaren.app.ui.manifest.ManifestListJobTest.popupWith;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A small-shop order to ship (state 3) is listed under the manifest tab's 小店 type as 待发货; its swipe menu opens
 * the courier page (company and number both required), and shipping moves it to 待收货 (4) here and to delivering on the
 * server, with the courier's name and number.
 */
@RunWith(RobolectricTestRunner.class)
public class DeliverJobTest {

    @After
    public void close() {
        LocalBook.close();
    }

    @Test
    public void shipAnOrderWithCourierInfo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocalBook.openShopAsOwner(app);
        ManifestOperateService mos = bindManifestService(app);
        Product cola = LocalBook.product(app, "可乐", 5);
        LocalBook.manifest(Manifest.TYPE_PURCHASES, cola, 10, 3);
        Map<String, Object> order = shopOrder(cola, "S200");
        SignedInShop.server.getStore().addShopOrder(((com.melvaren.useragent.SyncUserAgent) UserManager.getInstance(app).getCurrentUser()).getCurrentBookId(), order);
        Intent pull = SignedInShop.handle(SmallShopService.class, new Intent(app, SmallShopService.class).setAction("action.pullAndSaveOrders"));
        java.util.ArrayList<Manifest> pulled = pull.getParcelableArrayListExtra("extra.pullManifestList");
        Manifest saved = pulled.get(0);
        // the pull books a paid order as done (8); an order for delivery comes in the book's sync in state 3 (待发货)
        ManifestService manifests = UserManager.getInstance(app).getCurrentUser().getServiceManager().getManifestService();
        assertEquals(0, manifests.changeManifestStatus(saved.getId(), 3, "", ""));

        // the manifest tab, type 小店
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ManifestFragment tab = ManifestFragment.newInstance(false);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab, "manifests").commitNow();
        tab.lazyLoad();
        LocalBook.settle();
        tab.onInvisible();
        tab.getView().findViewById(R.id.screen_manifest_type_tv).performClick();
        popupWith(host, R.id.small_shop_all_cb).findViewById(R.id.small_shop_all_cb).performClick();
        final SwipeMenuListView list = (SwipeMenuListView) tab.getView().findViewById(R.id.small_shop_manifest_lv);
        LocalBook.waitFor("the order to ship", () -> position(list, saved.getId()) >= 0);

        // swipe menu → courier page
        int row = position(list, saved.getId());
        list.smoothOpenMenu(row);
        ViewGroup menu = (ViewGroup) ((ViewGroup) list.getAdapter().getView(row, null, list)).getChildAt(1);
        menu.getChildAt(0).performClick();
        Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(DeliverActivity.class.getName(), started.getComponent().getClassName());
        DeliverActivity courier = Robolectric.buildActivity(DeliverActivity.class, started).setup().get();
        courier.findViewById(R.id.deliver_submit_tv).performClick();
        assertEquals("请填写快递公司", ShadowToast.getTextOfLatestToast());
        ((EditText) courier.findViewById(R.id.deliver_company_et)).setText("顺丰");
        courier.findViewById(R.id.deliver_submit_tv).performClick();
        assertEquals("请填写快递单号", ShadowToast.getTextOfLatestToast());
        ((EditText) courier.findViewById(R.id.deliver_order_et)).setText("SF1234567");
        courier.findViewById(R.id.deliver_submit_tv).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(courier).getResultCode());
        shadowOf(host).receiveResult(started, Activity.RESULT_OK, shadowOf(courier).getResultIntent());

        // shipped: on the server, in the book, and the order leaves 待发货 for 待收货
        com.melvaren.app.ui.manifest.ManifestListJobTest.until("shipped", mos, () -> "2".equals(String.valueOf(order.get("status")))
                && position(list, saved.getId()) < 0);
        assertEquals("顺丰", order.get("deliveryCompany"));
        assertEquals("SF1234567", order.get("deliveryNo"));
        Manifest stored = manifests.findManifest(saved.getId());
        assertEquals(4, stored.status);
        assertEquals("SF1234567", stored.expressNumber);
        TabLayout tabs = (TabLayout) tab.getView().findViewById(R.id.small_shop_tab);
        tabs.getTabAt(1).select();
        LocalBook.waitFor("the order to receive", () -> position(list, saved.getId()) >= 0);
    }

    private static int position(SwipeMenuListView list, String id) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Manifest && id.equals(((Manifest) item).getId())) return i;
        }
        return -1;
    }

    static Map<String, Object> shopOrder(Product product, String id) {
        Map<String, Object> line = new LinkedHashMap<>();
        line.put("goodsId", product.uuid);
        line.put("goods", product.name);
        line.put("unit", "个");
        line.put("count", 2);
        line.put("realPrice", 500);
        line.put("skuValueIds", Collections.emptyList());
        line.put("skuValueNames", Collections.emptyList());
        Map<String, Object> order = new LinkedHashMap<>();
        String[] fields = {"id", id, "name", "赵六", "phone", "13900000002", "address", "文三路3号", "desk", "", "remark", ""};
        for (int i = 0; i < fields.length; i += 2) order.put(fields[i], fields[i + 1]);
        order.put("status", 0);
        order.put("payType", 11);
        order.put("entries", Arrays.asList(line));
        return order;
    }
}
