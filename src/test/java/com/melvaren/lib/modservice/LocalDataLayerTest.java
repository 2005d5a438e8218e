package com.melvaren.lib.modservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.melvaren.app.SignedInShop;
import com.melvaren.lib.modcore.model.Category;
import com.melvaren.lib.modcore.model.Cuisine;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.ManifestCondition;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modservice.parser.ContentValuesConverter;
import com.melvaren.lib.modservice.parser.CursorParser;
import com.melvaren.lib.modservice.provider.ProviderContract;
import com.melvaren.lib.modservice.service.ManifestOperateService;
import com.melvaren.useragent.SyncUserAgent;
import com.melvaren.useragent.UserManager;
import com.melvaren.useragent.util.BookSelector;
import com.melvaren.useragent.util.StoragePaths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The local data layer as the screens reach it: ContentResolver calls on the provider declared in the
 * manifest (MMRContentProvider, native data core underneath) with the current user that UserManager
 * holds after sign-in (server stand-in) and its open shop, and ManifestOperateService writing a sale.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalDataLayerTest {

    private Application app;
    private ContentResolver resolver;
    private String pkg;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
        pkg = app.getPackageName();
    }

    /** The current user as the app has it after its start: signed in (server stand-in), with an open shop. */
    private void openShop() throws Exception {
        SyncUserAgent agent = SignedInShop.open(app);
        assertTrue(UserManager.getInstance(app).getCurrentUser() == agent && agent.getServiceManager() != null);
    }

    @After
    public void tearDown() {
        UserManager.release();
        if (SignedInShop.server != null) {
            SignedInShop.server.stop();
            SignedInShop.server = null;
        }
    }

    private Product insertProduct(String name, double price) {
        Cuisine cuisine = new Cuisine();
        cuisine.uuid = "p-" + name;
        cuisine.name = name;
        cuisine.sellPrice = price;
        cuisine.unit = "个";
        cuisine.type = String.valueOf(Product.TYPE_GENERAL);
        cuisine.isSKUHidden = true;
        Uri uri = resolver.insert(ProviderContract.ProductUriProvider.productUri(pkg), ContentValuesConverter.cuisineToValues(cuisine));
        assertNotNull("product insert refused", uri);
        return cuisine;
    }

    @Test
    public void saleSavedByManifestServiceIsReadThroughManifestUris() throws Exception {
        openShop();
        Product cola = insertProduct("雪碧", 4);
        ManifestOperateService service = Robolectric.buildService(ManifestOperateService.class).create().get();
        service.startManifest(Manifest.TYPE_SHIPMENT);
        List<Manifest.ManifestTransaction> lines = service.getManifestTransactionsFor(cola, null);
        lines.get(0).setProductCount(2);
        service.addTransactions(lines);
        service.setPayMethod(service.getCashAccountName());
        Manifest saved = service.saveManifest();
        assertNotNull("sale not saved", saved);

        Cursor c = resolver.query(ProviderContract.ManifestUris.getManifestUri(pkg), null, "condition = ?",
                new String[]{JSON.toJSONString(new ManifestCondition())}, null);
        List<Manifest> manifests = CursorParser.getManifests(c);
        c.close();
        Manifest found = null;
        for (Manifest m : manifests) if (saved.getId().equals(m.getId())) found = m;
        assertNotNull("saved sale not listed", found);
        assertEquals(Manifest.TYPE_SHIPMENT, found.getType());
        assertEquals(8, found.calculateFinalAmount(), 0.001);
    }

    @Test
    public void unmatchedUriAnswersNothing() throws Exception {
        openShop();
        Uri unknown = Uri.parse("content://" + ProviderContract.getAuthority(pkg) + "/noSuchTable");
        assertNull(resolver.query(unknown, null, null, null, null));
        ContentValues values = new ContentValues();
        values.put("name", "x");
        assertNull(resolver.insert(unknown, values));
        assertEquals(0, resolver.delete(unknown, null, null));
    }

    @Test
    public void writeWithNoCurrentUserIsRefused() {
        // a saved user whose account holds no user info: UserManager loads no current user
        StoragePaths paths = new StoragePaths(app);
        paths.getAccountInfoDbPath("lost-user");
        BookSelector.saveSelectedUser(paths.getAccountRootDir().getAbsolutePath(), "lost-user");
        assertNull(UserManager.getInstance(app).getCurrentUser());

        ContentValues values = new ContentValues();
        values.put("name", "饮料");
        assertNull(resolver.insert(ProviderContract.CategoryUriProvider.getContentUri(pkg), values));
        assertNull(UserManager.getInstance(app).getCurrentUser());

        // the same write goes through once there is a current user again (the local one)
        UserManager.getInstance(app).removeUser("lost-user");
        UserManager.release();
        assertNotNull(UserManager.getInstance(app).getCurrentUser());
        assertNotNull(resolver.insert(ProviderContract.CategoryUriProvider.getContentUri(pkg), values));
    }
}
