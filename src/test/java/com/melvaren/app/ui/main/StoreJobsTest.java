package com.melvaren.app.ui.main;

import static com.melvaren.app.AppDriver.next;
import static com.melvaren.app.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.melvaren.app.AppDriver;
import com.melvaren.app.LocalBook;
import com.melvaren.app.R;
import com.melvaren.app.SignedInShop;
import com.melvaren.app.application.ActivityStack;
import com.melvaren.app.bean.StoreBean;
import com.melvaren.app.ui.guidepage.ChooseRoleActivity;
import com.melvaren.app.ui.guidepage.ChooseStoreTypeActivity;
import com.melvaren.app.ui.guidepage.GuideStoreInfoActivity;
import com.melvaren.lib.modcore.model.BookInfo;
import com.melvaren.lib.modservice.parser.ContentValuesConverter;
import com.melvaren.lib.modservice.provider.ProviderContract;
import com.melvaren.useragent.UserManager;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

import com.melvaren.app.widget.popup.ListPopupMenu;
import com.melvaren.lib.modcore.model.AccountBooksInfo;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modservice.parser.CursorParser;
import com.melvaren.useragent.SyncUserAgent;
import com.melvaren.lib.modservice.service.MMRDataService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Store jobs from the main screen's store grid (HomeFragment): the user's stores, add a second store, switch store. */
@RunWith(RobolectricTestRunner.class)
public class StoreJobsTest {

    @After
    public void close() {
        closeMain();
        LocalBook.close();
        AppDriver.freshInstall();
    }

    /** A signed-in shop whose store info was saved as the guide saves it, and the main screen showing its store list. */
    static MainActivity openMain(String storeName) throws Exception {
        shop(storeName);
        return storeList(showMain());
    }

    static MainActivity storeList(MainActivity main) throws Exception {
        final TextView store = main.findViewById(R.id.fragment_main_my_store_tv);
        waitFor("the store list", () -> store.isShown() && store.length() > 0);
        return main;
    }

    private static ActivityController<MainActivity> mainScreen;

