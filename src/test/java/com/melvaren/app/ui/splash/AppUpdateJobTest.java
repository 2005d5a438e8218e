package com.melvaren.app.ui.splash;

import static com.melvaren.app.AppDriver.next;
import static com.melvaren.app.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.widget.TextView;

import com.melvaren.app.AppDriver;
import com.melvaren.app.LocalBook;
import com.melvaren.app.R;
import com.melvaren.app.SignedInShop;
import com.melvaren.app.application.AppPreferences;
import com.melvaren.app.ui.main.MainActivity;
import com.melvaren.lib.modcore.model.BookInfo;
import com.melvaren.lib.modservice.parser.ContentValuesConverter;
import com.melvaren.lib.modservice.provider.ProviderContract;
import com.melvaren.stub.server.Store;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.lang.reflect.Field;

/** The app, started from the launcher, asks the server for its latest version and offers to download it. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateJobTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void close() {
        LocalBook.close();
        AppDriver.freshInstall();
    }

    private Store shop(int versionCode) throws Exception {
        // the phone the profile gives back, as the main screen's background service fetched it after registering
        assertNotNull(SignedInShop.openWithPhone(app, "13700006666").refreshUserInfo());
        BookInfo info = new BookInfo(); // the store info the guide saved
        info.setBookName("小王外卖");
        app.getContentResolver().update(ProviderContract.BookProviderUris.getBookUri(app.getPackageName()),
                ContentValuesConverter.bookInfoToValues(info), null, null);
        Store store = SignedInShop.server.getStore();
        store.appVersion.put("versionCode", versionCode);
        store.appVersion.put("versionName", "2." + versionCode);
        store.appVersion.put("date", "2026-12-01");
        store.appVersion.put("url", "http://127.0.0.1:" + SignedInShop.server.getPort() + "/download/takeout.apk");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // this install's preferences (AppPreferences keeps those of the first application of this JVM: no check for a day)
        Field prefs = AppPreferences.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        prefs.set(null, null);
        AppPreferences.init(app);
        return store;
    }

    /** The update dialog on top (the newest one shown). */
    private static Dialog updateDialog() {
        Dialog top = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown.isShowing() && shown.findViewById(R.id.update_dialog_positive_btn) != null) {
                top = shown;
            }
        }
        return top;
    }

    @Test
    public void newerVersionIsOfferedAndDownloaded() throws Exception {
        shop(9);
        AppDriver.launch();
        next(MainActivity.class);
        waitFor("the update dialog", () -> updateDialog() != null);
        Dialog dialog = updateDialog();
        assertEquals("检测到新版本(2.9)", ((TextView) dialog.findViewById(R.id.update_dialog_title_tv)).getText().toString());

        dialog.findViewById(R.id.update_dialog_positive_btn).performClick();
        assertTrue(!dialog.isShowing());
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        waitFor("the download", () -> downloads.getRequestCount() == 1);
        DownloadManager.Request request = downloads.getRequest(0); // the first id the download manager gives
        assertNotNull(request);
        assertEquals("http://127.0.0.1:" + SignedInShop.server.getPort() + "/download/takeout.apk",
                shadowOf(request).getUri().toString());
        assertEquals("application/vnd.android.package-archive", shadowOf(request).getMimeType());
    }

    @Test
    public void sameVersionIsNotOffered() throws Exception {
        shop(1); // the installed version (manifest versionCode)
        AppDriver.launch();
        MainActivity main = next(MainActivity.class);
        waitFor("the version check", () -> AppPreferences.getLastCheckUpdateTime() > 0);
        AppDriver.pump();
        assertEquals(null, updateDialog());
        assertTrue(!main.isFinishing());
    }
}
