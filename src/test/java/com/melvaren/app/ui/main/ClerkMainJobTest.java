package com.melvaren.app.ui.main;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.melvaren.app.LocalBook;
import com.melvaren.app.R;
import com.melvaren.app.SignedInShop;
import com.melvaren.app.ui.devices.DeviceManageActivity;
import com.melvaren.app.ui.manifest.ManifestActivity;
import com.melvaren.app.ui.user.BookInfoActivity;
import com.melvaren.lib.modcore.model.BookInfo;
import com.melvaren.lib.modservice.parser.ContentValuesConverter;
import com.melvaren.lib.modservice.provider.ProviderContract;
import com.melvaren.lib.modservice.service.ManifestOperateService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * O1: the clerk's home (the fragment MainActivity lays over the tabs for a clerk) shows the store's name from the
 * book info, and its tiles open the store info, orders and devices pages.
 */
@RunWith(RobolectricTestRunner.class)
public class ClerkMainJobTest {

    @After
    public void close() {
        LocalBook.close();
    }

    @Test
    public void o1_clerkHomeShowsTheStoreAndOpensItsPages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SignedInShop.open(app);
        BookInfo info = new BookInfo();
        info.setBookName("街角小店");
        app.getContentResolver().update(ProviderContract.BookProviderUris.getBookUri(app.getPackageName()),
                ContentValuesConverter.bookInfoToValues(info), null, null);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ManifestOperateService.class),
                Robolectric.buildService(ManifestOperateService.class).create().get().onBind(ManifestOperateService.createIntent(app)));

        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ClerkMainFragment clerk = new ClerkMainFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, clerk, "clerk").commitNow();
        final TextView store = clerk.getView().findViewById(R.id.clerk_store_name_tv);
        LocalBook.waitFor("store name", () -> "街角小店".equals(store.getText().toString()));

        store.performClick();
        assertEquals(BookInfoActivity.class.getName(), next(host));
        clerk.getView().findViewById(R.id.clerk_main_order_rl).performClick();
        assertEquals(ManifestActivity.class.getName(), next(host));
        clerk.getView().findViewById(R.id.clerk_main_device_rl).performClick();
        assertEquals(DeviceManageActivity.class.getName(), next(host));
    }

    private static String next(AppCompatActivity host) {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return started.getComponent().getClassName();
    }
}
