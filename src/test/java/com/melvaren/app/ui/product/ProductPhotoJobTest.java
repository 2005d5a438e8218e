package com.melvaren.app.ui.product;

import static com.melvaren.app.ui.product.SellJobTest.bindManifestService;
import static com.melvaren.app.ui.product.SellJobTest.firstRows;
import static com.melvaren.app.ui.product.SellJobTest.open;
import static com.melvaren.app.ui.product.SellJobTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.melvaren.app.LocalBook;
import com.melvaren.app.R;
import com.melvaren.app.SignedInShop;
import com.melvaren.app.application.MMRService;
import com.melvaren.lib.modcore.ServiceManager;
import com.melvaren.lib.modcore.model.Cuisine;
import com.melvaren.lib.modcore.model.ProductCondition;
import com.melvaren.lib.modservice.service.ProductImageUploadService;
import com.melvaren.useragent.SyncUserAgent;
import com.melvaren.useragent.config.AccountConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/** A product's photos full screen from the picker row; pending photos go up to the image store on Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public class ProductPhotoJobTest {

    Application app = RuntimeEnvironment.getApplication();
    SyncUserAgent shop;
    ServiceManager sm;

    @After
    public void close() {
        LocalBook.close();
    }

    static byte[] png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    Cuisine dish(String name, String... images) {
        com.melvaren.lib.modcore.model.Category hot = new com.melvaren.lib.modcore.model.Category();
        hot.name = "热菜";
        sm.getCategoryService().addCategory(hot);
        Cuisine c = new Cuisine();
        c.categoryUUID = hot.uuid;
        c.type = hot.name;
        c.name = name;
        c.sellPrice = 18;
        c.isSKUHidden = true;
        c.imageName = images[0];
        if (images.length > 1) c.imageName2 = images[1];
        assertEquals(0, sm.getProductService().addCuisine2(c));
        return c;
    }

    File imageDir() {
        String res = new AccountConfig(app).getResourcePath(shop.getUserInfo().getUserId(), shop.getCurrentBookId());
        assertFalse("no resource dir", res.isEmpty());
        return new File(res, "image");
    }

    @Test
    public void photosFullScreen() throws Exception {
        shop = SignedInShop.open(app);
        sm = shop.getServiceManager();
        String first = shop.getCurrentBookId() + "-front.png", second = shop.getCurrentBookId() + "-side.png";
        SignedInShop.server.getStore().images.put(first, png());
        SignedInShop.server.getStore().images.put(second, png());
        dish("红烧排骨", first, second);

        bindManifestService(app).startNewManifest(1);
        ChooseProductActivity.start(app);
        ChooseProductActivity choose = open(ChooseProductActivity.class);
        ListView list = firstRows(choose);
        // the photo of the row: a dish row (cuisine mode) or a product row
        View row = list.getAdapter().getView(0, null, list);
        View photo = row.findViewById(R.id.choose_dish_product_iv);
        (photo != null ? photo : row.findViewById(R.id.product_icon_iv)).performClick();

        ShowOriginPicActivity pic = open(ShowOriginPicActivity.class);
        final ViewPager photos = pic.findViewById(R.id.show_origin_pic_vp);
        waitFor("the photos", () -> photos.getAdapter() != null && photos.getAdapter().getCount() == 2);
        ProductEditorJobTest.layout(photos);
        assertEquals(0, photos.getCurrentItem());
        assertEquals(2, ((LinearLayout) pic.findViewById(R.id.show_origin_pic_dot)).getChildCount());
        // the shown photo is fetched from the image store into the book's image folder
        waitFor("the photo fetched", () -> new File(imageDir(), "thumbnail/" + first).exists() || new File(imageDir(), first).exists());
        // a tap on the photo closes the page
        ((View) photos.getChildAt(0)).performClick();
        assertTrue(pic.isFinishing());
    }

    /**
     * Runs MMRService as the main screen's start does, then the upload service it starts on a worker thread,
     * as an IntentService runs (the Qiniu SDK answers through the main looper, which runs here meanwhile).
     */
    void runMMRService() throws Exception {
        SignedInShop.handle(MMRService.class, new Intent(app, MMRService.class));
        Intent next;
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            if (ProductImageUploadService.class.getName().equals(next.getComponent().getClassName())) {
                final Intent upload = next;
                final android.app.IntentService service = org.robolectric.Robolectric.buildIntentService(ProductImageUploadService.class, upload).create().get();
                final java.lang.reflect.Method handle = android.app.IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                handle.setAccessible(true);
                final Throwable[] failed = new Throwable[1];
                Thread worker = new Thread(() -> {
                    try {
                        handle.invoke(service, upload);
                    } catch (Throwable e) {
                        failed[0] = e;
                    }
                });
                worker.start();
                waitFor("the upload service", () -> !worker.isAlive());
                if (failed[0] != null) throw new AssertionError(failed[0]);
            }
        }
    }

    void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED));
    }

    @Test
    public void uploadPendingPhotosOnWifi() throws Exception {
        shop = SignedInShop.open(app);
        sm = shop.getServiceManager();
        // a photo whose upload failed at save time waits in image/local under the name the dish carries
        String pending = shop.getCurrentBookId() + "-pending.png";
        File local = new File(imageDir(), "local/" + pending);
        assertTrue(local.getParentFile().mkdirs() || local.getParentFile().isDirectory());
        Files.write(local.toPath(), png());
        dish("糖醋里脊", pending);

        // on mobile data nothing goes up
        network(ConnectivityManager.TYPE_MOBILE);
        runMMRService();
        assertTrue(local.exists());
        assertTrue(SignedInShop.server.getStore().images.isEmpty());

        network(ConnectivityManager.TYPE_WIFI);
        runMMRService();
        assertFalse("pending file left", local.exists());
        assertEquals(1, SignedInShop.server.getStore().images.size());
        String uploaded = SignedInShop.server.getStore().images.keySet().iterator().next();
        assertTrue(uploaded.startsWith(shop.getCurrentBookId() + "-"));
        assertTrue(new File(imageDir(), uploaded).exists());
        // the dish now names the uploaded photo
        for (Cuisine c : sm.getProductService().queryCuisine3(true, false, new ProductCondition())) {
            if ("糖醋里脊".equals(c.name)) assertEquals(uploaded, c.imageName);
        }
    }
}
