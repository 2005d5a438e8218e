package com.melvaren.app.ui.pay;

import static com.melvaren.app.ui.account.DebtJobTest.owed;
import static com.melvaren.app.ui.product.SellJobTest.bindManifestService;
import static com.melvaren.app.ui.storedcard.CardBalancesJobTest.member;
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
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.melvaren.app.LocalBook;
import com.melvaren.app.Purchases;
import com.melvaren.app.R;
import com.melvaren.app.SignedInShop;
import com.melvaren.app.connection.PrintManager;
import com.melvaren.app.connection.PrintTicketJobTest.LoopbackPrinter;
import com.melvaren.app.printer.PrinterManager;
import com.melvaren.app.ui.account.CheckoutActivity;
import com.melvaren.app.ui.account.DebtSettlementActivity;
import com.melvaren.app.ui.product.ChooseProductActivity;
import com.melvaren.app.widget.keyboard.KeyboardLayout;
import com.melvaren.app.widget.keyboard.NumericKeyboardView;
import com.melvaren.app.widget.textview.MoneyTextView;
import com.melvaren.lib.modcore.ServiceManager;
import com.melvaren.lib.modcore.model.BookInfo;
import com.melvaren.lib.modcore.model.Contacts;
import com.melvaren.lib.modcore.model.Cuisine;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.ManifestCondition;
import com.melvaren.lib.modcore.model.PrinterInfo;
import com.melvaren.lib.modservice.parser.ContentValuesConverter;
import com.melvaren.lib.modservice.provider.ProviderContract.BookProviderUris;
import com.melvaren.lib.modservice.provider.ProviderContract.ManifestUris;
import com.melvaren.lib.modservice.service.ManifestOperateService;
import com.melvaren.lib.modservice.service.MsSettleService;
import com.melvaren.lib.modservice.service.OnlineAccountService;
import com.melvaren.lib.modservice.service.WxSettleService;
import com.melvaren.useragent.SyncUserAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;

/** Cash with change and the receipt printed after the save; online collection; a debt collected online. */
@RunWith(RobolectricTestRunner.class)
public class PayJobTest {

    Application app = RuntimeEnvironment.getApplication();
    SyncUserAgent shop;
    ServiceManager sm;
    Cuisine cola;
    ManifestOperateService srv;
    LoopbackPrinter printer;

