package com.melvaren.app.ui.main;

import android.app.Application;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.melvaren.app.LocalBook;
import com.melvaren.app.module.base.R;
import com.melvaren.app.util.MoneyUtils;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.Product;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.melvaren.app.ui.product.SellJobTest.bindManifestService;
import static org.junit.Assert.assertEquals;

/**
 * The boss's home shows today's sales, purchase and gross-profit totals from a purchase and a sale entered today,
 * and the top-3 row the product's own sales;
 * The manager's home shows today's sale count and sales amount and the month's sales (loader 2006,
 * thisMonthShipmentAmount, shown in the month figure) from the same manifests.
 */
@RunWith(RobolectricTestRunner.class)
public class BossDashboardJobTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        LocalBook.openShopAsOwner(app);
        bindManifestService(app);
    }

    @After
    public void tearDown() {
        LocalBook.close();
    }

    @Test
    public void todaysTotals() throws Exception {
        Product cola = LocalBook.product(app, "可乐", 3);
        LocalBook.manifest(Manifest.TYPE_PURCHASES, cola, 10, 2);
        LocalBook.manifest(Manifest.TYPE_SHIPMENT, cola, 4, 3);

        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        BossMainFragment boss = new BossMainFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, boss, "boss").commitNow();
        boss.lazyLoad(); // MainActivity does this when the home tab is shown
        final TextView sales = (TextView) boss.getView().findViewById(R.id.main_today_sales_amount_tv);
        final TextView purchases = (TextView) boss.getView().findViewById(R.id.main_today_purchase_amount_tv);
        try {
            LocalBook.waitFor("today's totals", () -> MoneyUtils.formatAmount(12).equals(sales.getText().toString())
                    && MoneyUtils.formatAmount(20).equals(purchases.getText().toString()));
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + "\n" + LocalBook.screen(host));
        }
        LocalBook.waitFor("today's profit", () -> MoneyUtils.formatAmount(4).equals(
                ((TextView) boss.getView().findViewById(R.id.main_today_gross_profit_tv)).getText().toString()));
        assertEquals(MoneyUtils.formatAmount(12), sales.getText().toString());
        LocalBook.shows(host, "今日销售额", "今日进货金额", "今日毛利", "可乐", "已售" + MoneyUtils.formatMoney(12)); // the top-3 row's own sales
    }

    @Test
    public void managerDashboard() throws Exception {
        Product cola = LocalBook.product(app, "可乐", 3);
        LocalBook.manifest(Manifest.TYPE_PURCHASES, cola, 10, 2);
        LocalBook.manifest(Manifest.TYPE_SHIPMENT, cola, 4, 3);

        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ShopManagerFragment manager = new ShopManagerFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, manager, "manager").commitNow();
        manager.lazyLoad();
        final TextView shipment = (TextView) manager.getView().findViewById(R.id.main_today_shipment_amount_tv);
        final TextView month = (TextView) manager.getView().findViewById(R.id.main_this_month_profit_tv);
        final TextView count = (TextView) manager.getView().findViewById(R.id.main_today_purchase_amount_tv);
        try {
            LocalBook.waitFor("manager figures", () -> MoneyUtils.format(12).equals(shipment.getText().toString())
                    && MoneyUtils.format(12).equals(month.getText().toString()) && "1".equals(count.getText().toString()));
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + "\n" + LocalBook.screen(host));
        }
        LocalBook.shows(host, "今日出货单数", "本月出货金额", "今日出货金额", "经营指数"); // each figure read by its word
    }
}
