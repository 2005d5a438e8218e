package com.melvaren.app.ui.product;

import static com.melvaren.app.ui.product.SellJobTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melvaren.app.LocalBook;
import com.melvaren.app.R;
import com.melvaren.app.SignedInShop;
import com.melvaren.app.bean.ChooseProductItem;
import com.melvaren.app.widget.keyboard.AssembleKeyboard;
import com.melvaren.app.widget.keyboard.KeyboardLayout;
import com.melvaren.lib.modcore.ServiceManager;
import com.melvaren.lib.modcore.model.Cuisine;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modcore.model.ProductItem;
import com.melvaren.lib.modcore.model.ProductUnit;
import com.melvaren.lib.modcore.model.Unit;
import com.melvaren.lib.modservice.parser.ContentValuesConverter;
import com.melvaren.lib.modservice.provider.ProviderContract;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/** The product editor's sub pages: main/assist units, beginning inventory, dish properties, takeout boxes. */
@RunWith(RobolectricTestRunner.class)
public class ProductEditorJobTest {

    Application app = RuntimeEnvironment.getApplication();
    ServiceManager sm;

    @After
    public void close() {
        LocalBook.close();
    }

    Unit unit(String name) {
        Unit u = new Unit();
        u.name = name;
        assertEquals(0, sm.getUnitService().insertUnits(new Unit[]{u}));
        return u;
    }

    /** The editor of a stored product or dish (type 1 or 2), opened as the product list opens it, loaded. */
    ProductEditActivity editor(Cuisine c, int type) throws Exception {
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        ProductEditActivity.start(list, c.uuid, type);
        ProductEditActivity edit = Robolectric.buildActivity(ProductEditActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        final EditText name = edit.findViewById(R.id.name_product_et);
        waitFor("the product loaded", () -> c.name.contentEquals(name.getText()));
        return edit;
    }

    /** What the editor started for each page opened by sub. */
    static final Map<Activity, Intent> STARTED = new HashMap<>();

    /** An intent as the other screen gets it on Android: written to a parcel and read back. */
    static Intent parceled(Intent intent) {
        android.os.Parcel parcel = android.os.Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        copy.setExtrasClassLoader(Cuisine.class.getClassLoader());
        return copy;
    }

    /** Opens the page the editor starts for a result (see back for its result). */
    static <T extends Activity> T sub(ProductEditActivity edit, int row, Class<T> type) {
        ShadowActivity se = shadowOf(edit);
        while (se.getNextStartedActivityForResult() != null) {
            // passed over: what was started before
        }
        edit.findViewById(row).performClick();
        ShadowActivity.IntentForResult next = se.getNextStartedActivityForResult();
        assertNotNull("nothing started; toast " + ShadowToast.getTextOfLatestToast(), next);
        assertEquals(type.getName(), next.intent.getComponent().getClassName());
        T page = Robolectric.buildActivity(type, parceled(next.intent)).setup().get();
        STARTED.put(page, next.intent);
        return page;
    }

    static void back(ProductEditActivity edit, Activity page) {
        ShadowActivity se = shadowOf(edit);
        assertTrue("page still open; toast " + ShadowToast.getTextOfLatestToast(), page.isFinishing());
        se.receiveResult(STARTED.remove(page), shadowOf(page).getResultCode(), parceled(shadowOf(page).getResultIntent()));
    }

    /** Lays the list out on the phone's screen. */
    static void layout(View v) {
        int w = v.getResources().getDisplayMetrics().widthPixels, h = v.getResources().getDisplayMetrics().heightPixels;
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, w, h);
    }

    static void save(ProductEditActivity edit) throws Exception {
        assertTrue(shadowOf(edit).clickMenuItem(R.id.menu_item_finished));
        try {
            waitFor("the save", edit::isFinishing);
        } catch (AssertionError e) {
            throw new AssertionError("toast " + ShadowToast.getTextOfLatestToast(), e);
        }
    }

