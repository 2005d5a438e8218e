package com.melvaren.app.ui.analysis;

import android.app.Activity;
import android.app.Application;

import com.melvaren.app.LocalBook;
import com.melvaren.app.R;
import com.melvaren.app.widget.textview.MoneyTextView;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.Product;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J5-J7: the purchase, sales and gross-profit analysis screens list today's manifests by product;
 * J8: the inventory analysis values the stock left (6 at cost 2).
 */
@RunWith(RobolectricTestRunner.class)
public class AnalysisJobTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        LocalBook.openShopAsOwner(app);
        Product cola = LocalBook.product(app, "可乐", 3);
        LocalBook.manifest(Manifest.TYPE_PURCHASES, cola, 10, 2);
        LocalBook.manifest(Manifest.TYPE_SHIPMENT, cola, 4, 3);
    }

    @After
    public void tearDown() {
        LocalBook.close();
    }

    private static void shows(Class<? extends Activity> type, final String... texts) throws Exception {
        final Activity screen = Robolectric.buildActivity(type).setup().get();
        try {
            LocalBook.waitFor(type.getSimpleName(), () -> {
                String shown = LocalBook.screen(screen);
                for (String t : texts) {
                    if (!shown.contains(t)) return false;
                }
                return true;
            });
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + "\n" + LocalBook.screen(screen));
        }
    }

    @Test
    public void purchaseAnalysis() throws Exception {
        shows(AnalysisPurchaseActivity.class, "20.00");
    }

    @Test
    public void shipmentAnalysis() throws Exception {
        shows(AnalysisShipmentActivity.class, "12.00");
    }

    @Test
    public void profitAnalysis() throws Exception {
        shows(AnalysisProfitActivity.class, "4.00");
    }

    @Test
    public void inventoryAnalysis() throws Exception {
        final AnalysisInventoryActivity screen = Robolectric.buildActivity(AnalysisInventoryActivity.class).setup().get();
        final MoneyTextView value = (MoneyTextView) screen.findViewById(R.id.analysis_inventory_current_amount_tv);
        try {
            LocalBook.waitFor("stock value", () -> Math.abs(value.getAmount() - 12) < 1e-6);
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + " " + value.getAmount() + "\n" + LocalBook.screen(screen));
        }
    }
}
