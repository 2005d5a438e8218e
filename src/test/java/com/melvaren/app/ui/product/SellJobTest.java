package com.melvaren.app.ui.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.melvaren.app.LocalBook;
import com.melvaren.app.R;
import com.melvaren.app.SignedInShop;
import com.melvaren.app.ui.account.CheckoutActivity;
import com.melvaren.app.ui.pay.CashPayActivity;
import com.melvaren.app.ui.product.adapter.ChooseProductPagerAdapter;
import com.melvaren.app.widget.textview.MoneyTextView;
import com.melvaren.lib.modcore.ManifestService;
import com.melvaren.lib.modcore.ServiceManager;
import com.melvaren.lib.modcore.model.Category;
import com.melvaren.lib.modcore.model.Cuisine;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.ManifestCondition;
import com.melvaren.lib.modcore.model.ManifestInfo;
import com.melvaren.lib.modcore.model.ProductItem;
import com.melvaren.lib.modcore.model.Unit;
import com.melvaren.lib.modservice.service.ManifestOperateService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** 开单 — pick a dish, check out in cash; the sale is saved and the stock goes down. */
@RunWith(RobolectricTestRunner.class)
public class SellJobTest {

    /** a crash on a worker thread (a loader or task): failed here rather than left to the crash reporter */
    static volatile Throwable workerCrash;
    /** the test (its application) the crash is watched for: a task an earlier test left running ends on a closed book */
    private static Application watched;

    public static void waitFor(String what, Callable<Boolean> done) throws Exception {
        if (watched != RuntimeEnvironment.getApplication()) {
            watched = RuntimeEnvironment.getApplication();
            workerCrash = null;
        }
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> workerCrash = e);
        for (int i = 0; i < 200; i++) {
            if (workerCrash != null) throw new AssertionError("worker thread crashed", workerCrash);
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    public static <T extends Activity> T open(Class<T> type) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing started", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** 可乐 (category 酒水, unit 罐, sells at 5) with 10 bought in; returns the dish. */
    public static Cuisine seedCola(ServiceManager sm) {
        Category c = new Category();
        c.name = "酒水";
        assertEquals(0, sm.getCategoryService().addCategory(c));
        Unit u = new Unit();
        u.name = "罐";
        assertEquals(0, sm.getUnitService().insertUnits(new Unit[]{u}));
        Cuisine cola = new Cuisine();
        cola.name = "可乐";
        cola.categoryUUID = c.uuid;
        cola.unitUUID = u.uuid;
        cola.unit = "罐";
        cola.sellPrice = 5;
        cola.isSKUHidden = true;
        ProductItem item = new ProductItem();
        item.unitUUID = u.uuid;
        item.goodsSkuUUID = ServiceManager.generateUUID();
        item.itemPrice = 5;
        cola.productItems = new ProductItem[]{item};
        assertEquals(0, sm.getProductService().addCuisine2(cola));

        ManifestService ms = sm.getManifestService();
        Manifest.ManifestTransaction t = new Manifest.ManifestTransaction();
        t.productUUID = cola.uuid;
        t.productUnitUUID = item.unitUUID;
        t.productSKUUUID = item.goodsSkuUUID;
        t.productCount = 10;
        t.productPrice = 3;
        t.productRealPrice = 3;
        t.productDiscount = 1;
        ManifestInfo info = new ManifestInfo();
        info.type = Manifest.TYPE_PURCHASES;
        info.dateInSecond = System.currentTimeMillis() / 1000;
        assertEquals(0, ms.addManifest(info, new Manifest.ManifestTransaction[]{t}, 1, 0,
                ms.getDefaultSupplierId(), ms.getDefaultCashRMBAccountId(), null));
        return cola;
    }

    public static double stock(ServiceManager sm, String uuid) {
        return sm.getFinanceCalculateService().getSingleProductInventoryInfo(uuid, "", -1).currentTotalCount;
    }

    /** ManifestOperateService bound as Android binds it for the screens. */
    /** The rows of the product picker's first category, once loaded. */
    public static ListView firstRows(ChooseProductActivity choose) throws Exception {
        final ViewPager pager = choose.findViewById(R.id.choose_product_fragment_vp);
        waitFor("the dish list", () -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0
                && ((ChooseProductPagerAdapter) pager.getAdapter()).getFragment(0).getView() != null);
        ListView list = firstListView(((ChooseProductPagerAdapter) pager.getAdapter()).getFragment(0).getView());
        waitFor("a row", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    public static ManifestOperateService bindManifestService(Application app) {
        ManifestOperateService srv = Robolectric.buildService(ManifestOperateService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ManifestOperateService.class),
                srv.onBind(ManifestOperateService.createIntent(app)));
        return srv;
    }

    @After
    public void stopServer() {
        if (SignedInShop.server != null) SignedInShop.server.stop();
    }

    @Test
    public void sellDishInCash() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // signed in with a new shop, as after silent registration and token login: a sale is saved under the signed-in member
        final ServiceManager sm = SignedInShop.open(app).getServiceManager();
        final Cuisine cola = seedCola(sm);
        assertEquals(10, stock(sm, cola.uuid), 1e-9);
        int salesBefore = sm.getManifestService().queryAllManifests(0, 100, new ManifestCondition()).length;

        ManifestOperateService srv = bindManifestService(app);
        // 开单 on the manager home: ManifestOpPresenter.startNewShipment, then the product picker
        srv.startNewManifest(1);
        ChooseProductActivity.start(app);
        final ChooseProductActivity choose = open(ChooseProductActivity.class);

        ListView list = firstRows(choose);
        View row = list.getAdapter().getView(0, null, list);
        // a dish row (cuisine mode) has a "+" button; a product row is tapped
        View add = row.findViewById(R.id.choose_dish_increase_iv);
        (add != null ? add : row.findViewById(R.id.product_item_top_rl)).performClick();
        waitFor("the cart", () -> srv.getTransactions().size() == 1);
        LocalBook.shows(choose, "合计", "￥5.00");

        choose.findViewById(R.id.choose_product_checkout_btn).performClick();
        CheckoutActivity checkout = open(CheckoutActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        checkout.findViewById(R.id.checkout_pay_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // 现金 in the payment panel
        checkout.getSupportFragmentManager().executePendingTransactions();
        checkout.findViewById(R.id.pay_way_cash_ly).performClick();

        CashPayActivity cash = open(CashPayActivity.class);
        waitFor("amount due", () -> ((MoneyTextView) cash.findViewById(R.id.pay_cash_cost_tv)).getAmount() == 5);
        MoneyTextView pay = cash.findViewById(R.id.pay_cash_pay_tv);
        pay.setAmount(5);
        cash.onViewUnpaired(pay, null);   // the keyboard's 确定
        waitFor("the sale saved", () -> sm.getManifestService().queryAllManifests(0, 100, new ManifestCondition()).length
                == salesBefore + 1);
        assertEquals(9, stock(sm, cola.uuid), 1e-9);
    }

    public static ListView firstListView(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                ListView l = firstListView(g.getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }
}
