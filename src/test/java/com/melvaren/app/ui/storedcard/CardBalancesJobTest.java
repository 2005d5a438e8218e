package com.melvaren.app.ui.storedcard;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;

import com.melvaren.app.LocalBook;
import com.melvaren.app.R;
import com.melvaren.app.widget.textview.MoneyTextView;
import com.melvaren.lib.modcore.model.Contacts;
import com.melvaren.lib.modservice.provider.ProviderContract.ManifestUris;
import com.melvaren.lib.modservice.service.ManifestOperateService;
import com.melvaren.useragent.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Two members' cards recharged; the all-cards screen totals them and lists each member, and one member's
 * balance (CardBalancePresenter loader 304, cards/balance/&lt;uuid&gt;) reads that card alone.
 */
@RunWith(RobolectricTestRunner.class)
public class CardBalancesJobTest {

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

    /** A customer with a stored-value card at this discount, recharged as the recharge screen does it. */
    public static Contacts member(String name, String phone, String card, double discount, double recharge) {
        Contacts member = new Contacts();
        member.name = name;
        member.setPhone(phone);
        member.relationships = new String[]{"客户"};
        member.cardID = card;
        member.cardStatus = 1;
        member.cardDiscount = discount;
        assertEquals(0, UserManager.getInstance(RuntimeEnvironment.getApplication()).getCurrentUser().getServiceManager().getContactsService().addContacts(member));
        ManifestOperateService service = Robolectric.setupService(ManifestOperateService.class);
        service.startRechargeManifest(member, recharge);
        String id = service.generateManifestId();
        service.setManifestId(id);
        assertEquals("", service.recharge(id));
        return member;
    }

    @Test
    public void allCardBalances() throws Exception {
        Contacts zhang = member("张三", "13900000002", "8001", 1, 100);
        member("李四", "13900000003", "8002", 1, 50);

        final AccountStoredCardListActivity screen = Robolectric.buildActivity(AccountStoredCardListActivity.class).setup().get();
        final MoneyTextView total = (MoneyTextView) screen.findViewById(R.id.stored_card_account_amount_tv);
        try {
            LocalBook.waitFor("card totals", () -> Math.abs(total.getAmount() - 150) < 1e-6
                    && LocalBook.screen(screen).contains("李四"));
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + "\n" + LocalBook.screen(screen));
        }
        LocalBook.shows(screen, "余额\n￥150.00", "充值总额\n￥150.00", "支出总额\n￥0.00", "张三");

        Cursor one = app.getContentResolver().query(
                Uri.withAppendedPath(ManifestUris.getCardBalanceUri(app.getPackageName()), zhang.getUuid()), null, null, null, null);
        assertTrue(one.moveToFirst());
        assertEquals(100, one.getDouble(one.getColumnIndex("cardBalance")), 1e-6);
    }
}
