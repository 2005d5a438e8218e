package com.melvaren.app.ui.counting;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.melvaren.app.LocalBook;
import com.melvaren.lib.modcore.model.CountingTransaction;
import com.melvaren.lib.modcore.model.InventoryDetail;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.ManifestCondition;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modservice.parser.CursorParser;
import com.melvaren.lib.modservice.provider.ProviderContract;
import com.melvaren.lib.modservice.service.ManifestOperateService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** A count of 8 against a stock of 10 sets the stock to 8; its detail screen lists the line. */
@RunWith(RobolectricTestRunner.class)
public class CountJobTest {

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

    private InventoryDetail stock(Product product) {
        Cursor c = app.getContentResolver().query(ProviderContract.Inventory.getContentUri(app.getPackageName()), null,
                "uuid = ? , unitUUID = ? , warehouseId = ? , checkUnitValid = ?", new String[]{product.uuid, "", "-1", "false"}, null);
        List<InventoryDetail> list = CursorParser.getInventoryDetails(c);
        c.close();
        return list.get(0);
    }

    @Test
    public void countSetsTheStock() throws Exception {
        Product soap = LocalBook.product(app, "肥皂", 5);
        LocalBook.manifest(Manifest.TYPE_PURCHASES, soap, 10, 2);
        assertEquals(10, stock(soap).currentTotalCount, 0.001);

        ManifestOperateService service = Robolectric.buildService(ManifestOperateService.class).create().get();
        service.startCountingManifest();
        List<CountingTransaction> lines = service.getCountingTransactionsFor(soap, null, stock(soap));
        lines.get(0).productCountAfter = 8;
        service.putCountingTransactions(lines);
        assertTrue(service.submitCountingManifest());
        assertEquals(8, stock(soap).currentTotalCount, 0.001);

        Cursor c = app.getContentResolver().query(ProviderContract.ManifestUris.getManifestUri(app.getPackageName()), null,
                "condition = ?", new String[]{JSON.toJSONString(new ManifestCondition())}, null);
        Manifest count = null;
        for (Manifest m : CursorParser.getManifests(c)) if (m.getType() == Manifest.TYPE_INVENTORY) count = m;
        c.close();
        assertNotNull("count manifest not listed", count);

        final CountDetailActivity screen = Robolectric.buildActivity(CountDetailActivity.class,
                new Intent(app, CountDetailActivity.class).putExtra("manifest_inventory", count)).setup().get();
        LocalBook.shows(screen, "肥皂", "8.0个", "-2个");
    }
}
