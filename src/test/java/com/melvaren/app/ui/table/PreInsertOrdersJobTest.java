package com.melvaren.app.ui.table;

import android.app.Application;
import android.content.ContentResolver;
import android.os.Bundle;

import com.melvaren.app.LocalBook;
import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.callback.presenter.PreInsertManifestView;
import com.melvaren.app.presenter.IPresenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.presenter.manifest.IPreInsertManifestPresenter;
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

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * K7: the unpaid table orders (pre-inserted, pay method 下单) listed by PreInsertManifestPresenter (loader 803),
 * one loaded whole (loader 804) and deleted. No screen of the app shows this list: the test's activity is its view.
 */
@RunWith(RobolectricTestRunner.class)
public class PreInsertOrdersJobTest {

    /** The missing list screen: what PreInsertManifestView is told. */
    public static class OrdersScreen extends BaseActivity implements PreInsertManifestView {
        IPreInsertManifestPresenter presenter;
        List<Manifest> listed;
        Manifest shown;
        Manifest added;
        Boolean deleted;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            PresenterBinder.createPresenters(this, IPreInsertManifestPresenter.class);
            super.onCreate(savedInstanceState);
        }

        @Override
        public void addPresenter(IPresenter p) {
            super.addPresenter(p);
            if (p instanceof IPreInsertManifestPresenter) presenter = (IPreInsertManifestPresenter) p;
        }

        @Override
        protected String getPageId() {
            return "餐桌订单";
        }

        public void showOrderAdded(Manifest manifest) {
            added = manifest;
        }

        public void onDeleteResult(boolean success) {
            deleted = success;
        }

        public void showManifests(List<Manifest> manifests) {
            listed = manifests;
        }

        public void showManifest(Manifest manifest) {
            shown = manifest;
        }
    }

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
        final OrdersScreen screen = Robolectric.buildActivity(OrdersScreen.class).setup().get();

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
        LocalBook.waitFor("the order announced", () -> screen.added != null);

        screen.presenter.queryAllPreInsertManifest();
        LocalBook.waitFor("the orders", () -> screen.listed != null && !screen.listed.isEmpty());
        assertEquals(1, screen.listed.size());
        Manifest listed = screen.listed.get(0);
        assertEquals(6, listed.getAmount(), 1e-9);

        screen.presenter.queryPreInsertManifest(listed.getId());
        LocalBook.waitFor("the order", () -> screen.shown != null);
        assertEquals(listed.getId(), screen.shown.getId());
        assertEquals(2, screen.shown.manifestTransactions[0].getProductCount(), 1e-9);

        screen.presenter.deletePreInsertManifest(listed.getId());
        assertTrue(screen.deleted);
        LocalBook.waitFor("the list emptied", () -> screen.listed.isEmpty());
    }
}
