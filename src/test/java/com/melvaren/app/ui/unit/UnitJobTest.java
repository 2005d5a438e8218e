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
import com.melvaren.lib.modcore.model.Cuisine;
import com.melvaren.lib.modcore.model.Unit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Units from the settings grid "单位": add (a duplicate name is refused), rename, delete (one in use stays), then picked from the list. */
@RunWith(RobolectricTestRunner.class)
public class UnitJobTest {

    @After
    public void close() {
        LocalBook.close();
    }

    @Test
    public void addAndPickUnit() throws Exception {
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

    @Test
    public void renameAndDeleteUnit() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServiceManager sm = SignedInShop.open(app).getServiceManager();
        Unit bottle = new Unit();
        bottle.name = "瓶";
        assertEquals(0, sm.getUnitService().insertUnits(new Unit[]{bottle}));
        Cuisine water = new Cuisine();
        water.name = "矿泉水";
        water.unitUUID = bottle.uuid;
        water.unit = bottle.name;
        water.isSKUHidden = true;
        assertEquals(0, sm.getProductService().addCuisine2(water));
        UnitListActivity screen = CategoryJobTest.startFrom(UnitListActivity::launch, UnitListActivity.class);
        final ListView list = screen.findViewById(R.id.type_list_lv);
        screen.findViewById(R.id.type_list_add_bt).performClick();
        answerNameDialog("包");
        AppDriver.waitFor("包 listed", () -> names(list).contains("包"));

        CategoryJobTest.tap(list, names(list).indexOf("包"));
        answerNameDialog("袋");
        AppDriver.waitFor("renamed", () -> names(list).contains("袋") && !names(list).contains("包"));
        // the product's unit follows the rename
        CategoryJobTest.tap(list, names(list).indexOf("瓶"));
        answerNameDialog("支");
        AppDriver.waitFor("瓶 renamed", () -> names(list).contains("支"));
        String unit = null;
        for (com.melvaren.lib.modcore.model.Product p : sm.getProductService().queryCuisine3(true, false, new com.melvaren.lib.modcore.model.ProductCondition())) {
            if ("矿泉水".equals(p.name)) unit = p.unit;
        }
        assertEquals("支", unit);

        CategoryJobTest.swipeMenu((com.baoyz.swipemenulistview.SwipeMenuListView) list, names(list).indexOf("袋"), "删除");
        AppDriver.waitFor("deleted", () -> !names(list).contains("袋"));
        for (Unit u : sm.getUnitService().queryAllUnits()) assertTrue(!"袋".equals(u.name));

        // a unit a product uses stays
        CategoryJobTest.swipeMenu((com.baoyz.swipemenulistview.SwipeMenuListView) list, names(list).indexOf("支"), "删除");
        assertEquals("\"支\"被其他商品使用,无法删除", ShadowToast.getTextOfLatestToast());
        assertTrue(names(list).contains("支"));
    }
}