    Product stored(String name) {
        for (Product p : sm.getProductService().queryCuisine3(true, false, new com.melvaren.lib.modcore.model.ProductCondition())) {
            if (name.equals(p.name)) return p;
        }
        for (Product p : sm.getProductService().queryProducts(true)) if (name.equals(p.name)) return p;
        throw new AssertionError(name + " not stored");
    }

    @Test
    public void mainAndAssistUnits() throws Exception {
        sm = SignedInShop.open(app).getServiceManager();
        Unit bottle = unit("瓶"), box = unit("箱"), pack = unit("提");
        // 啤酒 in 瓶, with 箱 = 12 瓶 as it was saved before
        Cuisine beer = new Cuisine();
        beer.uuid = ServiceManager.generateUUID();
        beer.name = "啤酒";
        beer.type = String.valueOf(Product.TYPE_GENERAL);
        beer.unit = bottle.name;
        beer.unitUUID = bottle.uuid;
        beer.isSKUHidden = true;
        beer.isMultiUnitEnable = true;
        ProductItem main = new ProductItem(), boxItem = new ProductItem();
        main.goodsUUID = boxItem.goodsUUID = beer.uuid;
        main.unitUUID = bottle.uuid;
        boxItem.unitUUID = box.uuid;
        boxItem.ratio = 12;
        beer.productItems = new ProductItem[]{main, boxItem};
        assertNotNull(app.getContentResolver().insert(ProviderContract.ProductUriProvider.productUri(app.getPackageName()),
                ContentValuesConverter.cuisineToValues(beer)));

        ProductEditActivity edit = editor(beer, 1);
        assertEquals("主辅单位", LocalBook.text(edit, R.id.attribute_name_product_tv));
        MainAssistUnitActivity units = sub(edit, R.id.main_assist_unit_info_ly, MainAssistUnitActivity.class);
        assertEquals("瓶", LocalBook.text(units, R.id.main_unit_name_tv));
        RecyclerView rows = units.findViewById(R.id.assist_unit_rv);
        layout(rows);
        assertEquals(1, rows.getChildCount());
        assertEquals("箱", ((TextView) rows.getChildAt(0).findViewById(R.id.unit_assist_tv)).getText().toString());
        // 箱 becomes 24 瓶; a new assist unit 提 = 6 瓶, picked from the unit list
        ((EditText) rows.getChildAt(0).findViewById(R.id.size_main_unit_et)).setText("24");
        units.findViewById(R.id.add_assist_unit_tv).performClick();
        layout(rows);
        View added = rows.getChildAt(1);
        added.findViewById(R.id.assist_unit_ly).performClick();
        ShadowActivity su = shadowOf(units);
        ShadowActivity.IntentForResult pick = su.getNextStartedActivityForResult();
        assertEquals(com.melvaren.app.ui.unit.UnitListActivity.class.getName(), pick.intent.getComponent().getClassName());
        // the main unit is refused as an assist unit
        su.receiveResult(pick.intent, Activity.RESULT_OK, new Intent()
                .putExtra("extra_key_select_unit_name", bottle.name).putExtra("extra_key_select_unit_uuid", bottle.uuid));
        assertEquals("辅单位不能与主单位相同", ShadowToast.getTextOfLatestToast());
        su.receiveResult(pick.intent, Activity.RESULT_OK, new Intent()
                .putExtra("extra_key_select_unit_name", pack.name).putExtra("extra_key_select_unit_uuid", pack.uuid));
        layout(rows);
        // no conversion yet: refused
        assertTrue(su.clickMenuItem(1));
        assertEquals("请输入提与主单位的换算", ShadowToast.getTextOfLatestToast());
        ((EditText) rows.getChildAt(1).findViewById(R.id.size_main_unit_et)).setText("6");
        assertTrue(su.clickMenuItem(1));
        waitFor("the units saved", units::isFinishing);
        back(edit, units);
        assertEquals("瓶/箱/提", LocalBook.text(edit, R.id.name_major_auxiliary_unit_tv));
        save(edit);

        Map<String, Double> ratios = new HashMap<>();
        for (ProductUnit pu : sm.getProductService().queryProductUnitsByUUID2(beer.uuid)) ratios.put(pu.unitUUID, pu.ratio);
        assertEquals(24, ratios.get(box.uuid), 1e-9);
        assertEquals(6, ratios.get(pack.uuid), 1e-9);
        Product saved = stored("啤酒");
        assertTrue(saved.isMultiUnitEnable);
        assertEquals(3, saved.productItems.length);
    }

