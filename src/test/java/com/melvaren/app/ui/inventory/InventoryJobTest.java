package com.melvaren.app.ui.inventory;

import android.app.Application;
import android.widget.EditText;

import com.melvaren.app.LocalBook;
import com.melvaren.app.R;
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

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The inventory screen after a purchase and a sale shows each product's stock, and follows a later sale; search narrows the list. */
@RunWith(RobolectricTestRunner.class)
public class InventoryJobTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        LocalBook.openShop(app);
    }

    @After
    public void tearDown() {
        LocalBook.close();
    }

    @Test
    public void stockAfterPurchaseAndSale() throws Exception {
        Product cola = LocalBook.product(app, "可乐", 3);
        Product tea = LocalBook.product(app, "绿茶", 4);
        LocalBook.manifest(Manifest.TYPE_PURCHASES, cola, 10, 2);
        LocalBook.manifest(Manifest.TYPE_PURCHASES, tea, 6, 2.5);
        LocalBook.manifest(Manifest.TYPE_SHIPMENT, cola, 3, 3);

        final InventoryActivity screen = Robolectric.buildActivity(InventoryActivity.class).setup().get();
        try {
            LocalBook.waitFor("stock rows", new Callable<Boolean>() {
                public Boolean call() {
                    String s = LocalBook.screen(screen);
                    return s.contains("可乐") && s.contains("绿茶");
                }
            });
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + "\n" + LocalBook.screen(screen));
        }
        String shown = LocalBook.screen(screen);
        assertTrue(shown, shown.matches("(?s).*可乐\n([^\n]*\n)?7个.*") && shown.matches("(?s).*绿茶\n([^\n]*\n)?6个.*") && shown.contains("2种商品"));
        // a later sale: the open screen's rows follow it
        LocalBook.manifest(Manifest.TYPE_SHIPMENT, cola, 2, 3);
        LocalBook.waitFor("the rows after the sale", () -> LocalBook.screen(screen).matches("(?s).*可乐\n([^\n]*\n)?5个.*"));

        ((EditText) screen.findViewById(R.id.fragment_inventory_search_et)).setText("绿");
        LocalBook.shows(screen, "绿茶", "1种商品", "库存总金额");
        shown = LocalBook.screen(screen);
        assertFalse(shown, shown.contains("可乐"));
    }
}
