package com.melvaren.app.ui.account;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.melvaren.app.LocalBook;
import com.melvaren.lib.modcore.model.Contacts;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modservice.parser.ContentValuesConverter;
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
import java.util.concurrent.Callable;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** E20: a sale on credit to a customer shows in the receivables list with its amount. */
@RunWith(RobolectricTestRunner.class)
public class DebtJobTest {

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
    public void creditSaleIsAReceivable() throws Exception {
        String pkg = app.getPackageName();
        Contacts customer = new Contacts();
        customer.setName("王五");
        customer.setPhone("13800000009");
        customer.setRelationships(new String[]{"客户"});
        assertNotNull(app.getContentResolver().insert(ProviderContract.ContactUris.getContentUri(pkg),
                ContentValuesConverter.contactsToValues(customer)));
        Cursor c = app.getContentResolver().query(ProviderContract.ContactUris.getContentUri(pkg), null, null, null, null);
        List<Contacts> all = CursorParser.getContacts(c);
        c.close();
        for (Contacts x : all) if ("王五".equals(x.getName())) customer = x;

        Product rice = LocalBook.product(app, "大米", 50);
        ManifestOperateService service = Robolectric.buildService(ManifestOperateService.class).create().get();
        service.startManifest(Manifest.TYPE_SHIPMENT);
        List<Manifest.ManifestTransaction> lines = service.getManifestTransactionsFor(rice, null);
        lines.get(0).setProductCount(1);
        lines.get(0).setProductPrice(50);
        service.addTransactions(lines);
        service.setContacts(customer);
        service.setPayMethod(service.getCreditSaleName());
        assertNotNull(service.saveManifest());

        final DebtListActivity screen = Robolectric.buildActivity(DebtListActivity.class,
                new Intent(app, DebtListActivity.class).putExtra("manifest_type", 1).putExtra("manifest_debt_amount", 0d)).setup().get();
        try {
            LocalBook.waitFor("receivable", new Callable<Boolean>() {
                public Boolean call() { return LocalBook.screen(screen).contains("王五"); }
            });
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + "\n" + LocalBook.screen(screen));
        }
        String shown = LocalBook.screen(screen);
        assertTrue(shown, shown.contains("应收总额") && shown.contains("50.00"));
    }
}
