package com.melvaren.app.ui.product;

import static com.melvaren.app.ui.product.SellJobTest.open;
import static com.melvaren.app.ui.product.SellJobTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.melvaren.app.LocalBook;
import com.melvaren.app.R;
import com.melvaren.app.SignedInShop;
import com.melvaren.app.widget.WheelSelectView;
import com.melvaren.lib.modcore.ServiceManager;
import com.melvaren.lib.modcore.model.Category;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modcore.model.SKUType;
import com.melvaren.lib.modcore.model.SKUValue;
import com.melvaren.lib.modcore.model.Unit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** A product with specs: pick the spec values in the editor's "多规格", see the combinations, save. */
@RunWith(RobolectricTestRunner.class)
public class ProductSkuJobTest {

    @After
    public void close() {
        LocalBook.close();
    }

    @Test
    public void productWithSpecs() throws Exception {
        ServiceManager sm = SignedInShop.open(RuntimeEnvironment.getApplication()).getServiceManager();
        ProductEditActivity edit = editorWithTwoSpecs(sm);
        ShadowActivity se = shadowOf(edit);
        edit.findViewById(R.id.price_sku_ly).performClick();
        Intent toPrice = se.getNextStartedActivityForResult().intent;
        assertEquals(SellPriceBarcodeActivity.class.getName(), toPrice.getComponent().getClassName());
        SellPriceBarcodeActivity price = Robolectric.buildActivity(SellPriceBarcodeActivity.class, toPrice).setup().get();
        ((EditText) price.findViewById(R.id.price_bar_code_common_et)).setText("12");
        shadowOf(price).clickMenuItem(R.id.menu_item_finished);
        assertTrue(price.isFinishing());
        se.receiveResult(toPrice, shadowOf(price).getResultCode(), shadowOf(price).getResultIntent());
        assertTrue(se.clickMenuItem(R.id.menu_item_finished));
        try {
            waitFor("the save", edit::isFinishing);
        } catch (AssertionError e) {
            throw new AssertionError("toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + "\n" + LocalBook.screen(edit), e);
        }
        Product saved = null;
        for (Product p : sm.getProductService().queryProducts(true)) if ("珍珠奶茶".equals(p.name)) saved = p;
        assertTrue("saved", saved != null);
        assertEquals(2, saved.productItems.length);
        for (com.melvaren.lib.modcore.model.ProductItem item : saved.productItems) assertEquals(12, item.itemPrice, 1e-9);
    }

    @Test
    public void barcodeForOneSpecOnly_thenPrice_savesBothSpecsWithPrice() throws Exception {
        ServiceManager sm = SignedInShop.open(RuntimeEnvironment.getApplication()).getServiceManager();
        ProductEditActivity edit = editorWithTwoSpecs(sm);
        ShadowActivity se = shadowOf(edit);
        // 条码: a barcode for the first combination only, the other left empty
        edit.findViewById(R.id.bar_code_sku_ly).performClick();
        Intent toBarcode = se.getNextStartedActivityForResult().intent;
        SellPriceBarcodeActivity barcode = Robolectric.buildActivity(SellPriceBarcodeActivity.class, toBarcode).setup().get();
        final android.support.v7.widget.RecyclerView rows = barcode.findViewById(R.id.single_rv);
        waitFor("the spec rows", () -> rows.findViewHolderForAdapterPosition(0) != null);
        ((EditText) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sell_price_et)).setText("6901234567892");
        shadowOf(barcode).clickMenuItem(R.id.menu_item_finished);
        se.receiveResult(toBarcode, shadowOf(barcode).getResultCode(), shadowOf(barcode).getResultIntent());
        // 售价: one price for every spec
        edit.findViewById(R.id.price_sku_ly).performClick();
        Intent toPrice = se.getNextStartedActivityForResult().intent;
        SellPriceBarcodeActivity price = Robolectric.buildActivity(SellPriceBarcodeActivity.class, toPrice).setup().get();
        ((EditText) price.findViewById(R.id.price_bar_code_common_et)).setText("12");
        shadowOf(price).clickMenuItem(R.id.menu_item_finished);
        assertTrue(price.isFinishing());
        se.receiveResult(toPrice, shadowOf(price).getResultCode(), shadowOf(price).getResultIntent());
        assertEquals("已录入", ((android.widget.TextView) edit.findViewById(R.id.price_sku_tv)).getText().toString());
        assertTrue(se.clickMenuItem(R.id.menu_item_finished));
        waitFor("the save", edit::isFinishing);
        Product saved = null;
        for (Product p : sm.getProductService().queryProducts(true)) if ("珍珠奶茶".equals(p.name)) saved = p;
        assertTrue("saved", saved != null);
        assertEquals(2, saved.productItems.length);
        int withBarcode = 0;
        for (com.melvaren.lib.modcore.model.ProductItem item : saved.productItems) {
            assertEquals(12, item.itemPrice, 1e-9);
            if ("6901234567892".equals(item.itemBarCode)) withBarcode++;
        }
        assertEquals(1, withBarcode);
    }

