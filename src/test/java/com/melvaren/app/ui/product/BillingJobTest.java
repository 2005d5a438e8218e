package com.melvaren.app.ui.product;

import static com.melvaren.app.ui.product.SellJobTest.bindManifestService;
import static com.melvaren.app.ui.product.SellJobTest.firstRows;
import static com.melvaren.app.ui.product.SellJobTest.open;
import static com.melvaren.app.ui.product.SellJobTest.seedCola;
import static com.melvaren.app.ui.product.SellJobTest.stock;
import static com.melvaren.app.ui.product.SellJobTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melvaren.app.AppDriver;
import com.melvaren.app.LocalBook;
import com.melvaren.app.R;
import com.melvaren.app.SignedInShop;
import com.melvaren.app.ui.EditActivity;
import com.melvaren.app.ui.account.CheckoutActivity;
import com.melvaren.app.ui.manifest.SaleManifestActivity;
import com.melvaren.app.ui.manifest.PendingOpActivity;
import com.melvaren.app.ui.pay.CashPayActivity;
import com.melvaren.app.ui.pay.CreditPayActivity;
import com.melvaren.app.widget.ProductKeyboardView;
import com.melvaren.app.widget.keyboard.KeyboardLayout;
import com.melvaren.app.widget.textview.MoneyTextView;
import com.melvaren.lib.modcore.ServiceManager;
import com.melvaren.lib.modcore.model.Contacts;
import com.melvaren.lib.modcore.model.Cuisine;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.ManifestCondition;
import com.melvaren.lib.modservice.service.ManifestOperateService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Purchase, cart review (remark, date), discount/erase, credit sale, WeChat pay (unpaid stand-in), hold and resume. */
@RunWith(RobolectricTestRunner.class)
public class BillingJobTest {

    Application app = RuntimeEnvironment.getApplication();
    ServiceManager sm;
    Cuisine cola;
    ManifestOperateService srv;

    @After
    public void close() {
        LocalBook.close();
    }

