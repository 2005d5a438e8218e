package com.melvaren.app.ui.professional;

import static com.melvaren.app.AppDriver.next;
import static com.melvaren.app.AppDriver.pump;
import static com.melvaren.app.AppDriver.visibleTexts;
import static com.melvaren.app.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.melvaren.app.LocalBook;
import com.melvaren.app.Purchases;
import com.melvaren.app.R;
import com.melvaren.app.SignedInShop;
import com.melvaren.app.application.AppPreferences;
import com.melvaren.app.ui.user.MeActivity;
import com.melvaren.lib.modcore.model.BookInfo;
import com.melvaren.useragent.PermissionManager;
import com.melvaren.useragent.SyncUserAgent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

/** Upgrade to the professional edition (a purchase: the stand-in answers unpaid until a test pays), activate the boss role. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeProfessionalJobTest {

    @After
    public void close() {
        LocalBook.close();
    }

    @Test
    public void upgradeStaysUnpaidUntilBoughtThenActivateBoss() throws Exception {
        SyncUserAgent shop = SignedInShop.openWithPhone(RuntimeEnvironment.getApplication(), "13500007777");
        String userId = shop.getUserInfo().getUserId();
        // the store info the start chain's guide fills in; the store list on the main screen reads it
        BookInfo store = new BookInfo();
        store.setBookName("小麦便利店");
        if (shop.getServiceManager().getBookInfoService().getBookInfo() == null) {
            assertEquals(0, shop.getServiceManager().getBookInfoService().insertBookInfo(store));
        }
        assertTrue(PermissionManager.refreshRole(RuntimeEnvironment.getApplication()));
        assertFalse(PermissionManager.isOwner());
        MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
        waitFor("edition", () -> visibleTexts(me).contains("普通用户"));

        me.findViewById(R.id.me_member_rl).performClick();
        UpgradeProfessionalActivity upgrade = next(UpgradeProfessionalActivity.class);
        upgrade.findViewById(R.id.purchase_service_btn).performClick();
        UpgradeWebViewActivity pay = next(UpgradeWebViewActivity.class);
        WebView web = (WebView) pay.findViewById(R.id.web_view);
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().contains("/professional/selection?type="));

        // nothing paid: the Me page still shows the plain edition
        MeActivity unpaid = Robolectric.buildActivity(MeActivity.class).setup().get();
        pump();
        assertTrue(visibleTexts(unpaid).contains("普通用户"));

        // the test pays through the stand-in; the pay page then tells the app the purchase is done
        Purchases.setMember(userId, 1, System.currentTimeMillis() + 30L * 86400000L);
        Object bridge = shadowOf(web).getJavascriptInterface("MMRApp");
        Method finished = bridge.getClass().getMethod("purchaseFinished");
        finished.setAccessible(true);
        finished.invoke(bridge);
        ActivateBossRoleActivity activate = next(ActivateBossRoleActivity.class);
        AppPreferences.setMainPageType(shop.getCurrentBookId() + userId, 1);
        activate.findViewById(R.id.activate_boss_role_btn).performClick();
        assertEquals(0, AppPreferences.getMainPageType(shop.getCurrentBookId() + userId));
        pump();
        assertTrue(activate.isFinishing());
        assertTrue(pay.isFinishing());
        assertTrue(upgrade.isFinishing());

        MeActivity paid = Robolectric.buildActivity(MeActivity.class).setup().get();
        waitFor("professional", () -> visibleTexts(paid).contains("专业版"));
    }
}