    /** A dish 珍珠奶茶 in the editor, in 多规格 with both 杯型 values (大杯, 中杯) chosen. */
    private static ProductEditActivity editorWithTwoSpecs(ServiceManager sm) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Category c = new Category();
        c.name = "奶茶";
        assertEquals(0, sm.getCategoryService().addCategory(c));
        Unit u = new Unit();
        u.name = "杯";
        assertEquals(0, sm.getUnitService().insertUnits(new Unit[]{u}));
        SKUType size = new SKUType("杯型");
        size.setSkuTypeUUID(ServiceManager.generateUUID());
        assertEquals(0, sm.getSkuService().insertSkuType(size));
        for (String v : new String[]{"大杯", "中杯"}) {
            SKUValue value = new SKUValue(size.getSkuTypeUUID(), v);
            value.setSkuValueUUID(ServiceManager.generateUUID());
            value.setSkuType("杯型");
            assertEquals(0, sm.getSkuService().insertSkuValue(value));
        }

        // a dish: only a dish's editor has the price rows
        ProductListActivity list = Robolectric.buildActivity(ProductListActivity.class,
                new Intent(app, ProductListActivity.class).putExtra("extra.productType", 2)).setup().get();
        assertTrue(shadowOf(list).clickMenuItem(R.id.menu_product_list_add));
        ProductEditActivity edit = open(ProductEditActivity.class);
        ShadowActivity se = shadowOf(edit);
        ((EditText) edit.findViewById(R.id.name_product_et)).setText("珍珠奶茶");
        edit.findViewById(R.id.category_product_ly).performClick();
        se.receiveResult(se.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
                .putExtra("extra_key_select_category_name", c.name).putExtra("extra_key_select_category_uuid", c.uuid));
        edit.findViewById(R.id.unit_product_ly).performClick();
        se.receiveResult(se.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
                .putExtra("extra_key_select_unit_name", u.name).putExtra("extra_key_select_unit_uuid", u.uuid));

        // spec mode 多规格 on the wheel, confirmed
        edit.findViewById(R.id.attribute_name_product_ly).performClick();
        WheelSelectView wheel = edit.findViewById(R.id.attribute_product_wsv);
        wheel.setCurrentItem(1);
        wheel.complete();
        android.app.Dialog confirm = ShadowDialog.getLatestDialog();
        if (confirm instanceof android.support.v7.app.AlertDialog) {
            ((android.support.v7.app.AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((android.app.AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // the spec page
        edit.findViewById(R.id.sku_name_ly).performClick();
        Intent toSku = se.getNextStartedActivityForResult().intent;
        ActivityController<ProductSkuActivity> skuController = Robolectric.buildActivity(ProductSkuActivity.class, toSku).setup();
        ProductSkuActivity sku = skuController.get();
        final ListView types = sku.findViewById(R.id.choose_product_sku_sku_type_lv);
        waitFor("the spec types", () -> types.getAdapter() != null && types.getAdapter().getCount() == 1);
        types.performItemClick(types.getAdapter().getView(0, null, types), 0, 0);
        final ViewGroup[] tags = new ViewGroup[1];
        waitFor("the values of 杯型", () -> {
            tags[0] = types.getAdapter().getView(0, null, types).findViewById(R.id.item_sku_value_vg);
            return tags[0].getChildCount() == 2;
        });
        tags[0].getChildAt(0).performClick();
        tags[0].getChildAt(1).performClick();
        shadowOf(sku).clickMenuItem(R.id.menu_item_finished);
        ShadowActivity ss = shadowOf(sku);
        Intent toDetail = ss.getNextStartedActivityForResult().intent;
        SkuChooseDetailActivity detail = Robolectric.buildActivity(SkuChooseDetailActivity.class, toDetail).setup().get();
        shadowOf(detail).clickMenuItem(R.id.menu_item_finished);
        ss.receiveResult(toDetail, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        waitFor("the specs saved", sku::isFinishing);
        se.receiveResult(toSku, shadowOf(sku).getResultCode(), shadowOf(sku).getResultIntent());

        final android.widget.TextView specs = edit.findViewById(R.id.sku_name_tv);
        waitFor("the specs shown", () -> specs.getText().length() > 0);
        while (se.getNextStartedActivityForResult() != null) {
            // passed over: what was started on the way
        }
        return edit;
    }
}
