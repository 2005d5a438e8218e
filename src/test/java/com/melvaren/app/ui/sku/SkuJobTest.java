package com.melvaren.app.ui.sku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.EditText;
import android.widget.ListView;

import com.melvaren.app.AppDriver;
import com.melvaren.app.LocalBook;
import com.melvaren.app.R;
import com.melvaren.app.SignedInShop;
import com.melvaren.app.ui.type.CategoryJobTest;
import com.melvaren.lib.modcore.ServiceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A spec type with its values made in the spec editor, listed under 规格, stored in the book and opened again from the list. */
@RunWith(RobolectricTestRunner.class)
public class SkuJobTest {

    @After
    public void close() {
        LocalBook.close();
    }

    @Test
    public void addSpecTypeWithValues() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServiceManager sm = SignedInShop.open(app).getServiceManager();
        SkuTypeListActivity types = CategoryJobTest.startFrom(SkuTypeListActivity::start, SkuTypeListActivity.class);
        final ListView typeList = types.findViewById(R.id.type_list_lv);

        // the 添加 of the product's spec page
        final SkuEditActivity edit = CategoryJobTest.startFrom(SkuEditActivity::start, SkuEditActivity.class);
        shadowOf(edit).clickMenuItem(R.id.menu_item_save);
        assertEquals("请输入规格名称", ShadowToast.getTextOfLatestToast());

        ((EditText) edit.findViewById(R.id.sku_edit_type_name_et)).setText("杯型");
        final ListView values = edit.findViewById(R.id.sku_list_lv);
        for (String v : new String[]{"大杯", "中杯"}) {
            edit.findViewById(R.id.activity_sku_add_property).performClick();
            int row = values.getAdapter().getCount() - values.getFooterViewsCount() - 1;
            ((EditText) values.getAdapter().getView(row, null, values).findViewById(R.id.item_name_et)).setText(v);
        }
        shadowOf(edit).clickMenuItem(R.id.menu_item_save);
        AppDriver.waitFor("saved", edit::isFinishing);

        AppDriver.waitFor("杯型 listed", () -> CategoryJobTest.names(typeList).contains("杯型"));
        // a tap on 杯型 opens it in the editor, with its values
        CategoryJobTest.tap(typeList, CategoryJobTest.names(typeList).indexOf("杯型"));
        SkuEditActivity again = Robolectric.buildActivity(SkuEditActivity.class, shadowOf(types).getNextStartedActivity()).setup().get();
        LocalBook.shows(again, "杯型", "大杯", "中杯");
        String typeUuid = null;
        for (com.melvaren.lib.modcore.model.SKUType t : sm.getSkuService().querySkuTypes()) {
            if ("杯型".equals(t.getSkuTypeName())) typeUuid = t.getSkuTypeUUID();
        }
        int count = 0;
        for (com.melvaren.lib.modcore.model.SKUValue v : sm.getSkuService().querySkuValues()) {
            if (v.getSkuTypeUUID().equals(typeUuid)) count++;
        }
        assertEquals(2, count);
    }
}
