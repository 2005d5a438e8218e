package com.melvaren.app.ui.product;

import static com.melvaren.app.ui.product.ProductJobTest.hasText;
import static com.melvaren.app.ui.product.SellJobTest.bindManifestService;
import static com.melvaren.app.ui.product.SellJobTest.open;
import static com.melvaren.app.ui.product.SellJobTest.seedCola;
import static com.melvaren.app.ui.product.SellJobTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.melvaren.app.LocalBook;
import com.melvaren.app.R;
import com.melvaren.app.SignedInShop;
import com.melvaren.app.widget.ProductKeyboardView;
import com.melvaren.app.widget.SearchView;
import com.melvaren.app.widget.keyboard.KeyboardLayout;
import com.melvaren.lib.modcore.ServiceManager;
import com.melvaren.lib.modcore.model.Cuisine;
import com.melvaren.lib.modservice.service.ManifestOperateService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** While billing (a purchase), the picker's search finds a product by name or pinyin initials and puts the picked one in the cart. */
@RunWith(RobolectricTestRunner.class)
public class SearchProductJobTest {

    @After
    public void close() {
        LocalBook.close();
    }

    static int rows(ListView list, String text) {
        int n = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (hasText(list.getAdapter().getView(i, null, list), text)) n++;
        }
        return n;
    }

    @Test
    public void searchWhileBilling() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServiceManager sm = SignedInShop.open(app).getServiceManager();
        Cuisine cola = seedCola(sm);
        Cuisine sprite = new Cuisine();
        sprite.name = "雪碧";
        sprite.categoryUUID = cola.categoryUUID;
        sprite.unitUUID = cola.unitUUID;
        sprite.unit = cola.unit;
        sprite.sellPrice = 4;
        sprite.isSKUHidden = true;
        assertEquals(0, sm.getProductService().addCuisine2(sprite));

        ManifestOperateService srv = bindManifestService(app);
        // a purchase (进货): the picker lists products; in the dish sale picker a search result only
        // marks the row (ChooseProductFragment.selectItem serves ChooseProductAdapter2 rows)
        srv.startNewManifest(0);
        ChooseProductActivity.start(app);
        ChooseProductActivity choose = open(ChooseProductActivity.class);
        final ViewPager pager = choose.findViewById(R.id.choose_product_fragment_vp);
        waitFor("the products", () -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
        choose.findViewById(R.id.common_title_function2_iv).performClick();
        ShadowActivity sc = shadowOf(choose);
        ShadowActivity.IntentForResult toSearch = sc.getNextStartedActivityForResult();
        assertEquals(SearchProductActivity.class.getName(), toSearch.intent.getComponent().getClassName());
        // a turned screen builds the page again: it still searches the picker's products
        SearchProductActivity search = Robolectric.buildActivity(SearchProductActivity.class, toSearch.intent).setup().recreate().get();
        SearchView field = search.findViewById(R.id.search_product_search_view);
        ListView results = search.findViewById(R.id.choose_product_search_result_lv);

        field.setText("雪");
        assertEquals(1, results.getAdapter().getCount());
        assertEquals(1, rows(results, "雪碧"));
        // pinyin initials
        field.setText("kl");
        assertEquals(1, results.getAdapter().getCount());
        assertEquals(1, rows(results, "可乐"));
        LocalBook.shows(search, "库存", "10罐");
        field.setText("牛奶");
        assertEquals(0, results.getAdapter().getCount());

        field.setText("雪");
        results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
        assertTrue(search.isFinishing());
        sc.receiveResult(toSearch.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // the picker selects it: a dish goes into the cart, a product opens the count keyboard first
        ProductKeyboardView keyboard = choose.findViewById(R.id.keyboard_view);
        waitFor("雪碧 chosen", () -> keyboard.getVisibility() == View.VISIBLE || srv.getTransactions().size() == 1);
        if (keyboard.getVisibility() == View.VISIBLE) {
            keyboard.pressKey(KeyboardLayout.KEY_CLEAR);
            keyboard.pressKey("1");
            keyboard.pressKey(KeyboardLayout.KEY_OK);
        }
        waitFor("雪碧 in the cart", () -> srv.getTransactions().size() == 1);
        assertEquals(sprite.uuid, srv.getTransactions().get(0).getProductUUID());
    }
}