    static SyncUserAgent shop(String storeName) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SyncUserAgent agent = SignedInShop.openWithPhone(app, "13800005678");
        BookInfo info = new BookInfo();
        info.setBookName(storeName);
        info.setBookAddress("浙江省杭州市西湖区");
        app.getContentResolver().update(ProviderContract.BookProviderUris.getBookUri(app.getPackageName()),
                ContentValuesConverter.bookInfoToValues(info), null, null);
        return agent;
    }

    /**
     * The main screen of the running app. The test opens it: the splash, started from the launcher, sends this test
     * user on to the login splash, not to the main screen (see the report).
     */
    static MainActivity showMain() throws Exception {
        AppDriver.launch();
        mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        return mainScreen.get();
    }

    /** The user leaves the app: the main screen closes, then the screen behind it; what that starts runs. */
    static void leaveMain() throws Exception {
        closeMain();
        AppDriver.leave();
    }

    /** Closes the main screen the test opened (the next test's app starts with no screen of this one). */
    static void closeMain() {
        if (mainScreen != null) {
            AppDriver.close(mainScreen);
            mainScreen = null;
        }
    }

    static GridView grid(MainActivity main) {
        ViewPager pager = pager(main.getWindow().getDecorView());
        if (pager == null) {
            return null;
        }
        if (pager.getChildCount() == 0) {
            // the pager adds its pages on layout
            pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        }
        return (GridView) pager.getChildAt(pager.getChildCount() == 1 ? 0 : pager.getCurrentItem());
    }

    /** The store pager of the home page that got a store list (the view tree may hold more than one home page). */
    static ViewPager pager(View view) {
        if (view.getId() == R.id.fragment_main_header_viewpager && ((ViewPager) view).getAdapter() != null) {
            return (ViewPager) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ViewPager found = pager(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static String names(GridView grid) {
        if (grid == null) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            out.append(((StoreBean) grid.getAdapter().getItem(i)).getName()).append('|');
        }
        return out.toString();
    }

    /** The grid lists the user's store and the "新增小店" entry, which leads through role, type and info to a second store; a tap on the first store switches back to it. */
    @Test
    public void storeGridThenAddASecondStore() throws Exception {
        MainActivity main = openMain("老王小馆");
        final TextView current = main.findViewById(R.id.fragment_main_my_store_tv);
        assertEquals("老王小馆", current.getText().toString());
        GridView grid = grid(main);
        assertEquals("老王小馆|新增小店|", names(grid));

        grid.performItemClick(grid.getChildAt(1), 1, 1);
        ChooseRoleActivity role = next(ChooseRoleActivity.class);
        role.findViewById(R.id.guide_role_manager_iv).performClick();
        role.findViewById(R.id.guide_role_next_bt).performClick();
        ChooseStoreTypeActivity type = next(ChooseStoreTypeActivity.class);
        final RecyclerView types = type.findViewById(R.id.guide_choose_type_rv);
        waitFor("the store types", () -> types.findViewHolderForAdapterPosition(1) != null);
        types.findViewHolderForAdapterPosition(1).itemView.performClick();
        type.findViewById(R.id.guide_choose_type_next_bt).performClick();
        GuideStoreInfoActivity info = next(GuideStoreInfoActivity.class);
        ((EditText) info.findViewById(R.id.guide_info_name_et)).setText("老王二店");
        ((EditText) info.findViewById(R.id.guide_info_input_address_et)).setText("浙江省杭州市滨江区");
        info.findViewById(R.id.guide_info_finish_bt).performClick();

        MainActivity second = next(MainActivity.class);
        // the new store is the current book, named as typed; the user now has two stores
        waitFor("the store info saved", () -> "老王二店".equals(UserManager.getInstance(second).getCurrentUser()
                .getServiceManager().getBookInfoService().getBookInfo().getBookName()));
        assertEquals(2, UserManager.getInstance(second).getCurrentUser().getAccountBooks().length);
        final TextView now = second.findViewById(R.id.fragment_main_my_store_tv);
        waitFor("the new main screen's store list", () -> "老王二店".equals(now.getText().toString()));
        final GridView stores = grid(second);
        String listed = names(stores);
        assertTrue(listed, listed.contains("老王小馆|") && listed.contains("老王二店|") && listed.endsWith("|新增小店|"));

        // tapping the first store switches to it
        String firstId = null;
        for (AccountBooksInfo book : UserManager.getInstance(second).getCurrentUser().getAccountBooks()) {
            if ("老王小馆".equals(book.getAccountBookName())) {
                firstId = book.getAccountBooksId();
            }
        }
        int at = Arrays.asList(listed.split("\\|")).indexOf("老王小馆");
        stores.performItemClick(stores.getChildAt(at), at, at);
        final String first = firstId;
        waitFor("the switch", () -> first.equals(((SyncUserAgent) UserManager.getInstance(second).getCurrentUser()).getCurrentBookId())
                && "老王小馆".equals(now.getText().toString()));
        assertEquals("老王小馆", UserManager.getInstance(second).getCurrentUser().getServiceManager()
                .getBookInfoService().getBookInfo().getBookName());
    }

    /** The menu entry of the home page's "+" button with this title, as the user taps it. */
    static void menu(MainActivity main, String title) throws Exception {
        main.findViewById(R.id.fragment_main_title_add_iv).performClick();
        HomeFragment home = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) {
                home = (HomeFragment) f;
            }
        }
        Field popup = HomeFragment.class.getDeclaredField("servicePopup");
        popup.setAccessible(true);
        Field content = ListPopupMenu.class.getDeclaredField("contentView");
        content.setAccessible(true);
        ViewGroup items = (ViewGroup) content.get(popup.get(home));
        for (int i = 0; i < items.getChildCount(); i++) {
            if (title.equals(((TextView) items.getChildAt(i)).getText().toString())) {
                items.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no menu entry " + title);
    }

    /** A second install of the app on another device: its own data directory. */
    static class SecondDevice extends ContextWrapper {
        private final File dir;

        SecondDevice(Context base) throws Exception {
            super(base);
            dir = Files.createTempDirectory("device2").toFile();
        }

        @Override
        public File getDatabasePath(String name) {
            return new File(dir, name);
        }

        @Override
        public Context getApplicationContext() {
            return this;
        }
    }

    static List<Product> products(Application app) {
        Cursor c = app.getContentResolver().query(ProviderContract.ProductUriProvider.getProductsUri(app.getPackageName()),
                null, null, null, null);
        List<Product> list = CursorParser.getProducts(c);
        c.close();
        return list;
    }

    /** The same user's other install saves a product; "数据同步" on the home page's "+" menu brings it here. */
    @Test
    public void manualSyncBringsWhatTheOtherInstallSaved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(shop("老王小馆").pushCurrentBook() > 0);
        UserManager.release();
        Context other = new SecondDevice(app);
        UserManager users = UserManager.getInstance(other);
        assertTrue(users.login("13800005678", "pass1234").isSuccess());
        LocalBook.product(app, "豆浆", 2);
        assertTrue(((SyncUserAgent) users.getCurrentUser()).pushCurrentBook() > 0);
        UserManager.release();

        MainActivity main = storeList(showMain());
        assertTrue(products(app).isEmpty());
        menu(main, "数据同步");
        waitFor("the sync", () -> "同步成功".equals(ShadowToast.getTextOfLatestToast()));
        List<Product> pulled = products(app);
        assertEquals(1, pulled.size());
        assertEquals("豆浆", pulled.get(0).name);
    }

    /**
     * The main screen starts by upgrading the book databases (then loads the home page); leaving it
     * backs the store up to the cloud, with a notification telling the result once no screen is left.
     */
    @Test
    public void startUpgradesTheBooks_leavingBacksUpToTheCloud() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityStack.getInstance().finishAll(); // a new process: no screen of an earlier test's app is left
        final Intent[] upgraded = new Intent[1];
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                upgraded[0] = intent;
            }
        }, new IntentFilter("action.upgradeFinish"));
        openMain("老王小馆");
        assertTrue(upgraded[0].getBooleanExtra("extra.result", false));

        String book = ((SyncUserAgent) UserManager.getInstance(app).getCurrentUser()).getCurrentBookId();
        LocalBook.product(app, "豆浆", 2);
        int pushes = SignedInShop.server.getStore().books.get(book).pushes.size();
        leaveMain();
        final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor("the backup notification", () -> shadowOf(notifications).size() == 1 && "云备份成功".equals(
                String.valueOf(shadowOf(notifications).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TITLE))));
        assertTrue(SignedInShop.server.getStore().books.get(book).pushes.size() > pushes);
    }

    /**
     * The main screen starts the background sync loop (run here on the data service's own worker thread,
     * as Android runs it); it pauses between rounds, and leaving the main screen stops it.
     */
    @Test
    public void backgroundSyncRunsWhileMainIsOpen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final List<String> heard = new CopyOnWriteArrayList<>();
        IntentFilter filter = new IntentFilter("action.backgroundSyncingPause");
        filter.addAction("action.syncBackground");
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction() + (intent.hasExtra("extra.result") ? ":" + intent.getBooleanExtra("extra.result", false) : ""));
            }
        }, filter);
        openMain("老王小馆");
        Intent loop = request("action.syncBackground");
        MMRDataService service = Robolectric.buildService(MMRDataService.class, loop).create().get();
        service.onStart(loop, 1);
        waitFor("a round of the loop", () -> heard.contains("action.backgroundSyncingPause"));

        leaveMain();
        service.onStart(request("action.stopSyncBackground"), 2);
        waitFor("the loop to end", () -> heard.contains("action.syncBackground:true"));
        service.onDestroy();
    }

    private static Intent request(String action) {
        for (Intent started : AppDriver.NOT_RUN) {
            if (action.equals(started.getAction())) {
                return started;
            }
        }
        throw new AssertionError(action + " was not started");
    }
}
