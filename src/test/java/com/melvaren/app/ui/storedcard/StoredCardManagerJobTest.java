package com.melvaren.app.ui.storedcard;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import com.melvaren.app.LocalBook;
import com.melvaren.app.R;
import com.melvaren.app.ui.pay.CashPayActivity;
import com.melvaren.app.util.MoneyUtils;
import com.melvaren.app.widget.textview.MoneyTextView;
import com.melvaren.lib.modcore.ServiceManager;
import com.melvaren.lib.modcore.model.Contacts;
import com.melvaren.lib.modcore.model.Manifest;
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

import java.util.List;

import static com.melvaren.app.ui.product.SellJobTest.bindManifestService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A card refunded from the card manager (paid out in cash), its history opened from the balance, with a sale paid by card. */
@RunWith(RobolectricTestRunner.class)
public class StoredCardManagerJobTest {

    private Application app;
    private ServiceManager book;
    private Contacts member;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        LocalBook.openShopAsOwner(app);
        bindManifestService(app);
        book = UserManager.getInstance(app).getCurrentUser().getServiceManager();
        member = CardBalancesJobTest.member("张三", "13900000002", "8001", 1, 100);
    }

    @After
    public void tearDown() {
        LocalBook.close();
    }

    private StoredCardManagerActivity manager() throws Exception {
        Intent intent = new Intent(app, StoredCardManagerActivity.class).putExtra("extra.contacts", member).putExtra("extra.amount", 100.0);
        StoredCardManagerActivity screen = Robolectric.buildActivity(StoredCardManagerActivity.class, intent).setup().get();
        LocalBook.settle();
        return screen;
    }

    private <T extends Activity> T next(Class<T> type) {
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    @Test
    public void refundTheCard() throws Exception {
        manager().findViewById(R.id.stored_card_manager_return_card_tv).performClick();
        final CashPayActivity cash = next(CashPayActivity.class);
        LocalBook.waitFor("amount to pay out", () -> ((MoneyTextView) cash.findViewById(R.id.pay_cash_cost_tv)).getAmount() == 100);
        MoneyTextView pay = cash.findViewById(R.id.pay_cash_pay_tv);
        pay.setAmount(100);
        cash.onViewUnpaired(pay, null);   // the keyboard's 确定
        // "确定要退卡吗?": its confirm button has no word, and shows the placeholder image
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LocalBook.waitFor("card emptied", () -> Math.abs(book.getManifestService().queryStoredValueBalance(member.getUuid())) < 1e-6);
    }

    /** After a sale of 30 paid by the card: the history lists it with the recharge; a row opens its detail. */
    @Test
    public void cardHistory() throws Exception {
        ManifestOperateService sale = bindManifestService(app);
        sale.startManifest(Manifest.TYPE_SHIPMENT);
        List<Manifest.ManifestTransaction> lines = sale.getManifestTransactionsFor(LocalBook.product(app, "大米", 30), null);
        lines.get(0).setProductCount(1);
        lines.get(0).setProductPrice(30);
        sale.addTransactions(lines);
        sale.setContacts(member);
        sale.setPayMethod(sale.getStoredValueCardName());
        assertNotNull(sale.saveManifest());

        manager().findViewById(R.id.stored_card_manager_amount_ll).performClick();
        final CardManifestListActivity history = next(CardManifestListActivity.class);
        LocalBook.shows(history, "充值\n" + MoneyUtils.formatMoney(100), "消费\n" + MoneyUtils.formatMoney(-30));
        RecyclerView rows = history.findViewById(R.id.card_manifest_one_list_rv);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        CardManifestDetailActivity detail = next(CardManifestDetailActivity.class);
        LocalBook.shows(detail, "张三/13900000002");
        assertTrue(((MoneyTextView) detail.findViewById(R.id.amount_card_manifest_detail_tv)).getAmount() != 0);
    }
}
