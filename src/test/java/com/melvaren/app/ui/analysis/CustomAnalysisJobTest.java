package com.melvaren.app.ui.analysis;

import android.app.Application;
import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.support.v7.widget.RecyclerView;

import com.melvaren.app.LocalBook;
import com.melvaren.app.R;
import com.melvaren.app.ui.analysis.adapter.CustomListAdapter;
import com.melvaren.app.ui.manifest.ManifestListJobTest;
import com.melvaren.app.ui.manifest.ReturnManifestActivity;
import com.melvaren.app.widget.ReturnManifestBillKeyboard;
import com.melvaren.app.widget.ReturnManifestKeyboard;
import com.melvaren.app.widget.keyboard.KeyboardLayout;
import com.melvaren.app.widget.textview.MoneyTextView;
import com.melvaren.lib.modcore.model.Contacts;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modservice.parser.ContentValuesConverter;
import com.melvaren.lib.modservice.parser.CursorParser;
import com.melvaren.lib.modservice.provider.ProviderContract;
import com.melvaren.lib.modservice.service.ManifestOperateService;

import org.junit.After;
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
import static org.robolectric.Shadows.shadowOf;

/**
 * Customer 李四 bought 2 cola (cost 2) at 3 this month; the customer analysis sums it, its row opens his
 * detail, 更多 the extra indicators and 指标说明 their help.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomAnalysisJobTest {

    @After
    public void tearDown() {
        LocalBook.close();
    }

    /** 李四 bought 2 cola (cost 2) at 3 this month; the sale. */
    private static Manifest liBoughtTwo(Application app) throws Exception {
        LocalBook.openShopAsOwner(app);
        Contacts li = new Contacts();
        li.setUuid("");
        li.setName("李四");
        li.setPhone("13900001111");
        li.setAvatar("");
        li.setCompany("");
        li.setCompanyAddress("");
        li.setMemo("");
        li.setRelationships(new String[]{"客户"});
        app.getContentResolver().insert(ProviderContract.ContactUris.getContentUri(app.getPackageName()),
                ContentValuesConverter.contactsToValues(li));
        List<Contacts> book = CursorParser.getContacts(app.getContentResolver().query(
                ProviderContract.ContactUris.getContactsUri(app.getPackageName()), null, null, null, null));
        for (Contacts c : book) if ("李四".equals(c.getName())) li = c;

        Product cola = LocalBook.product(app, "可乐", 3);
        LocalBook.manifest(Manifest.TYPE_PURCHASES, cola, 10, 2);
        ManifestOperateService service = Robolectric.buildService(ManifestOperateService.class).create().get();
        service.startManifest(Manifest.TYPE_SHIPMENT);
        service.setContacts(li);
        List<Manifest.ManifestTransaction> lines = service.getManifestTransactionsFor(cola, null);
        lines.get(0).setProductCount(2);
        lines.get(0).setProductPrice(3);
        service.addTransactions(lines);
        service.setPayMethod(service.getCashAccountName());
        Manifest sale = service.saveManifest();
        assertNotNull(sale);
        return sale;
    }

    @Test
    public void customerSummaryAndDetail() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        liBoughtTwo(app);

        // this month (the page's default range): 1 sale of 6.00, gross profit 2.00, customer 李四
        AnalysisCustomActivity summary = Robolectric.buildActivity(AnalysisCustomActivity.class).setup().get();
        LocalBook.shows(summary, "销售额", "6.00", "1单", "毛利", "2.00", "毛利率", "客户数: 1");
        ListView rows = summary.findViewById(R.id.custom_detail_lv);
        assertEquals("李四", ((CustomListAdapter) ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter()).getCustomItem(0).customName);
        rows.performItemClick(null, 1, 1);
        Intent next = shadowOf(summary).getNextStartedActivity();
        assertEquals(AnalysisCustomDetailActivity.class.getName(), next.getComponent().getClassName());
        AnalysisCustomDetailActivity detail = Robolectric.buildActivity(AnalysisCustomDetailActivity.class, next).setup().get();
        LocalBook.shows(detail, "李四", "销售额", "6.00", "全部货单(1)");

        summary.findViewById(R.id.analysis_header_summary_more_tv).performClick();
        next = shadowOf(summary).getNextStartedActivity();
        assertEquals(AnalysisCustomMoreActivity.class.getName(), next.getComponent().getClassName());
        AnalysisCustomMoreActivity more = Robolectric.buildActivity(AnalysisCustomMoreActivity.class, next).setup().get();
        LocalBook.shows(more, "客单价", "6.00", "1单", "客户数", "1人", "2.00");

        more.findViewById(R.id.menu_tv).performClick();
        next = shadowOf(more).getNextStartedActivity();
        assertEquals(AnalysisCustomIndexDetailActivity.class.getName(), next.getComponent().getClassName());
        AnalysisCustomIndexDetailActivity help = Robolectric.buildActivity(AnalysisCustomIndexDetailActivity.class, next).setup().get();
        LocalBook.shows(help, "销售额");
    }

    /** 李四 returns one cola (部分退货, refund 3): it comes back at its cost 2, so the gross profit is 2 - (3 - 2) = 1.00. */
    @Test
    public void profitAfterAReturn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Manifest sale = liBoughtTwo(app);
        ManifestOperateService mos = bindManifestService(app);
        // the manifest list's 部分退货 (ReturnManifestActivity.start)
        final ReturnManifestActivity screen = Robolectric.buildActivity(ReturnManifestActivity.class,
                new Intent(app, ReturnManifestActivity.class).putExtra("manifest", sale)).setup().get();
        final RecyclerView lines = (RecyclerView) screen.findViewById(R.id.return_manifest_product_rv);
        LocalBook.waitFor("the line", () -> lines.findViewHolderForAdapterPosition(0) != null);
        lines.findViewHolderForAdapterPosition(0).itemView.performClick();
        ReturnManifestKeyboard count = (ReturnManifestKeyboard) screen.findViewById(R.id.return_manifest_keyboard);
        count.pressKey("1");
        count.pressKey(KeyboardLayout.KEY_OK);
        screen.findViewById(R.id.return_manifest_checkout_btn).performClick();
        ((ReturnManifestBillKeyboard) screen.findViewById(R.id.return_manifest_bill_keyboard)).pressKey(KeyboardLayout.KEY_OK);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_not_delete_confirm_tv).performClick();
        ManifestListJobTest.until("returned one", mos, () -> screen.isFinishing());

        AnalysisCustomActivity summary = Robolectric.buildActivity(AnalysisCustomActivity.class).setup().get();
        MoneyTextView profit = summary.findViewById(R.id.analysis_header_summary_total_profit_amount_tv);
        try {
            LocalBook.waitFor("the gross profit", () -> Math.abs(profit.getAmount() - 1) < 1e-6);
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + " " + profit.getAmount() + "\n" + LocalBook.screen(summary));
        }
    }
}
