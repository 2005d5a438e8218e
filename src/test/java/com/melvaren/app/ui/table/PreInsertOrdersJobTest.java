package com.melvaren.app.ui.table;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import com.melvaren.app.LocalBook;
import com.melvaren.app.R;
import com.melvaren.app.ui.main.ManifestFragment;
import com.melvaren.app.ui.manifest.PreInsertManifestActivity;
import com.melvaren.lib.modcore.model.DiningTable;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modservice.parser.ContentValuesConverter;
import com.melvaren.lib.modservice.parser.CursorParser;
import com.melvaren.lib.modservice.provider.ProviderContract.TableUris;
import com.melvaren.lib.modservice.service.ManifestOperateService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The unpaid table orders (pre-inserted, pay method 下单), opened from 餐桌订单 on the manifest tab: listed
 * (loader 803), one shown whole (loader 804) and deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class PreInsertOrdersJobTest {

    @After
    public void tearDown() {
        LocalBook.close();
    }

    @Test
    public void tableOrdersListedLoadedAndDeleted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocalBook.openShopAsOwner(app);
        Product cola = LocalBook.product(app, "可乐", 3);
        ContentResolver resolver = app.getContentResolver();
        DiningTable table = new DiningTable();
        table.tableName = "A1";
        resolver.insert(TableUris.getTablesUri(app.getPackageName()), ContentValuesConverter.diningTableToValues(table));
        long tableId = CursorParser.getDiningTables(resolver.query(TableUris.getTablesUri(app.getPackageName()),
                null, null, null, null)).get(0).tableID;
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ManifestFragment tab = ManifestFragment.newInstance(false);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab, "manifests").commitNow();
        shadowOf(Looper.getMainLooper()).idle(); // the tab is drawn
        tab.getView().findViewById(R.id.manifest_pre_insert_tv).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        final PreInsertManifestActivity screen = Robolectric.buildActivity(PreInsertManifestActivity.class, started).setup().get();
        final ListView list = screen.findViewById(R.id.pre_insert_manifest_lv);

        // 下单 at table A1 (ManifestOpPresenter: table set, then preInsertLocalManifest)
        ManifestOperateService service = Robolectric.buildService(ManifestOperateService.class).create().get();
        service.startManifest(Manifest.TYPE_SHIPMENT);
        service.setDiningTable(tableId, "大厅A1");
        List<Manifest.ManifestTransaction> lines = service.getManifestTransactionsFor(cola, null);
        lines.get(0).setProductCount(2);
        lines.get(0).setProductPrice(3);
        service.addTransactions(lines);
        Manifest order = service.preInsertLocalManifest();
        assertNotNull(order);
        LocalBook.waitFor("the order announced", () -> "新的餐桌订单".equals(ShadowToast.getTextOfLatestToast()));

        LocalBook.waitFor("the orders", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        Manifest listed = (Manifest) list.getAdapter().getItem(0);
        assertEquals(order.getId(), listed.getId());
        assertEquals(6, listed.getAmount(), 1e-9);

        list.performItemClick(null, 0, 0);
        LocalBook.shows(screen, "可乐 x2", "合计 6");

        screen.findViewById(R.id.pre_insert_delete_tv).performClick();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        LocalBook.waitFor("the list emptied", () -> list.getAdapter().getCount() == 0);
    }
}
