package com.melvaren.app;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvaren.lib.modcore.model.Cuisine;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modservice.parser.ContentValuesConverter;
import com.melvaren.lib.modservice.provider.ProviderContract;
import com.melvaren.lib.modservice.service.ManifestOperateService;
import com.melvaren.useragent.LegacyServiceAgent;
import com.melvaren.useragent.PermissionManager;
import com.melvaren.useragent.SyncUserAgent;
import com.melvaren.useragent.UserManager;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The book a job test works on: the local user UserManager starts with when no user is saved
 * (LegacyServiceAgent, its ServiceManager over the native data core), as MMRApplication leaves it.
 * Manifest jobs use the signed-in shop instead (see openShop). Data goes in through the app's paths: the provider and ManifestOperateService.
 */
public final class LocalBook {

    private LocalBook() {
    }

    public static void open(Context context) {
        UserManager.release();
        assertTrue(UserManager.getInstance(context).getCurrentUser() instanceof LegacyServiceAgent);
        assertNotNull(UserManager.getInstance(context).getCurrentUser().getServiceManager());
    }

    /**
     * Saving a manifest needs the signed-in agent (ManifestEditor takes the operator from
     * SyncUserAgent's book member), so the manifest jobs start from a signed-in shop.
     */
    public static void openShop(Context context) throws Exception {
        SignedInShop.open(context);
    }

    /**
     * The signed-in shop, whose creator SyncUserAgent lists among the book members as 管理员, with
     * the role loaded as MainActivity's start does (a staff role sees no customers, costs or balances).
     */
    public static void openShopAsOwner(Context context) throws Exception {
        SyncUserAgent shop = SignedInShop.open(context);
        assertNotNull(shop.getServiceManager().getPermissionService().findMember(shop.getUserInfo().getUserId()));
        assertTrue(PermissionManager.refreshRole(context));
    }

    public static void close() {
        AppDriver.awaitBackground(); // a late loader would lay a screen out while the next test starts
        UserManager.release();
        if (SignedInShop.server != null) {
            SignedInShop.server.stop();
            SignedInShop.server = null;
        }
    }

    /** Runs the main looper (loaders and AsyncTasks finish on other threads) until the condition holds. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1200; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(25);
        }
        fail("timed out waiting for " + what);
    }

    /** Waits until the screen shows every text; on a timeout the failure lists what it shows. */
    public static void shows(final Activity screen, final String... texts) throws Exception {
        try {
            waitFor(screen.getClass().getSimpleName(), () -> {
                String shown = screen(screen);
                for (String t : texts) if (!shown.contains(t)) return false;
                return true;
            });
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + "\n" + screen(screen));
        }
        FigureWordCheck.check(screen.getWindow().getDecorView());
    }

    public static void settle() throws Exception {
        for (int i = 0; i < 20; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    /** Every shown text of the screen, one line each. */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A product as the product editor stores it. */
    public static Product product(Context context, String name, double price) {
        Cuisine cuisine = new Cuisine();
        cuisine.uuid = "p-" + name;
        cuisine.name = name;
        cuisine.sellPrice = price;
        cuisine.unit = "个";
        cuisine.type = String.valueOf(Product.TYPE_GENERAL);
        cuisine.isSKUHidden = true;
        ContentResolver resolver = context.getContentResolver();
        Uri uri = resolver.insert(ProviderContract.ProductUriProvider.productUri(context.getPackageName()),
                ContentValuesConverter.cuisineToValues(cuisine));
        assertNotNull("product insert refused", uri);
        return cuisine;
    }

    /** A purchase (type 0) or sale (type 1) saved the way the billing screens save it, paid in cash. */
    public static Manifest manifest(int type, Product product, double count, double price) {
        ManifestOperateService service = Robolectric.buildService(ManifestOperateService.class).create().get();
        service.startManifest(type);
        List<Manifest.ManifestTransaction> lines = service.getManifestTransactionsFor(product, null);
        lines.get(0).setProductCount(count);
        lines.get(0).setProductPrice(price);
        service.addTransactions(lines);
        service.setPayMethod(service.getCashAccountName());
        Manifest saved = service.saveManifest();
        assertNotNull("manifest not saved", saved);
        return saved;
    }
}
