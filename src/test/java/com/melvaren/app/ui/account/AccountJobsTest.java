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
 * G7 记一笔 (extra income and expense into a cash account), G1 the balances screen, G5 a transfer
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
        assertEquals("￥70.00", LocalBook.text(screen, R.id.account_list_assets_tv));
        assertEquals("￥70.00", LocalBook.text(screen, R.id.account_list_net_assets_tv));
        String shown = LocalBook.screen(screen);
        assertTrue(shown, shown.contains("现金\n￥70.00"));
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

        String shown = LocalBook.screen(balances("￥100.00"));
        assertTrue(shown, shown.contains("现金\n￥60.00") && shown.contains("钱箱\n￥40.00"));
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
        try {
            LocalBook.waitFor("flow", new Callable<Boolean>() {
                public Boolean call() { return LocalBook.screen(detail).contains("100.00"); }
            });
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + "\n" + LocalBook.screen(detail));
        }
    }
}