    com.melvaren.lib.modcore.model.Category c;
    Unit u;

    /** A new product from the product list's add menu, named, with category and unit picked. */
    ProductEditActivity newProduct(int type, String name) throws Exception {
        if (c == null) {
            c = new com.melvaren.lib.modcore.model.Category();
            c.name = "原料";
            assertEquals(0, sm.getCategoryService().addCategory(c));
            u = unit("斤");
        }
        ProductListActivity list = Robolectric.buildActivity(ProductListActivity.class,
                new Intent(app, ProductListActivity.class).putExtra("extra.productType", type)).setup().get();
        assertTrue(shadowOf(list).clickMenuItem(R.id.menu_product_list_add));
        ProductEditActivity edit = SellJobTest.open(ProductEditActivity.class);
        ((EditText) edit.findViewById(R.id.name_product_et)).setText(name);
        pickCategoryAndUnit(edit, c, u);
        return edit;
    }

    /** The editor's category and unit, picked as their pickers return them. */
    public static void pickCategoryAndUnit(ProductEditActivity edit, com.melvaren.lib.modcore.model.Category c, Unit u) {
        ShadowActivity se = shadowOf(edit);
        edit.findViewById(R.id.category_product_ly).performClick();
        se.receiveResult(se.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
                .putExtra("extra_key_select_category_name", c.name).putExtra("extra_key_select_category_uuid", c.uuid));
        edit.findViewById(R.id.unit_product_ly).performClick();
        se.receiveResult(se.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
                .putExtra("extra_key_select_unit_name", u.name).putExtra("extra_key_select_unit_uuid", u.uuid));
    }

