package com.melvaren.app.ui.applypayway;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;

import com.melvaren.app.AppDriver;
import com.melvaren.app.LocalBook;
import com.melvaren.app.Purchases;
import com.melvaren.app.R;
import com.melvaren.app.SignedInShop;
import com.melvaren.app.ui.MenuItemAdapter;
import com.melvaren.app.ui.WebViewActivity;
import com.melvaren.app.ui.main.MainActivity;
import com.melvaren.app.ui.main.TakeoutSettingFragment;
import com.melvaren.useragent.SyncUserAgent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 结算 on the settings tab opens the online collection accounts; a shop with no merchant is offered
 * the CMBC sign-up page, and once its merchant is open the WeChat and Alipay channels show 变更.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlinePayWayJobTest {

    @After
    public void close() {
        LocalBook.close();
        AppDriver.freshInstall();
    }

    @Test
    public void settlementOpensTheCollectionAccounts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SyncUserAgent shop = SignedInShop.open(app);
        AppDriver.launch();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View tab = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof TakeoutSettingFragment) tab = f.getView();
        GridView grid = tab.findViewById(R.id.fragment_setting_gv);
        while (shadowOf(app).getNextStartedActivity() != null) ; // what the main screen opened on its way in
        for (int i = 0; i < grid.getCount(); i++)
            if ("结算".equals(((MenuItemAdapter.MenuItem2) grid.getItemAtPosition(i)).name)) grid.performItemClick(null, i, i);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(OnlinePayWayListActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<OnlinePayWayListActivity> controller = Robolectric.buildActivity(OnlinePayWayListActivity.class, next).setup();
        final OnlinePayWayListActivity screen = controller.get();
        final View create = screen.findViewById(R.id.create_merchant_ll);
        AppDriver.waitFor("the bind info", () -> create.isShown());
        screen.findViewById(R.id.create_merchant_tv).performClick();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        String url = page.getStringExtra("extra.url");
        assertTrue(url, url.contains("cmbc/regist.jsp?bindId=B" + shop.getCurrentBookId()));

        // the merchant is opened on the server (the sign-up page's work); back on the list it shows the channels
        Purchases.openCmbcBind(shop.getCurrentBookId());
        controller.pause().resume();
        AppDriver.waitFor("the channels", () -> screen.findViewById(R.id.content_lv).isShown()
                && LocalBook.screen(screen).contains("微信支付通道\n由微信提供结算服务\n变更"));
        String shown = LocalBook.screen(screen);
        assertTrue(shown, shown.contains("支付宝支付通道\n由支付宝提供结算服务\n变更") && shown.contains("银联支付通道\n由银联提供结算服务\n开通"));
    }
}
