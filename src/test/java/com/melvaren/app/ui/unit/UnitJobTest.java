package com.melvaren.app.ui.unit;

import static com.melvaren.app.ui.type.CategoryJobTest.answerNameDialog;
import static com.melvaren.app.ui.type.CategoryJobTest.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.ListView;

import com.melvaren.app.AppDriver;
import com.melvaren.app.LocalBook;
import com.melvaren.app.R;
import com.melvaren.app.SignedInShop;
import com.melvaren.app.ui.type.CategoryJobTest;
import com.melvaren.lib.modcore.ServiceManager;
import com.melvaren.lib.modcore.model.Unit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** D9: units from the settings grid "单位": add (a duplicate name is refused), then picked from the list. */
@RunWith(RobolectricTestRunner.class)
public class UnitJobTest {

    @After
    public void close() {
        LocalBook.close();
    }

    @Test
    public void d9_addAndPickUnit() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServiceManager sm = SignedInShop.open(app).getServiceManager();
        // the settings grid's "单位"
        UnitListActivity screen = CategoryJobTest.startFrom(UnitListActivity::launch, UnitListActivity.class);
        final ListView list = screen.findViewById(R.id.type_list_lv);

        screen.findViewById(R.id.type_list_add_bt).performClick();
        answerNameDialog("箱");
        AppDriver.waitFor("箱 listed", () -> names(list).contains("箱"));
        screen.findViewById(R.id.type_list_add_bt).performClick();
        answerNameDialog("箱");
        assertEquals("\"箱\"已存在", ShadowToast.getTextOfLatestToast());

        boolean stored = false;
        for (Unit u : sm.getUnitService().queryAllUnits()) stored |= "箱".equals(u.name);
        assertTrue("unit stored", stored);

        // the product editor picks a unit from the same list
        UnitListActivity pick = CategoryJobTest.startFrom(host -> UnitListActivity.launchForSelect(host, 1, ""), UnitListActivity.class);
        final ListView pickList = pick.findViewById(R.id.type_list_lv);
        AppDriver.waitFor("the units", () -> names(pickList).contains("箱"));
        CategoryJobTest.tap(pickList, names(pickList).indexOf("箱"));
        assertTrue(pick.isFinishing());
        assertEquals("箱", shadowOf(pick).getResultIntent().getStringExtra("extra_key_select_unit_name"));
    }
}
