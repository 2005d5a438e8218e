package com.melvaren.app.ui.table;

import static com.melvaren.app.ui.type.CategoryJobTest.names;
import static com.melvaren.app.ui.type.CategoryJobTest.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.melvaren.app.LocalBook;
import com.melvaren.app.R;
import com.melvaren.lib.modcore.model.TableRegion;
import com.melvaren.lib.modcore.model.TableType;
import com.melvaren.lib.modservice.parser.ContentValuesConverter;
import com.melvaren.lib.modservice.provider.ProviderContract.TableUris;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * A dining table on its screens: 新建桌台 from the table list's add button, its region picked from the region list, its type the
 * first one the screen loads, its number typed; saved, the table list shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class DiningTableEditorJobTest {

    @After
    public void tearDown() {
        LocalBook.close();
    }

    @Test
    public void addATableOnItsScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocalBook.openShopAsOwner(app);
        ContentResolver resolver = app.getContentResolver();
        TableType type = new TableType();
        type.deskType = "四人桌";
        resolver.insert(TableUris.getTypesUri(app.getPackageName()), ContentValuesConverter.tableTypeToValues(type));
        TableRegion region = new TableRegion();
        region.regionName = "大厅";
        resolver.insert(TableUris.getRegionsUri(app.getPackageName()), ContentValuesConverter.tableRegionToValues(region));

        DiningTableListActivity tables = Robolectric.buildActivity(DiningTableListActivity.class).setup().get();
        tables.findViewById(R.id.bottom_add_ib).performClick();
        DiningTableEditActivity edit = Robolectric.buildActivity(DiningTableEditActivity.class,
                shadowOf(tables).getNextStartedActivity()).setup().get();
        LocalBook.shows(edit, "新建桌台", "四人桌");

        edit.findViewById(R.id.category_table_ly).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        TableRegionListActivity regions = Robolectric.buildActivity(TableRegionListActivity.class, pick.intent).setup().get();
        ListView rows = regions.findViewById(R.id.type_list_lv);
        LocalBook.waitFor("the regions", () -> names(rows).contains("大厅"));
        tap(rows, names(rows).indexOf("大厅"));
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(regions).getResultIntent());

        ((EditText) edit.findViewById(R.id.merchant_code_table_et)).setText("7");
        shadowOf(edit).clickMenuItem(R.id.menu_item_finished);
        LocalBook.waitFor("saved", edit::isFinishing);
        LocalBook.shows(Robolectric.buildActivity(DiningTableListActivity.class).setup().get(), "07");
    }

    /** The type list opened to pick (extra_key_select_mode) hands the tapped type back to its caller. */
    @Test
    public void pickATableType() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocalBook.openShopAsOwner(app);
        TableType type = new TableType();
        type.deskType = "四人桌";
        app.getContentResolver().insert(TableUris.getTypesUri(app.getPackageName()), ContentValuesConverter.tableTypeToValues(type));
        TableTypeListActivity types = Robolectric.buildActivity(TableTypeListActivity.class,
                new Intent(app, TableTypeListActivity.class).putExtra("extra_key_select_mode", true)).setup().get();
        ListView rows = types.findViewById(R.id.type_list_lv);
        LocalBook.waitFor("the types", () -> names(rows).contains("四人桌"));
        tap(rows, names(rows).indexOf("四人桌"));
        assertEquals(Activity.RESULT_OK, shadowOf(types).getResultCode());
        assertEquals("四人桌", shadowOf(types).getResultIntent().getStringExtra("extra_key_select_type_name"));
    }
}
