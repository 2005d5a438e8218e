package com.melvaren.app.ui.main;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.melvaren.app.AppDriver;
import com.melvaren.app.LocalBook;
import com.melvaren.app.R;
import com.melvaren.app.ui.binding.BindingListActivity;
import com.melvaren.app.ui.book.BookOperateActivity;
import com.melvaren.app.ui.shelve.DishesListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's settings tab; its grid opens 菜品 and 外卖绑定; its 二维码 button stays hidden (TakeoutSettingFragment.initViews); its tip button opens 营业. */
@RunWith(RobolectricTestRunner.class)
public class TakeoutSettingJobTest {

    @After
    public void close() {
        LocalBook.close();
        AppDriver.freshInstall();
    }

    @Test
    public void settingsTabOpensItsPages() throws Exception {
        MainActivity main = StoreJobsTest.openMain("老王小馆");
        main.findViewById(R.id.tab_settings_rb).performClick();
        View tab = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof TakeoutSettingFragment) tab = f.getView();
        GridView grid = tab.findViewById(R.id.fragment_setting_gv);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ; // what the main screen and the tab opened on their way in
        assertEquals(BindingListActivity.class.getName(), click(grid, "外卖绑定"));
        assertEquals(DishesListActivity.class.getName(), click(grid, "菜品"));
        assertFalse(tab.findViewById(R.id.fragment_setting_title_qr_code_btn).isShown());
        // the tip button, which the code gives no word, shows its image and opens the store's 营业 page
        Button tip = tab.findViewById(R.id.fragment_setting_title_tip_btn);
        assertNotNull(tip.getCompoundDrawables()[0]);
        tip.performClick();
        assertEquals(BookOperateActivity.class.getName(), next());
    }

    private static String click(GridView grid, String name) {
        for (int i = 0; i < grid.getCount(); i++) {
            Object item = grid.getItemAtPosition(i);
            if (name.equals(((com.melvaren.app.ui.MenuItemAdapter.MenuItem2) item).name)) {
                grid.performItemClick(null, i, i);
                return next();
            }
        }
        throw new AssertionError("no grid entry " + name);
    }

    private static String next() {
        android.content.Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return started == null ? null : started.getComponent().getClassName();
    }
}