    /** LocalBroadcastManager is one for the JVM: pay pages an earlier test left open would hear this test's pay results. */
    @Before
    public void freshBroadcasts() {
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    @After
    public void close() throws Exception {
        if (printer != null) {
            PrinterManager.getInstance().clearDevices();
            printer.close();
        }
        LocalBook.close();
    }

    /** A sale of one 可乐 in the cart, then 结账. */
    void shopWithCola() throws Exception {
        shop = SignedInShop.open(app);
        // the store the guide names after the shop is created (ChooseStoreType, GuideStoreInfo): the book's info row.
        // SignedInShop skips this step; without it WxSettleService's getCurrentBook().getBookName() throws.
        BookInfo store = new BookInfo();
        store.setBookType("外卖店");
        store.setBookName("小麦便利店");
        assertEquals(1, app.getContentResolver().update(BookProviderUris.getBookUri(app.getPackageName()),
                ContentValuesConverter.bookInfoToValues(store), null, null));
        sm = shop.getServiceManager();
        cola = seedCola(sm);
    }

    CheckoutActivity saleToCheckout() throws Exception {
        if (shop == null) shopWithCola();
        srv = bindManifestService(app);
        srv.startNewManifest(Manifest.TYPE_SHIPMENT);
        ChooseProductActivity.start(app);
        ChooseProductActivity choose = open(ChooseProductActivity.class);
        ListView list = firstRows(choose);
        list.getAdapter().getView(0, null, list).findViewById(R.id.choose_dish_increase_iv).performClick();
        waitFor("the cart", () -> srv.getTransactions().size() == 1);
        choose.findViewById(R.id.choose_product_checkout_btn).performClick();
        CheckoutActivity checkout = open(CheckoutActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        checkout.findViewById(R.id.checkout_pay_btn).performClick();
        checkout.getSupportFragmentManager().executePendingTransactions();
        return checkout;
    }

    Manifest sale() {
        for (Manifest m : sm.getManifestService().queryAllManifests(0, 100, new ManifestCondition())) {
            if (m.getType() == Manifest.TYPE_SHIPMENT) return m;
        }
        return null;
    }

    int manifests() {
        return sm.getManifestService().queryAllManifests(0, 100, new ManifestCondition()).length;
    }

    /** A LAN printer on loopback, connected and listed as HomeFragment does at start. */
    void lanPrinter() throws Exception {
        printer = new LoopbackPrinter();
        PrinterInfo info = printer.connect(app);
        PrintManager.getInstance().init(shop.getCurrentBookId(), app);
        PrintManager.getInstance().setPrinters(Collections.singletonList(info));
    }

    @Test
    public void cashWithChangeThenReceiptPrinted() throws Exception {
        CheckoutActivity checkout = saleToCheckout();
        lanPrinter();
        int before = manifests();
        checkout.findViewById(R.id.pay_way_cash_ly).performClick();
        CashPayActivity cash = open(CashPayActivity.class);
        MoneyTextView cost = cash.findViewById(R.id.pay_cash_cost_tv);
        waitFor("amount due", () -> cost.getAmount() == 5);
        NumericKeyboardView keys = cash.findViewById(R.id.pay_cash_keyboard_view);
        // the customer hands over 10: 5 change
        keys.pressKey("1");
        keys.pressKey("0");
        assertEquals(10, ((MoneyTextView) cash.findViewById(R.id.pay_cash_pay_tv)).getAmount(), 1e-9);
        assertEquals(5, ((MoneyTextView) cash.findViewById(R.id.pay_cash_change_tv)).getAmount(), 1e-9);
        LocalBook.shows(cash, "结算金额", "￥5.00", "现金", "￥10.00", "找零");
        // 确定 takes what is due, a second 确定 settles
        keys.pressKey(KeyboardLayout.KEY_OK);
        assertEquals(5, ((MoneyTextView) cash.findViewById(R.id.pay_cash_pay_tv)).getAmount(), 1e-9);
        assertEquals(before, manifests());
        keys.pressKey(KeyboardLayout.KEY_OK);
        try {
            waitFor("the sale saved", () -> manifests() == before + 1);
        } catch (AssertionError e) {
            StringBuilder threads = new StringBuilder();
            for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
                if (t.getKey().getName().startsWith("AsyncTask") || t.getKey().getName().startsWith("ModernAsync")) {
                    threads.append(t.getKey()).append(java.util.Arrays.toString(t.getValue())).append('\n');
                }
            }
            Intent next;
            while ((next = shadowOf(app).getNextStartedService()) != null) threads.append("started ").append(next).append('\n');
            throw new AssertionError("toast " + ShadowToast.getTextOfLatestToast() + " saved " + srv.isManifestSaved()
                    + "\n" + LocalBook.screen(cash) + threads, e);
        }
        assertEquals(9, stock(sm, cola.uuid), 1e-9);
        waitFor("the receipt printed", () -> new String(printer.bytes(), Charset.forName("GBK")).contains("可乐"));
        assertTrue(cash.isFinishing());
    }

    /** A pay page asks for the sale after the checkout's discount: 9折 on 5 is 4.5 in cash and by QR code. */
    @Test
    public void payPagesAskTheDiscountedAmount() throws Exception {
        shopWithCola();
        Purchases.openCmbcBind(shop.getCurrentBookId());
        CheckoutActivity checkout = saleToCheckout();
        ((EditText) checkout.findViewById(R.id.checkout_discount_et)).setText("0.9");
        assertEquals(4.5, ((MoneyTextView) checkout.findViewById(R.id.checkout_receivable_tv)).getAmount(), 1e-9);
        LocalBook.shows(checkout, "合计", "￥5.00", "结算金额", "￥4.50");
        checkout.findViewById(R.id.pay_way_cash_ly).performClick();
        CashPayActivity cash = open(CashPayActivity.class);
        waitFor("the cash due", () -> ((MoneyTextView) cash.findViewById(R.id.pay_cash_cost_tv)).getAmount() == 4.5);
        checkout.findViewById(R.id.checkout_pay_btn).performClick(); // the pay-way panel closed on the pick: open it again
        MSPayScanActivity scan = onlinePayWay(checkout, R.id.pay_way_ali_ly);
        waitFor("the amount to collect", () -> ((MoneyTextView) scan.findViewById(R.id.ms_pay_amount_tv)).getAmount() == 4.5);
    }

    @Test
    public void posTerminalRefusesAndNothingIsSaved() throws Exception {
        // 银联刷卡 asks the POS's card terminal for what is due; no terminal here: it answers unpaid
        CheckoutActivity checkout = saleToCheckout();
        int before = manifests();
        checkout.findViewById(R.id.pay_way_unionpay_ly).performClick();
        ThirdPartyPayActivity card = open(ThirdPartyPayActivity.class);
        MoneyTextView amount = card.findViewById(R.id.third_party_pay_amount_tv);
        waitFor("the amount due", () -> amount.getAmount() == 5);
        card.findViewById(R.id.third_party_pay_ok_btn).performClick();
        LocalBook.shows(card, "未连接刷卡终端,支付未完成", "支付金额", "￥5.00");
        assertEquals(before, manifests());
        assertTrue(!card.isFinishing());
    }

    double cardBalance(Contacts member) {
        Cursor c = app.getContentResolver().query(Uri.withAppendedPath(
                ManifestUris.getCardBalanceUri(app.getPackageName()), member.getUuid()), null, null, null, null);
        assertTrue(c.moveToFirst());
        return c.getDouble(c.getColumnIndex("cardBalance"));
    }

    @Test
    public void payWithStoredValueCardAtTheMembersDiscount() throws Exception {
        shopWithCola();
        member("王五", "13900002222", "13900002222", 1, 1);
        Contacts li = member("李四", "13900003333", "13900003333", 0.9, 20);
        CheckoutActivity checkout = saleToCheckout();
        int before = manifests();
        checkout.findViewById(R.id.pay_way_storedvaluecard_ly).performClick();
        StoredCardPayActivity card = open(StoredCardPayActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        MoneyTextView balance = card.findViewById(R.id.stored_card_pay_balance_tv);
        MoneyTextView amount = card.findViewById(R.id.stored_card_pay_amount_tv);
        // no member yet
        card.findViewById(R.id.stored_card_pay_ok_btn).performClick();
        assertEquals("请输入会员手机号", ShadowToast.getTextOfLatestToast());
        // a card that does not cover the bill
        ((EditText) card.findViewById(R.id.stored_card_pay_phone_et)).setText("13900002222");
        waitFor("王五's balance", () -> "王五".equals(LocalBook.text(card, R.id.stored_card_pay_name_tv))
                && balance.getAmount() == 1 && amount.getAmount() == 5);
        card.findViewById(R.id.stored_card_pay_ok_btn).performClick();
        assertEquals("储值卡余额不足", ShadowToast.getTextOfLatestToast());
        // 李四 pays at his card's 9折
        ((EditText) card.findViewById(R.id.stored_card_pay_phone_et)).setText("13900003333");
        try {
            waitFor("李四's balance and discount", () -> balance.getAmount() == 20 && amount.getAmount() == 4.5);
        } catch (AssertionError e) {
            throw new AssertionError(LocalBook.screen(card) + " discount " + srv.getDiscount(), e);
        }
        LocalBook.shows(card, "余额", "￥20.00", "支付金额", "￥4.50");
        card.findViewById(R.id.stored_card_pay_ok_btn).performClick();
        waitFor("the sale saved", () -> manifests() == before + 1);
        assertEquals(15.5, cardBalance(li), 1e-9);
        assertEquals(9, stock(sm, cola.uuid), 1e-9);
        waitFor("the pay page closed", card::isFinishing);
    }

    Intent scanRequest;

    /** 微信/支付宝 in the pay-way panel once the shop's online collection is opened; gives the scan page. */
    MSPayScanActivity onlinePayWay(Activity checkout, int way) throws Exception {
        runService(OnlineAccountService.class, null);
        waitFor("the pay page", () -> {
            checkout.findViewById(way).performClick();
            return shadowOf(checkout).peekNextStartedActivityForResult() != null;
        });
        scanRequest = shadowOf(checkout).getNextStartedActivityForResult().intent;
        assertEquals(MSPayScanActivity.class.getName(), scanRequest.getComponent().getClassName());
        return Robolectric.buildActivity(MSPayScanActivity.class, scanRequest).setup().get();
    }

    @Test
    public void weChatMicropayWithAFundedPayCode() throws Exception {
        weChatCollectionOpened();
        CheckoutActivity checkout = saleToCheckout();
        int before = manifests();
        MSPayScanActivity scan = onlinePayWay(checkout, R.id.pay_way_wx_ly);
        LocalBook.shows(scan, "收款金额", "￥5.00");
        // the customer's code, typed in (the camera's answer in ScanQRCodeActivity is the same text)
        ((EditText) scan.findViewById(R.id.ms_pay_code_et)).setText("134567890123456789");
        scan.findViewById(R.id.ms_pay_confirm_btn).performClick();
        assertTrue(scan.isFinishing());
        shadowOf(checkout).receiveResult(scanRequest, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        WxSettlementActivity wx = open(WxSettlementActivity.class);
        Intent paid = runService(WxSettleService.class, null);
        try {
            waitFor("the sale saved", () -> manifests() == before + 1);
        } catch (AssertionError e) {
            throw new AssertionError(paid.getExtras() + "\n" + LocalBook.screen(wx) + ShadowToast.getTextOfLatestToast(), e);
        }
        assertEquals(Long.valueOf(500), SignedInShop.server.getStore().payCodeBalance.get("134567890123456789"));
        assertEquals(9, stock(sm, cola.uuid), 1e-9);
        waitFor("the page closed", wx::isFinishing);
    }

    /** The shop's WeChat merchant bound (WxSettleService action.bindWx: no screen starts it); the customer's code holds 10 元. */
    void weChatCollectionOpened() throws Exception {
        shopWithCola();
        Purchases.openCmbcBind(shop.getCurrentBookId());
        Intent bind = SignedInShop.handle(WxSettleService.class, new Intent(app, WxSettleService.class).setAction("action.bindWx")
                .putExtra("extra.accountName", "微信").putExtra("extra.mchId", "mch-1"));
        assertTrue(bind.getStringExtra("extra.resultDesc"), bind.getBooleanExtra("extra.result", false));
        Purchases.fundPayCode("134567890123456789", 1000);
    }

    /** Online: one 可乐 sold on credit to 王五, who settles it from his pay code on the settlement page. */
    @Test
    public void debtCollectedByWeChatPayCode() throws Exception {
        debtCollectedByWeChat(5, "￥5.00", 500);
    }

    /** 4.35 元 is 434.99999999999994 in hundredths as a double: the code pays 435 分, not 434. */
    @Test
    public void debtOf4_35CollectedByWeChatTakes435Fen() throws Exception {
        debtCollectedByWeChat(4.35, "￥4.35", 565);
    }

    void debtCollectedByWeChat(double price, String shown, long balanceAfter) throws Exception {
        weChatCollectionOpened();
        Contacts wang = member("王五", "13900002222", "13900002222", 1, 1);
        srv = bindManifestService(app);
        srv.startNewManifest(Manifest.TYPE_SHIPMENT);
        java.util.List<Manifest.ManifestTransaction> lines = srv.getManifestTransactionsFor(cola, null);
        lines.get(0).setProductCount(1);
        lines.get(0).setProductPrice(price);
        srv.addTransactions(lines);
        srv.setContacts(wang);
        srv.setPayMethod(srv.getCreditSaleName());
        assertTrue(srv.saveManifest() != null);
        assertEquals(price, owed(sm), 1e-9);
        ArrayList<Manifest> debts = new ArrayList<>(Collections.singletonList(sale()));
        // as DebtDetailActivity's swipe item 结算 opens it for one sale
        DebtSettlementActivity settle = Robolectric.buildActivity(DebtSettlementActivity.class, new Intent(app, DebtSettlementActivity.class)
                .putExtra("debt_type", 1).putExtra("counter_party", wang).putExtra("extra.payDebtEnable", true)
                .putParcelableArrayListExtra("manifest", debts)).setup().get();
        settle.findViewById(R.id.debt_transaction_pay_btn).performClick();
        MSPayScanActivity scan = onlinePayWay(settle, R.id.pay_way_wx_ly);
        ((EditText) scan.findViewById(R.id.ms_pay_code_et)).setText("134567890123456789");
        scan.findViewById(R.id.ms_pay_confirm_btn).performClick();
        shadowOf(settle).receiveResult(scanRequest, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        WxSettlementActivity wx = open(WxSettlementActivity.class);
        LocalBook.shows(wx, "收款金额", shown);
        runService(WxSettleService.class, null);
        waitFor("the debt settled", () -> owed(sm) == 0);
        assertEquals(Long.valueOf(balanceAfter), SignedInShop.server.getStore().payCodeBalance.get("134567890123456789"));
        waitFor("both pages closed", () -> wx.isFinishing() && settle.isFinishing());
    }

    @Test
    public void aliQrCodePaidByTheCustomer() throws Exception {
        shopWithCola();
        Purchases.openCmbcBind(shop.getCurrentBookId());
        CheckoutActivity checkout = saleToCheckout();
        int before = manifests();
        MSPayScanActivity scan = onlinePayWay(checkout, R.id.pay_way_ali_ly);
        shadowOf(Looper.getMainLooper()).idle();
        scan.findViewById(R.id.ms_pay_qr_btn).performClick();
        // MsSettleService: the QR code from the pay server, shown for the customer to scan
        runService(MsSettleService.class, "action.qrCodePay");
        assertEquals(View.VISIBLE, scan.findViewById(R.id.ms_pay_qr_iv).getVisibility());
        String order = shop.getCurrentBookId() + "-" + srv.getManifestId();
        // MsSettleService polls the result as Android runs it (its worker thread): unpaid until the customer pays
        Intent poll = nextStarted(MsSettleService.class, "action.getPayResult");
        Robolectric.buildService(MsSettleService.class, poll).create().startCommand(0, 1);
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, manifests());
        Purchases.payCmbcOrder(order);
        LocalBook.waitFor("the sale saved", () -> manifests() == before + 1);
        assertTrue(sale().getManifestPayMethod().startsWith("支付宝"));
        waitFor("the scan page closed", scan::isFinishing);
    }

    /** The next start of the IntentService with this action, run on this thread as its worker would. */
    Intent runService(Class<? extends android.app.IntentService> type, String action) throws Exception {
        Intent started = nextStarted(type, action);
        SignedInShop.handle(type, started);
        shadowOf(Looper.getMainLooper()).idle();
        return started;
    }

    Intent nextStarted(Class<?> type, String action) throws Exception {
        Intent started = null;
        for (int i = 0; i < 200 && started == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next;
            while ((next = shadowOf(app).getNextStartedService()) != null) {
                if (type.getName().equals(next.getComponent().getClassName()) && (action == null || action.equals(next.getAction()))) {
                    started = next;
                    break;
                }
            }
            Thread.sleep(20);
        }
        assertTrue("not started: " + action, started != null);
        return started;
    }
}
