package com.melvaren.app.ui.inventory;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;

import com.melvaren.app.LocalBook;
import com.melvaren.app.SignedInShop;
import com.melvaren.lib.modcore.model.Warehouse;
import com.melvaren.lib.modservice.parser.CursorParser;
import com.melvaren.lib.modservice.provider.ProviderContract;
import com.melvaren.lib.modservice.service.MMRDataControlService;
import com.melvaren.useragent.SyncUserAgent;
import com.melvaren.useragent.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Warehouses (no screen in the code starts these actions, so the test sends them as a screen would): a warehouse is
 * created, disabled, enabled and deleted through MMRDataControlService, registered on the server's control list
 * and stored in the book; the provider's warehouse list shows each change.
 */
@RunWith(RobolectricTestRunner.class)
public class WarehouseJobTest {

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

    static Warehouse find(Application app, String name) {
        Cursor c = app.getContentResolver().query(ProviderContract.ProviderUris.getContentUri(app.getPackageName()), null, null, null, null);
        Warehouse found = null;
        for (Warehouse w : CursorParser.getWarehouses(c)) if (name.equals(w.warehouseName)) found = w;
        c.close();
        return found;
    }

    /** Sends one request to the service as the app starts it; gives back its result. */
    static Intent control(String action, Warehouse warehouse, long id) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MMRDataControlService.class).setAction(action);
        if (warehouse != null) intent.putExtra("extra.warehouse", warehouse);
        if (id != 0) intent.putExtra("extra.warehouseId", id);
        return SignedInShop.handle(MMRDataControlService.class, intent);
    }

    /** Create: the new warehouse is stored enabled and is listed. */
    static Warehouse create(Application app, String name) throws Exception {
        Warehouse w = new Warehouse();
        w.warehouseName = name;
        Intent done = control("action.newWarehouse", w, 0);
        assertTrue(done.getStringExtra("extra.resultDesc"), done.getBooleanExtra("extra.result", false));
        Warehouse stored = find(app, name);
        assertEquals(Warehouse.STATUS_ENABLE, stored.warehouseStatus);
        return stored;
    }

    @Test
    public void warehouseIsCreatedDisabledEnabledAndDeleted() throws Exception {
        assertEquals("默认仓库", find(app, "默认仓库").warehouseName);
        Warehouse second = create(app, "二号仓");

        assertTrue(control("action.disableWarehouse", second, 0).getBooleanExtra("extra.result", false));
        assertEquals(Warehouse.STATUS_DISABLE, find(app, "二号仓").warehouseStatus);
        assertTrue(control("action.enableWarehouse", find(app, "二号仓"), 0).getBooleanExtra("extra.result", false));
        assertEquals(Warehouse.STATUS_ENABLE, find(app, "二号仓").warehouseStatus);

        // the default warehouse can't go; the new one can
        Intent refused = control("action.deleteWarehouse", null, 0);
        assertFalse(refused.getBooleanExtra("extra.result", true));
        assertEquals("无法删除此仓库", refused.getStringExtra("extra.resultDesc"));
        assertTrue(control("action.deleteWarehouse", null, second.warehouseID).getBooleanExtra("extra.result", false));
        assertNull(find(app, "二号仓"));
    }

    /** A warehouse the server doesn't list yet (one kept from before) is registered there disabled when it is disabled. */
    @Test
    public void unlistedWarehouseIsRegisteredWithTheRequestedStatus() throws Exception {
        Warehouse kept = new Warehouse();
        kept.warehouseName = "三号仓";
        SyncUserAgent shop = (SyncUserAgent) UserManager.getInstance(app).getCurrentUser();
        assertEquals(0, shop.getServiceManager().getWarehouseService().addWarehouse(kept));
        Warehouse stored = find(app, "三号仓");
        assertTrue(control("action.disableWarehouse", stored, 0).getBooleanExtra("extra.result", false));
        assertEquals(Warehouse.STATUS_DISABLE, find(app, "三号仓").warehouseStatus);
        Map<String, Object> entry = SignedInShop.server.getStore().books.get(shop.getCurrentBookId()).controls.get("0/" + stored.warehouseID);
        assertEquals(Warehouse.STATUS_DISABLE, entry.get("status"));
    }
}
