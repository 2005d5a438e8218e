package com.melvaren.app.ui.user;

import static com.melvaren.app.AppDriver.next;
import static com.melvaren.app.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.melvaren.app.AppDriver;
import com.melvaren.app.LocalBook;
import com.melvaren.app.R;
import com.melvaren.app.application.AppPreferences;
import com.melvaren.app.widget.WheelSelectView;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.ManifestCondition;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.useragent.SyncUserAgent;
import com.melvaren.useragent.UserManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Store settings and clearing all store data. SettingActivity is [nc] (no screen of the first commit opens
 * it), so the test opens it in a signed-in shop; the clear-data page is opened from its entry.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingJobTest {

    @After
    public void close() {
        LocalBook.close();
        AppDriver.freshInstall();
    }

    private static int manifests(Application app) {
        return UserManager.getInstance(app).getCurrentUser().getServiceManager().getManifestService()
                .queryAllManifests(0, 100, new ManifestCondition()).length;
    }

    private static double stock(Application app, Product p) {
        return UserManager.getInstance(app).getCurrentUser().getServiceManager().getFinanceCalculateService()
                .getSingleProductInventoryInfo(p.uuid, "", -1).currentTotalCount;
    }

    @Test
    public void retentionMonthsKeptPerStoreThenClearDataDropsManifestsAndStock() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocalBook.openShopAsOwner(app);
        AppDriver.launch();
        Product cola = LocalBook.product(app, "可乐", 3);
        LocalBook.manifest(Manifest.TYPE_PURCHASES, cola, 10, 2);
        assertEquals(1, manifests(app));
        assertEquals(10, stock(app, cola), 1e-9);

        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // the owner sees the clear-data entry
        assertTrue(setting.findViewById(R.id.activity_safe_center_init_data_ly).isShown());
        setting.findViewById(R.id.setting_preserve_month_ll).performClick();
        WheelSelectView wheel = setting.findViewById(R.id.settings_preserve_month_wsv);
        assertEquals(View.VISIBLE, wheel.getVisibility());
        wheel.setCurrentItem(2);
        wheel.complete();
        assertEquals("保留近6个月", LocalBook.text(setting, R.id.setting_preserve_month_tv));
        String book = ((SyncUserAgent) UserManager.getInstance(app).getCurrentUser()).getCurrentBookId();
        assertEquals(6, AppPreferences.getPreserveMonth(book));
        // shown again on a new visit
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("保留近6个月", LocalBook.text(again, R.id.setting_preserve_month_tv));

        setting.findViewById(R.id.activity_safe_center_init_data_ly).performClick();
        ClearDataActivity clear = next(ClearDataActivity.class);
        assertEquals("初始化", LocalBook.text(clear, R.id.clear_data_confirm_btn));
        clear.findViewById(R.id.clear_data_confirm_btn).performClick();
        // cancel leaves the data
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppDriver.pump();
        assertEquals(1, manifests(app));
        clear.findViewById(R.id.clear_data_confirm_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the store cleared", clear::isFinishing);
        assertEquals("初始化成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, manifests(app));
        assertEquals(0, stock(app, cola), 1e-9);
    }
}