    @Test
    public void beginningInventory() throws Exception {
        sm = SignedInShop.open(app).getServiceManager();
        ProductEditActivity edit = newProduct(1, "面粉");
        BeginInventoryActivity begin = sub(edit, R.id.begin_inventory_no_sku_ly, BeginInventoryActivity.class);
        final android.support.v4.view.ViewPager pager = begin.findViewById(R.id.begin_inventory_vp);
        waitFor("the warehouse page", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        RecyclerView rows = begin.findViewById(R.id.begin_inventory_rv);
        layout(rows);
        assertEquals(1, rows.getChildCount());
        assertEquals("无规格", ((TextView) rows.getChildAt(0).findViewById(R.id.title_begin_inventory_tv)).getText().toString());
        // 10 斤 worth 50 in the default warehouse; a negative count is refused first
        ((EditText) rows.getChildAt(0).findViewById(R.id.size_begin_inventory_et)).setText("-1");
        ((EditText) rows.getChildAt(0).findViewById(R.id.price_begin_inventory_et)).setText("50");
        assertTrue(shadowOf(begin).clickMenuItem(1));
        assertEquals("期初数量和金额不能为负数", ShadowToast.getTextOfLatestToast());
        ((EditText) rows.getChildAt(0).findViewById(R.id.size_begin_inventory_et)).setText("10");
        assertTrue(shadowOf(begin).clickMenuItem(1));
        back(edit, begin);
        assertEquals("已录入", LocalBook.text(edit, R.id.begin_inventory_no_sku_tv));
        save(edit);

        Product flour = stored("面粉");
        assertEquals(10, SellJobTest.stock(sm, flour.uuid), 1e-9);
        java.util.List<com.melvaren.lib.modcore.model.BeginningInventoryInfo> infos = new java.util.ArrayList<>();
        sm.getProductService().queryProductInitInventoryInfo2(flour.uuid, infos);
        assertEquals(1, infos.size());
        assertEquals(5, infos.get(0).beginningPrice, 1e-9);
    }

    /** 鱼香肉丝, a dish without specs at 12, as stored by the dish editor. */
    Cuisine dish() {
        Unit plate = unit("份");
        com.melvaren.lib.modcore.model.Category hot = new com.melvaren.lib.modcore.model.Category();
        hot.name = "热菜";
        assertEquals(0, sm.getCategoryService().addCategory(hot));
        Cuisine c = new Cuisine();
        c.categoryUUID = hot.uuid;
        c.type = hot.name;
        c.name = "鱼香肉丝";
        c.unit = plate.name;
        c.unitUUID = plate.uuid;
        c.sellPrice = 12;
        c.isSKUHidden = true;
        ProductItem item = new ProductItem();
        item.unitUUID = plate.uuid;
        item.goodsSkuUUID = ServiceManager.generateUUID();
        c.productItems = new ProductItem[]{item};
        assertEquals(0, sm.getProductService().addCuisine2(c));
        return c;
    }

    static EditText findEdit(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                EditText e = findEdit(((android.view.ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    static android.support.v7.app.AlertDialog nameDialog(String name) {
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue("no dialog", dialog.isShowing());
        EditText field = findEdit(dialog.getWindow().getDecorView());
        field.setText(name);
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void dishProperties() throws Exception {
        sm = SignedInShop.open(app).getServiceManager();
        Cuisine fish = dish();
        ProductEditActivity edit = editor(fish, 2);
        CuisinePropertyActivity page = sub(edit, R.id.special_cuisine_ly, CuisinePropertyActivity.class);
        // 辣度: 微辣 / 中辣; an empty or repeated property name is refused
        page.findViewById(R.id.cuisine_property_add_tv).performClick();
        nameDialog("");
        assertEquals("属性名称不能为空", ShadowToast.getTextOfLatestToast());
        page.findViewById(R.id.cuisine_property_add_tv).performClick();
        nameDialog("辣度");
        page.findViewById(R.id.cuisine_property_add_tv).performClick();
        nameDialog("辣度");
        assertEquals("\"辣度\"已存在", ShadowToast.getTextOfLatestToast());
        RecyclerView rows = page.findViewById(R.id.cuisine_property_rv);
        layout(rows);
        assertEquals("辣度", ((TextView) rows.getChildAt(0).findViewById(R.id.type_tv)).getText().toString());
        android.view.ViewGroup values = rows.getChildAt(0).findViewById(R.id.value_ly);
        ((EditText) values.getChildAt(0).findViewById(R.id.p_value_et)).setText("微辣");
        values.getChildAt(0).findViewById(R.id.p_func_iv).performClick();
        layout(rows);
        values = rows.getChildAt(0).findViewById(R.id.value_ly);
        // a value row and its divider each
        ((EditText) values.getChildAt(2).findViewById(R.id.p_value_et)).setText("中辣");
        assertTrue(shadowOf(page).clickMenuItem(1));
        back(edit, page);
        save(edit);

        com.alibaba.fastjson.JSONArray stored = com.alibaba.fastjson.JSON.parseArray(((Cuisine) stored("鱼香肉丝")).cuisineProperty);
        assertEquals(1, stored.size());
        assertEquals("辣度", stored.getJSONObject(0).getString("name"));
        assertEquals("[\"微辣\",\"中辣\"]", stored.getJSONObject(0).getJSONArray("values").toJSONString());
    }

    @Test
    public void takeoutBoxes() throws Exception {
        sm = SignedInShop.open(app).getServiceManager();
        Cuisine fish = dish();
        ProductEditActivity edit = editor(fish, 2);
        TakeoutInfoActivity page = sub(edit, R.id.info_cuisine_ly, TakeoutInfoActivity.class);
        final RecyclerView rows = page.findViewById(R.id.info_rv);
        waitFor("the dish row", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
        layout(rows);
        ((EditText) rows.getChildAt(0).findViewById(R.id.box_count_tv)).setText("2");
        ((EditText) rows.getChildAt(0).findViewById(R.id.box_price_tv)).setText("1.5");
        assertTrue(shadowOf(page).clickMenuItem(R.id.menu_item_finished));
        back(edit, page);
        save(edit);

        Cuisine saved = (Cuisine) stored("鱼香肉丝");
        assertEquals(2, saved.takeout.boxNum);
        assertEquals(1.5, saved.takeout.boxPrice, 1e-9);
    }

    /** A dish without specs made in the dish list's editor at the given price. */
    Cuisine made(String name, String price) throws Exception {
        ProductEditActivity edit = newProduct(2, name);
        ((EditText) edit.findViewById(R.id.price_no_sku_et)).setText(price);
        save(edit);
        return (Cuisine) stored(name);
    }

    /** 原料 in a dish's editor opens its bill of materials; the material chooser adds 2 鸡蛋 and 1 番茄, all three made in
     * the editor; the bill is saved under the dish's one item, which a later save of the dish keeps. */
    @Test
    public void dishBillOfMaterials() throws Exception {
        sm = SignedInShop.open(app).getServiceManager();
        SellJobTest.bindManifestService(app);
        made("鸡蛋", "1");
        made("番茄", "2");
        Cuisine dish = made("番茄炒蛋", "18");
        ProductEditActivity edit = editor(dish, 2);
        edit.findViewById(R.id.bom_cuisine_tv).performClick();
        ProductBomActivity bom = Robolectric.buildActivity(ProductBomActivity.class, shadowOf(edit).getNextStartedActivity()).setup().get();
        bom.findViewById(R.id.product_bom_edit_tv).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(bom).getNextStartedActivityForResult();
        ChooseInventoryProductActivity choose = Robolectric.buildActivity(ChooseInventoryProductActivity.class, parceled(pick.intent)).setup().get();
        waitFor("the materials", () -> choose.getSupportFragmentManager().findFragmentById(R.id.fragment_choose_list) != null
                && choose.getSupportFragmentManager().findFragmentById(R.id.fragment_choose_list).getView() != null);
        ListView list = SellJobTest.firstListView(choose.getSupportFragmentManager().findFragmentById(R.id.fragment_choose_list).getView());
        AssembleKeyboard keys = choose.findViewById(R.id.keyboard_product_assemble_view);
        for (String[] m : new String[][]{{"鸡蛋", "2"}, {"番茄", "1"}}) {
            waitFor(m[0] + "'s row", () -> list.getAdapter() != null && row(list, m[0]) >= 0);
            list.getAdapter().getView(row(list, m[0]), null, list).findViewById(R.id.product_item_top_rl).performClick();
            waitFor("the count keys", keys::isShown);
            keys.pressKey(m[1]);
            keys.pressKey(KeyboardLayout.KEY_OK);
            waitFor("the keys closed", () -> !keys.isShown());
        }
        choose.findViewById(R.id.choose_product_checkout_btn).performClick();
        assertTrue("toast " + ShadowToast.getTextOfLatestToast(), choose.isFinishing());
        shadowOf(bom).receiveResult(pick.intent, shadowOf(choose).getResultCode(), parceled(shadowOf(choose).getResultIntent()));
        LocalBook.shows(bom, "鸡蛋 x2.0", "番茄 x1.0");
        // saved again at 20: the same one item, at the new price
        edit = editor(dish, 2);
        ((EditText) edit.findViewById(R.id.price_no_sku_et)).setText("20");
        save(edit);
        Product saved = stored("番茄炒蛋");
        assertEquals(1, saved.productItems.length);
        assertEquals(20, saved.productItems[0].itemPrice, 1e-9);
        assertEquals(2, sm.getProductService().queryBom2(new long[]{saved.productItems[0].itemId})[0].materialCounts.length);
    }

    static int row(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof ChooseProductItem && name.equals(((ChooseProductItem) item).product.name)) return i;
        }
        return -1;
    }
}
