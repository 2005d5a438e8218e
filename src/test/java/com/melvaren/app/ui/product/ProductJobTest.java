package com.melvaren.app.ui.product;

import static com.melvaren.app.ui.product.SellJobTest.open;
import static com.melvaren.app.ui.product.SellJobTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melvaren.app.AppDriver;
import com.melvaren.app.LocalBook;
import com.melvaren.app.R;
import com.melvaren.app.SignedInShop;
import com.melvaren.lib.modcore.ServiceManager;
import com.melvaren.lib.modcore.model.Category;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modcore.model.Unit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;

/** Add a product from the product list and see it listed; delete one with stock. */
@RunWith(RobolectricTestRunner.class)
public class ProductJobTest {

    @After
    public void stopServer() {
        if (SignedInShop.server != null) SignedInShop.server.stop();
    }

    @Test
    public void addProductAndSeeItInTheList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServiceManager sm = SignedInShop.open(app).getServiceManager();
        Category c = new Category();
        c.name = "饮料";
        assertEquals(0, sm.getCategoryService().addCategory(c));
        Unit u = new Unit();
        u.name = "瓶";
        assertEquals(0, sm.getUnitService().insertUnits(new Unit[]{u}));

        final ProductListActivity list = Robolectric.buildActivity(ProductListActivity.class,
                new Intent(app, ProductListActivity.class).putExtra("extra.productType", 1)).setup().get();
        assertTrue(shadowOf(list).clickMenuItem(R.id.menu_product_list_add));
        final ProductEditActivity edit = open(ProductEditActivity.class);

        ((EditText) edit.findViewById(R.id.name_product_et)).setText("矿泉水");
        ShadowActivity se = shadowOf(edit);
        edit.findViewById(R.id.category_product_ly).performClick();
        se.receiveResult(se.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
                .putExtra("extra_key_select_category_name", c.name).putExtra("extra_key_select_category_uuid", c.uuid));
        edit.findViewById(R.id.unit_product_ly).performClick();
        se.receiveResult(se.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
                .putExtra("extra_key_select_unit_name", u.name).putExtra("extra_key_select_unit_uuid", u.uuid));
        assertTrue(se.clickMenuItem(R.id.menu_item_finished));
        waitFor("the save", edit::isFinishing);

        final ListView lv = list.findViewById(R.id.product_list_lv);
        waitFor("矿泉水 in the list", () -> shows(lv, "矿泉水"));
    }

    /** A product with stock on hand: deleting asks to force it (stock counted to 0); confirmed, it goes. */
    @Test
    public void productWithStockIsForceDeleted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServiceManager sm = SignedInShop.open(app).getServiceManager();
        Product cola = LocalBook.product(app, "可乐", 3);
        LocalBook.manifest(Manifest.TYPE_PURCHASES, cola, 10, 2);

        ProductListActivity list = Robolectric.buildActivity(ProductListActivity.class,
                new Intent(app, ProductListActivity.class).putExtra("extra.productType", 1)).setup().get();
        ListView lv = list.findViewById(R.id.product_list_lv);
        waitFor("可乐 listed", () -> shows(lv, "可乐"));
        assertTrue(shadowOf(list).clickMenuItem(R.id.menu_product_list_edit));
        shadowOf(android.os.Looper.getMainLooper()).idle(); // the edit bar drawn
        list.findViewById(R.id.bottom_select_all_tv).performClick();
        list.findViewById(R.id.bottom_delete_tv).performClick();
        waitFor("the force-delete question", () -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_info_tv) != null
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_info_tv)).getText().toString().contains("有库存记录"));
        assertEquals(1, sm.getProductService().queryProducts().length);
        TextView confirm = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_tv);
        waitFor("the confirm button drawn", () -> confirm.getWidth() > 0 && confirm.getHeight() > 0);
        assertEquals("确定", confirm.getText().toString());
        confirm.performClick();
        AppDriver.waitFor("可乐 deleted, its stock counted to 0", () -> sm.getProductService().queryProducts().length == 0
                && SellJobTest.stock(sm, cola.uuid) == 0);
    }

    static boolean shows(ListView lv, String text) {
        ListAdapter a = lv.getAdapter();
        if (a == null) return false;
        for (int i = 0; i < a.getCount(); i++) {
            if (hasText(a.getView(i, null, lv), text)) return true;
        }
        return false;
    }

    static boolean hasText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasText(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
