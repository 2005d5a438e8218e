package com.melvaren.app.presenter.impl.takeout;

import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.melvaren.app.AppDriver;
import com.melvaren.app.LocalBook;
import com.melvaren.app.SignedInShop;
import com.melvaren.app.ui.main.MainActivity;
import com.melvaren.lib.modcore.model.BookInfo;
import com.melvaren.lib.modservice.parser.ContentValuesConverter;
import com.melvaren.lib.modservice.provider.ProviderContract;
import com.melvaren.useragent.SyncUserAgent;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** The device receives the pushes of the current store only (the home page sets it when the stores load). */
@RunWith(RobolectricTestRunner.class)
public class XiaoMiPushAccountJobTest {

    @After
    public void close() {
        LocalBook.close();
        AppDriver.freshInstall();
    }

    @Test
    public void pushAccountFollowsTheCurrentStore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SyncUserAgent shop = SignedInShop.openWithPhone(app, "13800004322");
        assertNotNull(shop.refreshUserInfo()); // the splash lets in a user whose phone it knows
        BookInfo info = new BookInfo(); // the store info the guide saved
        info.setBookName("老王小馆");
        app.getContentResolver().update(ProviderContract.BookProviderUris.getBookUri(app.getPackageName()),
                ContentValuesConverter.bookInfoToValues(info), null, null);
        MiPushClient.setUserAccount(app, "another-book", null);
        AppDriver.launch();
        AppDriver.next(MainActivity.class);
        AppDriver.waitFor("the push account of the current store",
                () -> Collections.singletonList(shop.getCurrentBookId()).equals(MiPushClient.getAllUserAccount(app)));
    }
}
