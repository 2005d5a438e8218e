package com.melvaren.app.ui.account;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.melvaren.app.LocalBook;
import com.melvaren.app.R;
import com.melvaren.app.ui.pay.CashPayActivity;
import com.melvaren.app.widget.keyboard.KeyboardLayout;
import com.melvaren.app.widget.keyboard.NumericKeyboardView;
import com.melvaren.app.widget.textview.MoneyTextView;
import com.melvaren.lib.modcore.ServiceManager;
import com.melvaren.lib.modcore.model.Contacts;
import com.melvaren.lib.modcore.model.CounterPartyARAP;
import com.melvaren.lib.modcore.model.CounterPartyARAPReport;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modservice.parser.ContentValuesConverter;
import com.melvaren.lib.modservice.parser.CursorParser;
import com.melvaren.lib.modservice.provider.ProviderContract;
import com.melvaren.lib.modservice.service.ManifestOperateService;
import com.melvaren.useragent.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import static com.melvaren.app.ui.product.SellJobTest.bindManifestService;
import static com.melvaren.app.ui.product.SellJobTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A sale on credit to a customer shows in the receivables list with its amount; it is settled in cash. */
@RunWith(RobolectricTestRunner.class)
public class DebtJobTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        LocalBook.openShopAsOwner(app);
    }

    @After
    public void tearDown() {
        LocalBook.close();
    }

    /** The sale's date as picked on the sale screen, in seconds; 0 leaves it at now. */
    private long saleDate;

    /** 王五 buys 大米 for 50 on credit: the balances' 应收账款 row shows it and opens the receivables list, which shows him. */
    private DebtListActivity creditSaleThenReceivables() throws Exception {
        String pkg = app.getPackageName();
        Contacts customer = new Contacts();
        customer.setName("王五");
        customer.setPhone("13800000009");
        customer.setRelationships(new String[]{"客户"});
        assertNotNull(app.getContentResolver().insert(ProviderContract.ContactUris.getContentUri(pkg),
                ContentValuesConverter.contactsToValues(customer)));
        Cursor c = app.getContentResolver().query(ProviderContract.ContactUris.getContentUri(pkg), null, null, null, null);
        List<Contacts> all = CursorParser.getContacts(c);
        c.close();
        for (Contacts x : all) if ("王五".equals(x.getName())) customer = x;

        Product rice = LocalBook.product(app, "大米", 50);
        ManifestOperateService service = bindManifestService(app);
        service.startManifest(Manifest.TYPE_SHIPMENT);
        List<Manifest.ManifestTransaction> lines = service.getManifestTransactionsFor(rice, null);
        lines.get(0).setProductCount(1);
        lines.get(0).setProductPrice(50);
        service.addTransactions(lines);
        service.setContacts(customer);
        service.setPayMethod(service.getCreditSaleName());
        if (saleDate != 0) service.setDate(saleDate);
        assertNotNull(service.saveManifest());

        AccountListActivity balances = Robolectric.buildActivity(AccountListActivity.class).setup().get();
        LocalBook.shows(balances, "应收账款\n￥50.00");
        balances.findViewById(R.id.account_ar_ll).performClick();
        final DebtListActivity screen = open(DebtListActivity.class);
        try {
            LocalBook.waitFor("receivable", new Callable<Boolean>() {
                // the row, and its contact loaded: a tap opens the contact's debts
                public Boolean call() { return LocalBook.screen(screen).contains("王五") && contactsLoaded(screen); }
            });
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + "\n" + LocalBook.screen(screen));
        }
        return screen;
    }

    /** The list's loading dialog, shown while it loads each debtor's contact, is gone (another screen's dialog may be newer). */
    private static boolean contactsLoaded(DebtListActivity list) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && ((ContextWrapper) d.getContext()).getBaseContext() == list) return false;
        }
        return true;
    }

    @Test
    public void creditSaleIsAReceivable() throws Exception {
        String shown = LocalBook.screen(creditSaleThenReceivables());
        assertTrue(shown, shown.contains("应收总额") && shown.contains("50.00"));
    }

    /** What customers still owe, from the data core's receivables report. */
    public static double owed(ServiceManager sm) {
        CounterPartyARAPReport report = new CounterPartyARAPReport();
        assertEquals(0, sm.getManifestService().counterPartyARReport(report, new ArrayList<CounterPartyARAP>()));
        return report.totalARAmount;
    }

    private double owed() {
        return owed(UserManager.getInstance(app).getCurrentUser().getServiceManager());
    }

    /** The cash page the settlement page opens for 收款 → 现金, showing what is due; the amount handed over is typed, then 确定. */
    private CashPayActivity payInCash(DebtSettlementActivity settle, double due, String handedOver) throws Exception {
        LocalBook.waitFor("the amount due", () -> ((MoneyTextView) settle.findViewById(R.id.debt_info_amount_tv)).getAmount() == due);
        settle.findViewById(R.id.debt_transaction_pay_btn).performClick();
        settle.findViewById(R.id.pay_way_cash_ly).performClick();
        CashPayActivity cash = open(CashPayActivity.class);
        LocalBook.waitFor("the cash page's amount", () -> ((MoneyTextView) cash.findViewById(R.id.pay_cash_cost_tv)).getAmount() == due);
        NumericKeyboardView keys = cash.findViewById(R.id.pay_cash_keyboard_view);
        for (char key : handedOver.toCharArray()) keys.pressKey(String.valueOf(key));
        keys.pressKey(KeyboardLayout.KEY_OK);
        return cash;
    }

    private DebtListActivity debts;

    private DebtDetailActivity detail() throws Exception {
        return detail(creditSaleThenReceivables());
    }

    /** The debt's page, opened from 王五's row of the receivables list. */
    private DebtDetailActivity detail(DebtListActivity list) throws Exception {
        debts = list;
        ListView rows = debts.findViewById(R.id.account_debt_lv);
        rows.performItemClick(null, 1, 0);
        final DebtDetailActivity detail = open(DebtDetailActivity.class);
        final ListView sales = detail.findViewById(R.id.debt_detail_lv);
        LocalBook.waitFor("the unpaid sale", new Callable<Boolean>() {
            public Boolean call() { return sales.getAdapter() != null && sales.getAdapter().getCount() == 1; }
        });
        assertTrue(LocalBook.screen(detail).contains("1个未收款"));
        return detail;
    }

    /** A credit sale dated yesterday at 14:30 shows that time on the debt's page, not 02:30. */
    @Test
    public void afternoonSaleShowsItsTimeOnTheDebtsPage() throws Exception {
        Calendar at = Calendar.getInstance();
        at.add(Calendar.DAY_OF_MONTH, -1);
        at.set(Calendar.HOUR_OF_DAY, 14);
        at.set(Calendar.MINUTE, 30);
        saleDate = at.getTimeInMillis() / 1000;
        String shown = LocalBook.screen(detail());
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(at.getTime());
        assertTrue(shown, shown.contains(day + " 14:30"));
    }

    /** 全部结算 on the debt's page, the customer pays the 50 in cash: the debt is gone. */
    @Test
    public void receivableSettledInCash() throws Exception {
        DebtDetailActivity detail = detail();
        detail.findViewById(R.id.debt_detail_pay_btn).performClick();
        DebtSettlementActivity settle = open(DebtSettlementActivity.class);
        CashPayActivity cash = payInCash(settle, 50, "50");
        ((NumericKeyboardView) cash.findViewById(R.id.pay_cash_keyboard_view)).pressKey(KeyboardLayout.KEY_OK);
        LocalBook.waitFor("the settlement", new Callable<Boolean>() {
            public Boolean call() { return owed() == 0; }
        });
        LocalBook.waitFor("the cash page closed", cash::isFinishing);
        handedBack(detail, settle);
        LocalBook.waitFor("the list without 王五", () -> {
            String shown = LocalBook.screen(debts);
            return !shown.contains("王五") && shown.contains("应收总额\n￥0.00");
        });
    }

    /** 全部结算 tapped while the debt's sales are still loading does nothing, and the page goes on to show them. */
    @Test
    public void payTappedBeforeTheSalesHaveLoaded() throws Exception {
        DebtListActivity list = creditSaleThenReceivables();
        CountDownLatch loading = new CountDownLatch(1);
        AsyncTask.execute(() -> { // holds the page's load task (one serial executor) until the tap is done
            try {
                loading.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        ((ListView) list.findViewById(R.id.account_debt_lv)).performItemClick(null, 1, 0);
        DebtDetailActivity detail = open(DebtDetailActivity.class);
        try {
            detail.findViewById(R.id.debt_detail_pay_btn).performClick();
        } finally {
            loading.countDown();
        }
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        ListView sales = detail.findViewById(R.id.debt_detail_lv);
        LocalBook.waitFor("the unpaid sale", () -> sales.getAdapter() != null && sales.getAdapter().getCount() == 1);
    }

    /** The settlement page's result reaches the debt's page, which closes and hands the settled sale to the list. */
    private void handedBack(DebtDetailActivity detail, DebtSettlementActivity settle) throws Exception {
        LocalBook.waitFor("the settlement page closed", settle::isFinishing);
        shadowOf(detail).receiveResult(settle.getIntent(), shadowOf(settle).getResultCode(), shadowOf(settle).getResultIntent());
        LocalBook.waitFor("the debt's page closed", detail::isFinishing);
        shadowOf(debts).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
    }

    /** One sale settled from its swipe item takes less than is owed (少收 confirmed): the rest stays owed, on the list and the
     * debt's page, and 全部结算 asks for the rest; 本月已收 counts what was paid. */
    @Test
    public void partOfOneDebtPaid() throws Exception {
        DebtDetailActivity detail = detail();
        SwipeMenuListView list = detail.findViewById(R.id.debt_detail_lv);
        list.smoothOpenMenu(0);
        ((ViewGroup) ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(1)).getChildAt(0).performClick();
        DebtSettlementActivity settle = open(DebtSettlementActivity.class);
        payInCash(settle, 50, "20");
        assertEquals(50, owed(), 1e-9);
        View confirm = ShadowDialog.getLatestDialog().findViewById(R.id.confirm_less_pay_tv);
        shadowOf(Looper.getMainLooper()).idle(); // the short-payment dialog is drawn
        assertTrue("the short-payment dialog is open", confirm.isAttachedToWindow());
        confirm.performClick();
        LocalBook.waitFor("the part paid", new Callable<Boolean>() {
            public Boolean call() { return owed() == 30; }
        });
        handedBack(detail, settle);
        LocalBook.shows(debts, "王五", "应收总额\n￥30.00", "本月已收\n￥20.00");
        LocalBook.waitFor("王五's contact loaded", () -> contactsLoaded(debts));
        detail = detail(debts);
        LocalBook.shows(detail, "应收\n￥30.00");
        detail.findViewById(R.id.debt_detail_pay_btn).performClick();
        settle = open(DebtSettlementActivity.class);
        payInCash(settle, 30, "30");
        LocalBook.waitFor("the rest settled", () -> owed() == 0);
        handedBack(detail, settle);
        LocalBook.shows(debts, "应收总额\n￥0.00", "本月已收\n￥50.00");
    }
}
