package com.melvaren.app.ui.storedcard;

import android.app.Application;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.melvaren.app.LocalBook;
import com.melvaren.app.R;
import com.melvaren.app.widget.textview.MoneyTextView;
import com.melvaren.lib.modcore.ServiceManager;
import com.melvaren.lib.modcore.model.CardDiscount;
import com.melvaren.lib.modcore.model.Contacts;
import com.melvaren.useragent.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.melvaren.app.ui.product.SellJobTest.bindManifestService;

/**
 * The recharge screen shows the member's card balance (loader 304) and, for the amount picked, the
 * discount the book's rules give (8折 from 100 up; none below).
 */
@RunWith(RobolectricTestRunner.class)
public class RechargeScreenJobTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        LocalBook.openShopAsOwner(app);
        bindManifestService(app);
    }

    @After
    public void tearDown() {
        LocalBook.close();
    }

    @Test
    public void rechargeWithTheRuleDiscount() throws Exception {
        ServiceManager book = UserManager.getInstance(app).getCurrentUser().getServiceManager();
        CardDiscount rule = new CardDiscount();
        rule.discount = 0.8;
        rule.amountLower = 100;
        rule.amountUpper = 1000000;
        book.getCardDiscountService().addCardDiscount(rule);
        Contacts member = CardBalancesJobTest.member("张三", "13900000002", "8001", 1, 50);

        Intent intent = new Intent(app, StoredCardRechargeActivity.class).putExtra("extra.contacts", member);
        final StoredCardRechargeActivity screen = Robolectric.buildActivity(StoredCardRechargeActivity.class, intent).setup().get();
        final MoneyTextView balance = (MoneyTextView) screen.findViewById(R.id.less_money_tv);
        LocalBook.waitFor("card balance", () -> Math.abs(balance.getAmount() - 50) < 1e-6);
        ((CheckBox) screen.findViewById(R.id.recharge_money_200_cb)).setChecked(true);
        try {
            LocalBook.waitFor("discount", () -> LocalBook.text(screen, R.id.after_amount_caption_tv).contains("8折"));
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + "\n" + LocalBook.screen(screen));
        }
        LocalBook.shows(screen, "当前账户余额\n￥50.00", "当前充值金额\n￥200.00", "充值后账户余额调整为￥250.00");
    }

    @Test
    public void oneTapOnOtherAmountRechargesTheTypedAmount() throws Exception {
        Contacts member = CardBalancesJobTest.member("李四", "13900000003", "8002", 1, 50);
        Intent intent = new Intent(app, StoredCardRechargeActivity.class).putExtra("extra.contacts", member);
        StoredCardRechargeActivity screen = Robolectric.buildActivity(StoredCardRechargeActivity.class, intent).setup().get();
        final MoneyTextView balance = (MoneyTextView) screen.findViewById(R.id.less_money_tv);
        LocalBook.waitFor("card balance", () -> Math.abs(balance.getAmount() - 50) < 1e-6);
        EditText other = (EditText) screen.findViewById(R.id.recharge_other_money_et);
        other.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        other.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
        other.setText("300");
        LocalBook.shows(screen, "当前充值金额\n￥300.00", "充值后账户余额调整为￥350.00");
    }
}
