package com.melvaren.app.ui.type;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melvaren.app.AppDriver;
import com.melvaren.app.LocalBook;
import com.melvaren.app.R;
import com.melvaren.app.SignedInShop;
import com.melvaren.lib.modcore.ServiceManager;
import com.melvaren.lib.modcore.model.Category;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Categories from the settings grid "类型": add, rename, delete; one in use by a product is refused. */
@RunWith(RobolectricTestRunner.class)
public class CategoryJobTest {

    @After
    public void close() {
        LocalBook.close();
    }

    /** Types a name into the open name dialog and presses 确定. */
    public static void answerNameDialog(String name) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (!dialog.isShowing()) throw new AssertionError("no name dialog open");
        find(dialog.getWindow().getDecorView(), EditText.class).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the dialog hands the click on through the main looper
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    public static List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.type_item_name_tv)).getText().toString());
        }
        return out;
    }

    /** Opens the row's swipe menu and presses its item of that title. */
    public static void swipeMenu(com.baoyz.swipemenulistview.SwipeMenuListView list, int row, String title) {
        list.smoothOpenMenu(row);
        View v = list.getAdapter().getView(row, null, list);
        for (TextView t : all(v, TextView.class)) {
            if (title.contentEquals(t.getText())) {
                t.performClick();
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /** Opens what the starter starts from a screen, as a grid entry of the settings tab does. */
    public static <T extends android.app.Activity> T startFrom(java.util.function.Consumer<android.app.Activity> starter, Class<T> type) {
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        starter.accept(host);
        return Robolectric.buildActivity(type, org.robolectric.Shadows.shadowOf(host).getNextStartedActivity()).setup().get();
    }

    /** A tap on a row of the list. */
    public static void tap(ListView list, int row) {
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    static <T extends View> T find(View v, Class<T> type) {
        List<T> found = all(v, type);
        return found.isEmpty() ? null : found.get(0);
    }

    static <T extends View> List<T> all(View v, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(v)) out.add(type.cast(v));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(all(((ViewGroup) v).getChildAt(i), type));
        }
        return out;
    }

    @Test
    public void addRenameDeleteCategory() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServiceManager sm = SignedInShop.open(app).getServiceManager();
        Category drinks = new Category();
        drinks.name = "酒水";
        assertEquals(0, sm.getCategoryService().addCategory(drinks));
        com.melvaren.lib.modcore.model.Cuisine beer = new com.melvaren.lib.modcore.model.Cuisine();
        beer.name = "啤酒";
        beer.categoryUUID = drinks.uuid;
        beer.isSKUHidden = true;
        assertEquals(0, sm.getProductService().addCuisine2(beer));
        // the settings grid's "类型" (start() also leaves the select mode a product editor set)
        CategoryListActivity screen = startFrom(CategoryListActivity::start, CategoryListActivity.class);
        final ListView list = screen.findViewById(R.id.type_list_lv);

        screen.findViewById(R.id.type_list_add_bt).performClick();
        answerNameDialog("凉菜");
        AppDriver.waitFor("凉菜 listed", () -> names(list).contains("凉菜"));

        tap(list, names(list).indexOf("凉菜"));
        answerNameDialog("冷菜");
        try {
            AppDriver.waitFor("renamed", () -> names(list).contains("冷菜") && !names(list).contains("凉菜"));
        } catch (AssertionError e) {
            throw new AssertionError(names(list) + " toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), e);
        }
        boolean stored = false;
        for (Category c : sm.getCategoryService().queryAllCategories()) stored |= "冷菜".equals(c.name);
        assertTrue("renamed category stored", stored);

        swipeMenu((com.baoyz.swipemenulistview.SwipeMenuListView) list, names(list).indexOf("冷菜"), "删除");
        AppDriver.waitFor("deleted", () -> !names(list).contains("冷菜"));

        // a category in use stays
        swipeMenu((com.baoyz.swipemenulistview.SwipeMenuListView) list, names(list).indexOf("酒水"), "删除");
        assertEquals("\"酒水\"被其他商品使用,无法删除.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(names(list).contains("酒水"));
    }
}
