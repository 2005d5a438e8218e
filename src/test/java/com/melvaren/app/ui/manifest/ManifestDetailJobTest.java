package com.melvaren.app.ui.manifest;

import android.app.Application;
import android.content.Intent;

import com.melvaren.app.LocalBook;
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

/** E14/E15: a saved sale opened by its id, as the manifest list opens it, shows its number and lines. */
@RunWith(RobolectricTestRunner.class)
public class ManifestDetailJobTest {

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
    public void saleDetailShowsItsLines() throws Exception {
        Product cola = LocalBook.product(app, "可乐", 3);
        Manifest sale = LocalBook.manifest(Manifest.TYPE_SHIPMENT, cola, 4, 3);

        Intent intent = new Intent(app, ManifestDetailActivity.class)
                .putExtra("manifestId", sale.getId()).putExtra("manifestType", Manifest.TYPE_SHIPMENT);
        final ManifestDetailActivity screen = Robolectric.buildActivity(ManifestDetailActivity.class, intent).setup().get();
        try {
            LocalBook.waitFor("lines", new Callable<Boolean>() {
                public Boolean call() { return LocalBook.screen(screen).contains("可乐"); }
            });
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + "\n" + LocalBook.screen(screen));
        }
        String shown = LocalBook.screen(screen);
        assertTrue(shown, shown.contains(sale.getId()) && shown.contains("12"));
    }
}