    /** A new manifest of the type with one 可乐 picked in the product picker, then 结账. */
    CheckoutActivity cartToCheckout(int type) throws Exception {
        sm = SignedInShop.open(app).getServiceManager();
        cola = seedCola(sm);
        srv = bindManifestService(app);
        srv.startNewManifest(type);
        ChooseProductActivity.start(app);
        ChooseProductActivity choose = open(ChooseProductActivity.class);
        ListView list = firstRows(choose);
        if (type == Manifest.TYPE_PURCHASES) LocalBook.shows(choose, "可乐", "库存", "10罐"); // a product row: its stock, by its word
        View row = list.getAdapter().getView(0, null, list);
        View add = row.findViewById(R.id.choose_dish_increase_iv);
        (add != null ? add : row.findViewById(R.id.product_item_top_rl)).performClick();
        // a product row opens the count/price keyboard: 确定 with what it offers
        ProductKeyboardView keyboard = choose.findViewById(R.id.keyboard_view);
        shadowOf(Looper.getMainLooper()).idle();
        String seen = "keyboard " + keyboard.getVisibility();
        if (keyboard.getVisibility() == View.VISIBLE) {
            keyboard.pressKey(KeyboardLayout.KEY_CLEAR);
            keyboard.pressKey("1");
            keyboard.pressKey(KeyboardLayout.KEY_OK);
        }
        try {
            waitFor("the cart", () -> srv.getTransactions().size() == 1);
        } catch (AssertionError e) {
            throw new AssertionError(seen + " toast " + ShadowToast.getTextOfLatestToast() + "\n" + LocalBook.screen(choose), e);
        }
        choose.findViewById(R.id.choose_product_checkout_btn).performClick();
        CheckoutActivity checkout = open(CheckoutActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        return checkout;
    }

    void choosePayWay(CheckoutActivity checkout, int way) {
        checkout.findViewById(R.id.checkout_pay_btn).performClick();
        checkout.getSupportFragmentManager().executePendingTransactions();
        checkout.findViewById(way).performClick();
    }

    int manifests() {
        return sm.getManifestService().queryAllManifests(0, 100, new ManifestCondition()).length;
    }

    /** Pays in cash what the cash page asks; gives back that amount. */
    double payCash() throws Exception {
        CashPayActivity cash = open(CashPayActivity.class);
        MoneyTextView cost = cash.findViewById(R.id.pay_cash_cost_tv);
        waitFor("amount due", () -> cost.getAmount() > 0);
        MoneyTextView pay = cash.findViewById(R.id.pay_cash_pay_tv);
        pay.setAmount(cost.getAmount());
        cash.onViewUnpaired(pay, null);
        return cost.getAmount();
    }

    @Test
    public void purchaseFromSupplierInCash() throws Exception {
        CheckoutActivity checkout = cartToCheckout(Manifest.TYPE_PURCHASES);
        int before = manifests();
        assertEquals("付款", ((TextView) checkout.findViewById(R.id.checkout_pay_btn)).getText().toString());
        assertEquals("选择供应商", ((TextView) checkout.findViewById(R.id.checkout_contact_tv)).getText().toString());
        choosePayWay(checkout, R.id.pay_way_cash_ly);
        assertEquals("bought at the last purchase price", 3, payCash(), 1e-9);
        waitFor("the purchase saved", () -> manifests() == before + 1);
        assertEquals(11, stock(sm, cola.uuid), 1e-9);
    }

    @Test
    public void discountAndEraseChange() throws Exception {
        CheckoutActivity checkout = cartToCheckout(Manifest.TYPE_SHIPMENT);
        final MoneyTextView receivable = checkout.findViewById(R.id.checkout_receivable_tv);
        try {
            waitFor("total 5", () -> receivable.getAmount() == 5);
        } catch (AssertionError e) {
            throw new AssertionError("shown " + receivable.getAmount() + " total " + srv.getTotalPrice() + "\n" + LocalBook.screen(checkout));
        }
        // 七折
        ((EditText) checkout.findViewById(R.id.checkout_discount_et)).setText("0.7");
        waitFor("after discount 3.5", () -> receivable.getAmount() == 3.5);
        ((CheckBox) checkout.findViewById(R.id.checkout_erase_cb)).setChecked(true);
        waitFor("small change erased", () -> receivable.getAmount() == 3);
        int before = manifests();
        choosePayWay(checkout, R.id.pay_way_cash_ly);
        payCash();
        waitFor("the sale saved", () -> manifests() == before + 1);
    }

    @Test
    public void creditSaleNeedsACustomer() throws Exception {
        CheckoutActivity checkout = cartToCheckout(Manifest.TYPE_SHIPMENT);
        // no customer: refused
        choosePayWay(checkout, R.id.pay_way_credit_ly);
        CreditPayActivity refused = open(CreditPayActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        refused.findViewById(R.id.credit_pay_ok_btn).performClick();
        waitFor("the refusal", () -> "请先选择会员".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(refused.isFinishing());

        Contacts buyer = new Contacts();
        buyer.name = "王五";
        buyer.phone = "13900002222";
        buyer.relationships = new String[]{"客户"};
        assertEquals(0, sm.getContactsService().addContacts(buyer));
        checkout.findViewById(R.id.checkout_contact_tv).performClick();
        shadowOf(checkout).receiveResult(shadowOf(checkout).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().putExtra("extra.contacts", buyer));
        assertEquals("王五", ((TextView) checkout.findViewById(R.id.checkout_contact_tv)).getText().toString());
        int before = manifests();
        choosePayWay(checkout, R.id.pay_way_credit_ly);
        CreditPayActivity credit = open(CreditPayActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("王五", ((TextView) credit.findViewById(R.id.debt_info_name_tv)).getText().toString());
        assertEquals(5, ((MoneyTextView) credit.findViewById(R.id.debt_info_amount_tv)).getAmount(), 1e-9);
        credit.findViewById(R.id.credit_pay_ok_btn).performClick();
        waitFor("the credit sale saved", () -> manifests() == before + 1);
        assertEquals(9, stock(sm, cola.uuid), 1e-9);
    }

    @Test
    public void weChatPayNotOpenedOnTheStandIn() throws Exception {
        CheckoutActivity checkout = cartToCheckout(Manifest.TYPE_SHIPMENT);
        checkout.findViewById(R.id.checkout_pay_btn).performClick();
        checkout.getSupportFragmentManager().executePendingTransactions();
        // the bind status comes from the pay server stand-in, which answers: not opened
        final Dialog[] shown = new Dialog[1];
        AppDriver.waitFor("the not-opened notice", () -> {
            checkout.findViewById(R.id.pay_way_wx_ly).performClick();
            shown[0] = ShadowDialog.getLatestDialog();
            return shown[0] != null && shown[0].isShowing();
        });
        assertTrue(texts(shown[0].getWindow().getDecorView()).contains("你尚未开通微信支付"));
    }

    static String texts(View v) {
        StringBuilder out = new StringBuilder();
        if (v instanceof TextView) out.append(((TextView) v).getText()).append('\n');
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) out.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
        }
        return out.toString();
    }

    @Test
    public void holdThenResume() throws Exception {
        CheckoutActivity checkout = cartToCheckout(Manifest.TYPE_SHIPMENT);
        checkout.findViewById(R.id.checkout_pending_btn).performClick();
        assertEquals("挂单成功", ShadowToast.getTextOfLatestToast());
        assertTrue(checkout.isFinishing());

        PendingOpActivity pending = org.robolectric.Robolectric.buildActivity(PendingOpActivity.class,
                new Intent(app, PendingOpActivity.class)).setup().get();
        final ListView list = pending.findViewById(R.id.activity_manifest_pending_lv);
        waitFor("the held order", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // held, not yet checked out: unpaid
        LocalBook.shows(pending, "未结账");
        srv.startNewManifest(Manifest.TYPE_SHIPMENT);
        assertEquals(0, srv.getTransactions().size());
        list.performItemClick(null, 0, 0);
        waitFor("the held cart back", () -> srv.getTransactions().size() == 1);
    }

    @Test
    public void reviewTheCartSetRemarkAndDate() throws Exception {
        sm = SignedInShop.open(app).getServiceManager();
        cola = seedCola(sm);
        srv = bindManifestService(app);
        srv.startNewManifest(Manifest.TYPE_SHIPMENT);
        ChooseProductActivity.start(app);
        ChooseProductActivity choose = open(ChooseProductActivity.class);
        ListView dishes = firstRows(choose);
        View add = dishes.getAdapter().getView(0, null, dishes).findViewById(R.id.choose_dish_increase_iv);
        add.performClick();
        add.performClick();
        waitFor("two in the cart", () -> srv.getTransactions().size() == 1 && srv.getTransactions().get(0).getProductCount() == 2);

        // the cart: the manifest with its rows and total
        choose.findViewById(R.id.choose_product_shopping_cart).performClick();
        SaleManifestActivity sale = open(SaleManifestActivity.class);
        ListView rows = sale.findViewById(R.id.sale_manifest_lv);
        waitFor("the cart rows", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        assertEquals(10, ((MoneyTextView) sale.findViewById(R.id.sale_manifest_final_cost_tv)).getAmount(), 1e-9);

        // 备注 in the text editor
        sale.findViewById(R.id.sale_manifest_remark_btn).performClick();
        Intent editRequest = shadowOf(sale).getNextStartedActivityForResult().intent;
        EditActivity edit = org.robolectric.Robolectric.buildActivity(EditActivity.class, editRequest).setup().get();
        ((EditText) edit.findViewById(R.id.activity_edit_et)).setText("少冰");
        edit.findViewById(R.id.common_title_function_tv).performClick();
        shadowOf(sale).receiveResult(editRequest, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("result " + shadowOf(edit).getResultCode() + " " + shadowOf(edit).getResultIntent().getExtras(), "少冰", srv.getRemark());
        assertTrue(sale.findViewById(R.id.sale_manifest_remark_btn).isSelected());

        // the date: 2026-01-02 10:30 in the picker
        sale.findViewById(R.id.manifest_date_rl).performClick();
        android.widget.PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        View picker = popup.getContentView();
        ((android.widget.DatePicker) picker.findViewById(R.id.date_picker_dp)).updateDate(2026, 0, 2);
        ((android.widget.TimePicker) picker.findViewById(R.id.time_picker_tp)).setCurrentHour(10);
        ((android.widget.TimePicker) picker.findViewById(R.id.time_picker_tp)).setCurrentMinute(30);
        picker.findViewById(R.id.date_picker_ok_tv).performClick();
        assertTrue(((TextView) sale.findViewById(R.id.sale_manifest_date_tv)).getText().toString().startsWith("2026-01-02"));

        // 结账 from the cart: the remark goes with the sale
        sale.findViewById(R.id.sale_manifest_checkout_btn).performClick();
        CheckoutActivity checkout = open(CheckoutActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("少冰", ((TextView) checkout.findViewById(R.id.checkout_remark_tv)).getText().toString());
        int before = manifests();
        choosePayWay(checkout, R.id.pay_way_cash_ly);
        assertEquals(10, payCash(), 1e-9);
        waitFor("the sale saved", () -> manifests() == before + 1);
        Manifest saved = null;
        for (Manifest m : sm.getManifestService().queryAllManifests(0, 100, new ManifestCondition())) {
            if (m.getType() == Manifest.TYPE_SHIPMENT) saved = m;
        }
        assertEquals("少冰", saved.getManifestRemark());
        java.util.Calendar when = java.util.Calendar.getInstance();
        when.setTimeInMillis(saved.getDateInSecond() * 1000);
        assertEquals(2026, when.get(java.util.Calendar.YEAR));
        assertEquals(2, when.get(java.util.Calendar.DAY_OF_MONTH));
        assertEquals(8, stock(sm, cola.uuid), 1e-9);
    }
}
