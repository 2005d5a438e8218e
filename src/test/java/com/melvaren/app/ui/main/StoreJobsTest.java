package com.melvaren.app.ui.main;

import static com.melvaren.app.AppDriver.next;
import static com.melvaren.app.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;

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
import com.melvaren.app.bean.StoreBean;
import com.melvaren.app.ui.guidepage.ChooseRoleActivity;
import com.melvaren.app.ui.guidepage.ChooseStoreTypeActivity;
import com.melvaren.app.ui.guidepage.GuideStoreInfoActivity;
import com.melvaren.lib.modcore.model.BookInfo;
import com.melvaren.lib.modservice.parser.ContentValuesConverter;
import com.melvaren.lib.modservice.provider.ProviderContract;
import com.melvaren.useragent.UserManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Store jobs from the main screen's store grid (HomeFragment): the user's stores, add a second store, switch store. */
@RunWith(RobolectricTestRunner.class)
public class StoreJobsTest {

    @After
    public void close() {
        LocalBook.close();
        AppDriver.freshInstall();
    }

    /** A signed-in shop whose store info was saved as the guide saves it, and the main screen showing its store list. */
    static MainActivity openMain(String storeName) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SignedInShop.openWithPhone(app, "13800005678");
        BookInfo info = new BookInfo();
        info.setBookName(storeName);
        info.setBookAddress("浙江省杭州市西湖区");
        app.getContentResolver().update(ProviderContract.BookProviderUris.getBookUri(app.getPackageName()),
                ContentValuesConverter.bookInfoToValues(info), null, null);
        AppDriver.launch(); // the app runs (its services, the bound service); the test opens its main screen
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final TextView store = main.findViewById(R.id.fragment_main_my_store_tv);
        waitFor("the store list", () -> store.isShown() && store.length() > 0);
        return main;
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

    /** Ref B3 + B2: the grid lists the user's store and the "新增小店" entry, which leads through role, type and info to a second store. */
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
        // Not yet: the second main screen's home page does not load its store grid here, so the switch (B1) by a
        // grid tap is not driven (see the report).
    }
}
