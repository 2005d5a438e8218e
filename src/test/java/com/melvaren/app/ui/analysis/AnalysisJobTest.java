package com.melvaren.app.ui.analysis;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melvaren.app.AppDriver;
import com.melvaren.app.LocalBook;
import com.melvaren.app.R;
import com.melvaren.app.SignedInShop;
import com.melvaren.app.util.DateUtils;
import com.melvaren.app.widget.textview.MoneyTextView;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.ManageInfo;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modservice.parser.CursorParser;
import com.melvaren.lib.modservice.provider.ProviderContract;
import com.melvaren.stub.server.Store;
import com.melvaren.useragent.SyncUserAgent;
import com.melvaren.useragent.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static com.melvaren.app.ui.manifest.ManifestListJobTest.popupWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The weekly efficiency overview (below); the purchase, sales and gross-profit analysis screens list today's manifests by product;
 * The inventory analysis values the stock left (6 at cost 2).
 */
@RunWith(RobolectricTestRunner.class)
public class AnalysisJobTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppDriver.freshProvider(app);
        LocalBook.openShopAsOwner(app);
        Product cola = LocalBook.product(app, "可乐", 3);
        LocalBook.manifest(Manifest.TYPE_PURCHASES, cola, 10, 2);
        LocalBook.manifest(Manifest.TYPE_SHIPMENT, cola, 4, 3);
    }

    @After
    public void tearDown() {
        LocalBook.close();
    }

    private static Activity shows(Class<? extends Activity> type, final String... texts) throws Exception {
        final Activity screen = Robolectric.buildActivity(type).setup().get();
        try {
            LocalBook.waitFor(type.getSimpleName(), () -> {
                String shown = LocalBook.screen(screen);
                for (String t : texts) {
                    if (!shown.contains(t)) return false;
                }
                return true;
            });
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + "\n" + LocalBook.screen(screen));
        }
        return screen;
    }

    /**
     * The shop's sale went up by sync in the week before this one (the stand-in keeps when each push came;
     * the test dates it a week back); the analysis page asks the server for that week's efficiency
     * (efficiency/first|second), keeps it per book and shows the week it was made for.
     */
    @Test
    public void weeklyOverview() throws Exception {
        SyncUserAgent shop = (SyncUserAgent) UserManager.getInstance(app).getCurrentUser();
        final String book = shop.getCurrentBookId();
        List<Store.Push> pushes = SignedInShop.server.getStore().books.get(book).pushes;
        int before = pushes.size();
        shop.pushCurrentBook();
        assertTrue(pushes.size() > before);
        for (Store.Push push : pushes) push.time -= 7L * 24 * 3600 * 1000;

        // the page's first load asks the server (ManageInfoSyncThread); the week is read the way ManageInfoPresenter reads it
        Robolectric.buildActivity(AnalysisActivity.class).setup();
        final ManageInfo[] week = new ManageInfo[1];
        LocalBook.waitFor("the week's efficiency", () -> {
            week[0] = CursorParser.getManageInfo(app.getContentResolver().query(ProviderContract.Calculate.getManageInfoUri(
                    app.getPackageName()), null, "bookId", new String[]{book}, null));
            return week[0].updateDate > 0;
        });
        assertEquals(pushes.size(), week[0].getManageIndex(), 1e-9);
        assertEquals(pushes.size(), week[0].assetEffiency, 1e-9);
        final AnalysisActivity screen = Robolectric.buildActivity(AnalysisActivity.class).setup().get();
        LocalBook.waitFor("the page", () -> LocalBook.screen(screen).contains("天"));
        String shown = LocalBook.screen(screen);
        assertTrue(shown, shown.contains("更新于" + DateUtils.formatDate(week[0].updateDate) + " 0:00 (每周一更新)"));
        LocalBook.shows(screen, "库存周转天数", "0天");
    }

    @Test
    public void purchaseAnalysis() throws Exception {
        shows(AnalysisPurchaseActivity.class, "20.00");
    }

    /** The day's shipment also stands as a bar with its amount and date, drawn in colours that show on the light page. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shipmentAnalysis() throws Exception {
        final ViewGroup chart = shows(AnalysisShipmentActivity.class, "12.00").findViewById(R.id.analysis_histogram_fragment);
        LocalBook.waitFor("the histogram", () -> chart.getChildCount() > 0 && chart.getChildAt(0).getWidth() > 0);
        Bitmap page = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
        page.eraseColor(Color.WHITE);
        chart.draw(new Canvas(page));
        int seen = 0;
        for (int x = 0; x < page.getWidth(); x++) {
            for (int y = 0; y < page.getHeight(); y++) {
                if (Color.luminance(page.getPixel(x, y)) < 0.5) seen++;
            }
        }
        assertTrue("the histogram shows nothing on the page", seen > 0);
    }

    @Test
    public void profitAnalysis() throws Exception {
        shows(AnalysisProfitActivity.class, "4.00");
    }

    /** On 上月, a period with no manifests: each screen says it has no data (it crashed on the empty answer). */
    @Test
    public void emptyPeriod() throws Exception {
        List<Class<? extends Activity>> types = Arrays.asList(AnalysisPurchaseActivity.class, AnalysisShipmentActivity.class,
                AnalysisProfitActivity.class);
        String[] thisMonth = {"20.00", "12.00", "4.00"};
        for (int i = 0; i < 3; i++) {
            Class<? extends Activity> type = types.get(i);
            final Activity screen = Robolectric.buildActivity(type).setup().get();
            LocalBook.shows(screen, thisMonth[i]); // this month's report first
            ShadowToast.reset();
            screen.findViewById(R.id.date_choose_analysis_rl).performClick();
            ListView periods = (ListView) popupWith(screen, R.id.sort_list_popup_window_lv).findViewById(R.id.sort_list_popup_window_lv);
            periods.performItemClick(null, 3, 3); // 上月
            LocalBook.waitFor("the empty state of " + type.getSimpleName(), () -> "没有数据".equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    @Test
    public void inventoryAnalysis() throws Exception {
        final AnalysisInventoryActivity screen = Robolectric.buildActivity(AnalysisInventoryActivity.class).setup().get();
        final MoneyTextView value = (MoneyTextView) screen.findViewById(R.id.analysis_inventory_current_amount_tv);
        try {
            LocalBook.waitFor("stock value", () -> Math.abs(value.getAmount() - 12) < 1e-6);
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + " " + value.getAmount() + "\n" + LocalBook.screen(screen));
        }
        LocalBook.shows(screen, "当前库存金额", "12.00");
    }
}
