package com.melvaren.app.ui.product;

import static com.melvaren.app.ui.product.SellJobTest.bindManifestService;
import static com.melvaren.app.ui.product.SellJobTest.open;
import static com.melvaren.app.ui.product.SellJobTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.melvaren.app.LocalBook;
import com.melvaren.app.R;
import com.melvaren.app.SignedInShop;
import com.melvaren.app.widget.textview.MoneyTextView;
import com.melvaren.lib.modcore.ServiceManager;
import com.melvaren.lib.modcore.model.Category;
import com.melvaren.lib.modcore.model.Unit;
import com.melvaren.lib.modservice.service.ManifestOperateService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import me.dm7.barcodescanner.zbar.Result;

/** A barcode scanned into the product editor; billing by scanning it (a new store's sale without stock, its total following the count; a purchase). */
@RunWith(RobolectricTestRunner.class)
public class ScanJobTest {

    @After
    public void close() {
        LocalBook.close();
    }

    @Test
    public void scanBarcodeIntoProductThenBillByScanning() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServiceManager sm = SignedInShop.open(app).getServiceManager();
        Category c = new Category();
        c.name = "饮料";
        assertEquals(0, sm.getCategoryService().addCategory(c));
        Unit u = new Unit();
        u.name = "瓶";
        assertEquals(0, sm.getUnitService().insertUnits(new Unit[]{u}));

        // the list of dishes (type 2): a raw material (type 1) has no sell price to enter
        ProductListActivity list = Robolectric.buildActivity(ProductListActivity.class,
                new Intent(app, ProductListActivity.class).putExtra("extra.productType", 2)).setup().get();
        assertTrue(shadowOf(list).clickMenuItem(R.id.menu_product_list_add));
        ProductEditActivity edit = open(ProductEditActivity.class);
        ShadowActivity se = shadowOf(edit);
        ((EditText) edit.findViewById(R.id.name_product_et)).setText("矿泉水");
        edit.findViewById(R.id.category_product_ly).performClick();
        se.receiveResult(se.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
                .putExtra("extra_key_select_category_name", c.name).putExtra("extra_key_select_category_uuid", c.uuid));
        edit.findViewById(R.id.unit_product_ly).performClick();
        se.receiveResult(se.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
                .putExtra("extra_key_select_unit_name", u.name).putExtra("extra_key_select_unit_uuid", u.uuid));
        ((EditText) edit.findViewById(R.id.price_no_sku_et)).setText("2");
        // the camera's answer comes from the test
        edit.findViewById(R.id.scan_bar_code_no_sku_ib).performClick();
        se.receiveResult(se.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("extra.qrCode", "6901234567892"));
        assertEquals("6901234567892", ((EditText) edit.findViewById(R.id.bar_code_no_sku_et)).getText().toString());
        assertTrue(se.clickMenuItem(R.id.menu_item_finished));
        waitFor("the save", edit::isFinishing);

        final ManifestOperateService srv = bindManifestService(app);
        // a new store sells what is not in stock: two scans make 2 bottles, and the top total follows the count
        srv.startNewManifest(1);
        final ScanCodeBillingActivity scan = Robolectric.buildActivity(ScanCodeBillingActivity.class,
                new Intent(app, ScanCodeBillingActivity.class)).setup().get();
        Result result = new Result();
        result.setContents("6901234567892");
        waitFor("a bottle in the cart", () -> {
            if (srv.getTransactions().isEmpty()) scan.onScanResult(result);
            return srv.getTransactions().size() == 1;
        });
        scan.onScanResult(result);
        MoneyTextView total = scan.findViewById(R.id.choose_product_cost_value_tv);
        waitFor("2 bottles, ￥4.00", () -> srv.getTransactions().get(0).getProductCount() == 2 && total.getAmount() == 4);
        LocalBook.shows(scan, "合计", "￥4.00");
        // a purchase (进货) by scanning
        srv.startNewManifest(0);
        try {
            waitFor("矿泉水 in the cart", () -> {
                if (srv.getTransactions().isEmpty()) scan.onScanResult(result);
                return srv.getTransactions().size() == 1;
            });
        } catch (AssertionError e) {
            throw new AssertionError("toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + "\n" + LocalBook.screen(scan), e);
        }
        assertEquals("矿泉水", srv.getTransactions().get(0).getProductName());
    }
}
