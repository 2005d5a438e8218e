package com.melvaren.app.ui.account;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.melvaren.app.LocalBook;
import com.melvaren.app.R;
import com.melvaren.app.widget.WheelSelectView;
import com.melvaren.lib.modcore.model.AccountBalance;
import com.melvaren.lib.modservice.parser.CursorParser;
import com.melvaren.lib.modservice.provider.ProviderContract;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * 记一笔 (extra income and expense into a cash account), the balances screen, a transfer
 * between two cash accounts, each through its screen on the local book.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        LocalBook.open(app);
    }

    @After
    public void tearDown() {
        LocalBook.close();
    }

    private void record(boolean income, String amount, String remark) throws Exception {
        final AddOtherCashBalanceActivity screen = Robolectric.buildActivity(AddOtherCashBalanceActivity.class).setup().get();
        LocalBook.waitFor("cash accounts", new Callable<Boolean>() {
            public Boolean call() { return ((Spinner) screen.findViewById(R.id.other_cash_account_sp)).getCount() > 0; }
        });
        screen.findViewById(income ? R.id.other_cash_income_rb : R.id.other_cash_expense_rb).performClick();
        ((EditText) screen.findViewById(R.id.other_cash_amount_et)).setText(amount);
        ((EditText) screen.findViewById(R.id.other_cash_remark_et)).setText(remark);
        screen.findViewById(R.id.other_cash_save_btn).performClick();
        LocalBook.waitFor("save", new Callable<Boolean>() {
            public Boolean call() { return screen.isFinishing(); }
        });
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
    }

    private AccountListActivity balances(final String cashTotal) throws Exception {
        final AccountListActivity screen = Robolectric.buildActivity(AccountListActivity.class).setup().get();
        try {
            LocalBook.waitFor("cash total " + cashTotal, new Callable<Boolean>() {
                public Boolean call() { return LocalBook.text(screen, R.id.account_list_cash_total_amount_tv).equals(cashTotal); }
            });
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + ", shown:\n" + LocalBook.screen(screen));
        }
        return screen;
    }

    @Test
    public void extraIncomeAndExpenseShowInTheBalances() throws Exception {
        // an empty amount is refused on the screen
        AddOtherCashBalanceActivity empty = Robolectric.buildActivity(AddOtherCashBalanceActivity.class).setup().get();
        empty.findViewById(R.id.other_cash_save_btn).performClick();
        assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());

        record(true, "100", "卖废品");
        record(false, "30", "买拖把");

        AccountListActivity screen = balances("￥70.00");
        LocalBook.shows(screen, "净资产\n￥70.00", "总资产\n￥70.00", "负债\n￥0.00", "现金账户\n￥70.00", "现金\n￥70.00");
    }

    @Test
    public void transferMovesMoneyBetweenCashAccounts() throws Exception {
        record(true, "100", "期初");
        Uri uri = Uri.withAppendedPath(ProviderContract.Calculate.getBaseUri(app.getPackageName()), "calculate/accountBalance");
        Cursor c = app.getContentResolver().query(uri, null, null, null, null);
        ArrayList<AccountBalance> list = new ArrayList<>(CursorParser.getAccountBalances(c));
        c.close();
        int cash = -1, box = -1;
        for (int i = 0; i < list.size(); i++) {
            if ("现金".equals(list.get(i).getAccountName())) cash = i;
            if ("钱箱".equals(list.get(i).getAccountName())) box = i;
        }
        assertTrue(cash >= 0 && box >= 0);
        // the balances, open before the transfer, follow it
        AccountListActivity balances = balances("￥100.00");

        final AccountTransmitActivity screen = Robolectric.buildActivity(AccountTransmitActivity.class,
                new Intent(app, AccountTransmitActivity.class).putParcelableArrayListExtra("balanceList", list)).setup().get();
        WheelSelectView wheel = (WheelSelectView) screen.findViewById(R.id.account_transmit_wsv);
        screen.findViewById(R.id.account_transmit_complete_bt).performClick();
        assertEquals("请选择原账户", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.source_account_rl).performClick();
        wheel.setCurrentItem(cash);
        wheel.complete();
        screen.findViewById(R.id.dest_account_rl).performClick();
        wheel.setCurrentItem(box);
        wheel.complete();
        assertEquals("现金", LocalBook.text(screen, R.id.source_account_tv));
        assertEquals("钱箱", LocalBook.text(screen, R.id.dest_account_tv));
        ((EditText) screen.findViewById(R.id.account_transmit_amount_et)).setText("40");
        screen.findViewById(R.id.account_transmit_complete_bt).performClick();
        LocalBook.waitFor("transfer", new Callable<Boolean>() {
            public Boolean call() { return screen.isFinishing(); }
        });
        assertEquals("更新成功", ShadowToast.getTextOfLatestToast());

        LocalBook.shows(balances, "现金\n￥60.00", "钱箱\n￥40.00");
    }

    @Test
    public void cashRowOpensItsFlow() throws Exception {
        record(true, "100", "卖废品");
        AccountListActivity list = balances("￥100.00");
        android.view.ViewGroup rows = (android.view.ViewGroup) list.findViewById(R.id.account_cash_container_ll);
        android.view.View cashRow = null;
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (LocalBook.screen(list).length() > 0 && "现金".equals(((android.widget.TextView) rows.getChildAt(i)
                    .findViewById(R.id.account_item_name_tv)).getText().toString())) cashRow = rows.getChildAt(i);
        }
        cashRow.performClick();
        Intent next = org.robolectric.Shadows.shadowOf(list).getNextStartedActivity();
        assertEquals(AccountDetailActivity.class.getName(), next.getComponent().getClassName());
        final AccountDetailActivity detail = Robolectric.buildActivity(AccountDetailActivity.class, next).setup().get();
        LocalBook.shows(detail, "余额\n￥100.00", "流入\n￥100.00", "流出\n￥0.00");
    }
    /** The cash row of the balances screen, opened as its click opens it (AccountDetailActivity). */
    private AccountDetailActivity cashFlow(String cashTotal) throws Exception {
        AccountListActivity list = balances(cashTotal);
        android.view.ViewGroup rows = (android.view.ViewGroup) list.findViewById(R.id.account_cash_container_ll);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if ("现金".equals(((android.widget.TextView) rows.getChildAt(i).findViewById(R.id.account_item_name_tv)).getText().toString())) {
                rows.getChildAt(i).performClick();
            }
        }
        Intent next = org.robolectric.Shadows.shadowOf(list).getNextStartedActivity();
        return Robolectric.buildActivity(AccountDetailActivity.class, next).setup().get();
    }

    @Test
    public void flowRowShowsItsDetailAndAdjustSetsTheBalance() throws Exception {
        record(true, "100", "卖废品");
        final AccountDetailActivity detail = cashFlow("￥100.00");
        final android.widget.ListView flow = (android.widget.ListView) detail.findViewById(R.id.content_lv);
        LocalBook.waitFor("flow", new Callable<Boolean>() {
            public Boolean call() { return LocalBook.screen(detail).contains("卖废品"); }
        });
        // the income's row opens its money-flow detail
        for (int i = 0; i < flow.getAdapter().getCount(); i++) {
            android.view.View row = flow.getAdapter().getView(i, null, flow);
            if (flow.getAdapter().getItem(i) instanceof com.melvaren.lib.modcore.model.AccountTransaction) row.performClick();
        }
        Intent next = org.robolectric.Shadows.shadowOf(detail).getNextStartedActivity();
        assertEquals(AccountTransactionDetailActivity.class.getName(), next.getComponent().getClassName());
        final AccountTransactionDetailActivity tx = Robolectric.buildActivity(AccountTransactionDetailActivity.class, next).setup().get();
        LocalBook.shows(tx, "金额\n￥100.00", "卖废品");

        // the adjust icon opens the adjustment with the balance; 150 is the new balance
        detail.findViewById(R.id.account_detail_adjust_iv).performClick();
        next = org.robolectric.Shadows.shadowOf(detail).getNextStartedActivity();
        assertEquals(AccountAdjustActivity.class.getName(), next.getComponent().getClassName());
        final AccountAdjustActivity adjust = Robolectric.buildActivity(AccountAdjustActivity.class, next).setup().get();
        assertEquals(LocalBook.screen(detail), "￥100.00", LocalBook.text(adjust, R.id.account_adjust_amount_tv));
        android.view.View save = adjust.findViewById(R.id.account_adjust_complete_bt);
        EditText amount = (EditText) adjust.findViewById(R.id.account_adjust_amount_et);
        amount.setText("20000000000");
        save.performClick();
        assertEquals("输入的金额过大", ShadowToast.getTextOfLatestToast());
        amount.setText("150");
        ((EditText) adjust.findViewById(R.id.account_adjust_memo_et)).setText("盘钱");
        save.performClick();
        LocalBook.waitFor("adjust", new Callable<Boolean>() {
            public Boolean call() { return adjust.isFinishing(); }
        });
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        String shown = LocalBook.screen(balances("￥150.00"));
        assertTrue(shown, shown.contains("现金\n￥150.00"));
    }

    @Test
    public void cashSubAccountIsAdded() throws Exception {
        final AccountCreateChooseTypeActivity chooser = Robolectric.buildActivity(AccountCreateChooseTypeActivity.class).setup().get();
        chooser.findViewById(R.id.create_choose_type_cash_rl).performClick();
        Intent next = org.robolectric.Shadows.shadowOf(chooser).getNextStartedActivity();
        assertEquals(CreateAccountCashActivity.class.getName(), next.getComponent().getClassName());
        final CreateAccountCashActivity screen = Robolectric.buildActivity(CreateAccountCashActivity.class, next).setup().get();
        screen.findViewById(R.id.create_cash_save_btn).performClick();
        assertEquals("请输入账户名称", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.create_cash_name_et)).setText("备用金");
        ((EditText) screen.findViewById(R.id.create_cash_balance_et)).setText("1x");
        screen.findViewById(R.id.create_cash_save_btn).performClick();
        assertEquals("请输入正确的金额", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.create_cash_balance_et)).setText("25");
        screen.findViewById(R.id.create_cash_save_btn).performClick();
        LocalBook.waitFor("save", new Callable<Boolean>() {
            public Boolean call() { return screen.isFinishing(); }
        });
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        String shown = LocalBook.screen(balances("￥25.00"));
        assertTrue(shown, shown.contains("备用金\n￥25.00"));
    }
}
