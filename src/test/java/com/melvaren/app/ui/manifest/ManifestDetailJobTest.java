package com.melvaren.app.ui.manifest;

import android.app.Application;
import android.content.Intent;

import com.melvaren.app.LocalBook;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modcore.model.InventoryDetail;
import com.melvaren.lib.modservice.parser.CursorParser;
import com.melvaren.lib.modservice.provider.ProviderContract;
import com.melvaren.lib.modservice.service.ManifestOperateService;
import android.database.Cursor;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A saved sale opened by its id, as the manifest list opens it, shows its number and lines; a whole return puts the stock back. */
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
        LocalBook.shows(screen, sale.getId(), "合计", "￥12.00", "收款方式", "实收金额");
        // paid in full in cash, no discount, nothing erased: no discount, 抹零 or short-payment row
        String shown = LocalBook.screen(screen);
        assertFalse(shown, shown.contains("折扣") || shown.contains("抹零") || shown.contains("差额") || shown.contains("少收"));
    }

    @Test
    public void wholeReturnPutsTheStockBack() throws Exception {
        Product cola = LocalBook.product(app, "可乐", 3);
        LocalBook.manifest(Manifest.TYPE_PURCHASES, cola, 10, 2);
        Manifest sale = LocalBook.manifest(Manifest.TYPE_SHIPMENT, cola, 4, 3);
        assertEquals(6, stock(cola), 0.001);

        Intent intent = new Intent(app, ManifestOperateService.class).setAction("action.returnManifest")
                .putExtra("extra.manifest", sale).putExtra("extra.transNo", "");
        Robolectric.buildService(ManifestOperateService.class, intent).create().startCommand(0, 1);
        assertTrue(intent.getBooleanExtra("extra.result", false));
        assertEquals(10, stock(cola), 0.001);
    }

    private double stock(Product product) {
        Cursor c = app.getContentResolver().query(ProviderContract.Inventory.getContentUri(app.getPackageName()), null,
                "uuid = ? , unitUUID = ? , warehouseId = ? , checkUnitValid = ?", new String[]{product.uuid, "", "-1", "false"}, null);
        List<InventoryDetail> list = CursorParser.getInventoryDetails(c);
        c.close();
        return list.get(0).currentTotalCount;
    }
}
