package com.melvaren.app.ui.product;

import android.app.Application;

import com.melvaren.app.LocalBook;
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

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;

/** Today's sales ranked on the top-twenty screen, the best seller first, each row with its own sales. */
@RunWith(RobolectricTestRunner.class)
public class SalesTopJobTest {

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

    @Test
    public void bestSellerFirst() throws Exception {
        Product cola = LocalBook.product(app, "可乐", 3);
        Product tea = LocalBook.product(app, "绿茶", 4);
        LocalBook.manifest(Manifest.TYPE_SHIPMENT, tea, 2, 4);
        LocalBook.manifest(Manifest.TYPE_SHIPMENT, cola, 4, 3);
        LocalBook.manifest(Manifest.TYPE_SHIPMENT, cola, 1, 3);

        final SalesTopListActivity screen = Robolectric.buildActivity(SalesTopListActivity.class).setup().get();
        try {
            LocalBook.waitFor("ranking", new Callable<Boolean>() {
                public Boolean call() {
                    String s = LocalBook.screen(screen);
                    return s.contains("可乐") && s.contains("绿茶");
                }
            });
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + "\n" + LocalBook.screen(screen));
        }
        String shown = LocalBook.screen(screen);
        assertTrue(shown, shown.indexOf("可乐") < shown.indexOf("绿茶"));
        LocalBook.shows(screen, "已售" + MoneyUtils.formatMoney(15), "已售" + MoneyUtils.formatMoney(8));
    }
}
