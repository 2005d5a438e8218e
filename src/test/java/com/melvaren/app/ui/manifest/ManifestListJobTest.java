package com.melvaren.app.ui.manifest;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.melvaren.app.LocalBook;
import com.melvaren.app.SignedInShop;
import com.melvaren.app.R;
import com.melvaren.app.ui.main.ManifestFragment;
import com.melvaren.app.widget.ReturnManifestBillKeyboard;
import com.melvaren.app.widget.ReturnManifestKeyboard;
import com.melvaren.app.widget.keyboard.KeyboardLayout;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modservice.service.ManifestOperateService;
import com.melvaren.useragent.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static com.melvaren.app.ui.product.SellJobTest.bindManifestService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The manifest tab (ManifestFragment, as MainActivity shows it): lists, filters by type and searches the manifests;
 * deletes one from its "more" menu (a returned one is refused); a whole return from the same menu, after
 * which the sale's detail still shows its line and the return's; a partial return of one line; a copy of a sale
 * opens a new cart holding its lines, and re-editing a cash purchase opens it in the cart.
 */
@RunWith(RobolectricTestRunner.class)
public class ManifestListJobTest {

    private Application app;
    private AppCompatActivity host;
    private ManifestFragment tab;
    /** The service the screens bind, which also gets the requests they start (returns). */
    private ManifestOperateService mos;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        LocalBook.openShopAsOwner(app);
        mos = bindManifestService(app);
    }

    /** Runs what the screens started (ManifestOperateService requests, IntentServices), then the main looper, until the condition holds. */
    public static void until(String what, ManifestOperateService mos, Callable<Boolean> done) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocalBook.waitFor(what, () -> {
            Intent started;
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                Class<?> type = Class.forName(started.getComponent().getClassName());
                if (type == ManifestOperateService.class) {
                    mos.onStartCommand(started, 0, 1);
                } else if (IntentService.class.isAssignableFrom(type)) {
                    SignedInShop.handle(type.asSubclass(IntentService.class), started);
                }
            }
            return done.call();
        });
    }

    @After
    public void tearDown() {
        LocalBook.close();
    }

    /** The tab shown as MainActivity shows it: lazyLoad, then onInvisible (which lists all sales and purchases). */
    private void openTab() throws Exception {
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        tab = ManifestFragment.newInstance(false);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab, "manifests").commitNow();
        tab.lazyLoad();
        LocalBook.settle();
        tab.onInvisible();
    }

    private ListView list() {
        return (ListView) tab.getView().findViewById(R.id.manifest_all_container_lv);
    }

    /** The manifests the list shows, by id. */
    private List<String> shown() {
        List<String> ids = new ArrayList<>();
        ListAdapter adapter = list().getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Manifest) {
                ids.add(((Manifest) adapter.getItem(i)).getId());
            }
        }
        return ids;
    }

    private void waitShown(final String what, final String... ids) throws Exception {
        try {
            LocalBook.waitFor(what, () -> {
                List<String> now = shown();
                if (now.size() != ids.length) return false;
                for (String id : ids) if (!now.contains(id)) return false;
                return true;
            });
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + ": " + shown());
        }
    }

    /** Taps the "more" button of the manifest's row and gives the menu it opens. */
    private Dialog more(String id) {
        ListAdapter adapter = list().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Manifest && id.equals(((Manifest) adapter.getItem(i)).getId())) {
                View row = adapter.getView(i, null, list());
                row.findViewById(R.id.manifest_more_iv).performClick();
                return ShadowDialog.getLatestDialog();
            }
        }
        throw new AssertionError("no row " + id + " in " + shown());
    }

    /** The popup window on the screen that holds this view. */
    public static View popupWith(Activity host, int id) {
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(host.getWindowManager())).getViews()) {
            if (v.findViewById(id) != null) return v;
        }
        throw new AssertionError("no popup with " + host.getResources().getResourceEntryName(id));
    }

    private Manifest stored(String id) {
        return UserManager.getInstance(app).getCurrentUser().getServiceManager().getManifestService().findManifest(id);
    }

    @Test
    public void listFilterByTypeAndSearch() throws Exception {
        Product cola = LocalBook.product(app, "可乐", 3);
        Manifest purchase = LocalBook.manifest(Manifest.TYPE_PURCHASES, cola, 10, 2);
        Manifest sale = LocalBook.manifest(Manifest.TYPE_SHIPMENT, cola, 4, 3);
        openTab();
        waitShown("all manifests", purchase.getId(), sale.getId());

        // the type popup: 出货单 only
        tab.getView().findViewById(R.id.screen_manifest_type_tv).performClick();
        popupWith(host, R.id.shipment_all_cb).findViewById(R.id.shipment_all_cb).performClick();
        waitShown("sales only", sale.getId());

        // search by the purchase's number (all types again)
        tab.getView().findViewById(R.id.screen_manifest_type_tv).performClick();
        popupWith(host, R.id.purchase_shipment_all_cb).findViewById(R.id.purchase_shipment_all_cb).performClick();
        waitShown("all again", purchase.getId(), sale.getId());
        EditText search = (EditText) tab.getView().findViewById(R.id.search_manifest_tv);
        search.setText(purchase.getId());
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitShown("the searched one", purchase.getId());
        search.setText("不存在的单号");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitShown("nothing found");
        tab.getView().findViewById(R.id.cancel_search_iv).performClick();
        waitShown("all after the search is cleared", purchase.getId(), sale.getId());
    }

    @Test
    public void moreFiltersByAmount() throws Exception {
        Product cola = LocalBook.product(app, "可乐", 3);
        Manifest purchase = LocalBook.manifest(Manifest.TYPE_PURCHASES, cola, 10, 2);
        Manifest sale = LocalBook.manifest(Manifest.TYPE_SHIPMENT, cola, 4, 3);
        openTab();
        waitShown("all manifests", purchase.getId(), sale.getId());
        // more filters: an amount of at least 15 leaves the purchase (20)
        tab.getView().findViewById(R.id.screen_manifest_tv).performClick();
        View filters = popupWith(host, R.id.amount_begin_et);
        ((EditText) filters.findViewById(R.id.amount_begin_et)).setText("15");
        filters.findViewById(R.id.confirm_tv).performClick();
        waitShown("amount at least 15", purchase.getId());
        LocalBook.shows(host, "金额", "20.00");
    }

    @Test
    public void deleteAManifestButNotAReturnedOne() throws Exception {
        Product cola = LocalBook.product(app, "可乐", 3);
        Manifest purchase = LocalBook.manifest(Manifest.TYPE_PURCHASES, cola, 10, 2);
        Manifest first = LocalBook.manifest(Manifest.TYPE_SHIPMENT, cola, 1, 3);
        Manifest second = LocalBook.manifest(Manifest.TYPE_SHIPMENT, cola, 2, 3);
        openTab();
        waitShown("both sales", first.getId(), second.getId(), purchase.getId());

        more(first.getId()).findViewById(R.id.manifest_function_delete_tv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_not_delete_confirm_tv).performClick();
        waitShown("the first deleted", second.getId(), purchase.getId());
        assertNull(stored(first.getId()));

        // a returned sale stays
        more(second.getId()).findViewById(R.id.manifest_function_all_return_tv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_not_delete_confirm_tv).performClick();
        until("returned", mos, () -> stored(second.getId()).isReturned());
        LocalBook.waitFor("list shows it returned", () -> {
            ListAdapter a = list().getAdapter();
            for (int i = 0; i < a.getCount(); i++) {
                if (a.getItem(i) instanceof Manifest && ((Manifest) a.getItem(i)).isReturned()) return true;
            }
            return false;
        });
        more(second.getId()).findViewById(R.id.manifest_function_delete_tv).performClick();
        assertEquals("退货单不能删除", ShadowToast.getTextOfLatestToast());
        assertNotNull(stored(second.getId()));
    }

    @Test
    @Config(qualifiers = "h2000dp") // a tall screen: every row of the detail is laid out
    public void wholeReturnThenDetailShowsTheLines() throws Exception {
        Product cola = LocalBook.product(app, "可乐", 3);
        Manifest purchase = LocalBook.manifest(Manifest.TYPE_PURCHASES, cola, 10, 2);
        Manifest sale = LocalBook.manifest(Manifest.TYPE_SHIPMENT, cola, 4, 3);
        openTab();
        waitShown("the sale", purchase.getId(), sale.getId());
        more(sale.getId()).findViewById(R.id.manifest_function_all_return_tv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_not_delete_confirm_tv).performClick();
        until("returned", mos, () -> stored(sale.getId()).isReturned());

        // the row opens the detail, as the list does on a tap
        LocalBook.waitFor("list shows it returned", () -> {
            ListAdapter a = list().getAdapter();
            for (int i = 0; i < a.getCount(); i++) {
                if (a.getItem(i) instanceof Manifest && ((Manifest) a.getItem(i)).isReturned()) return true;
            }
            return false;
        });
        ListAdapter a = list().getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            if (a.getItem(i) instanceof Manifest && sale.getId().equals(((Manifest) a.getItem(i)).getId())) list().performItemClick(null, i, i);
        }
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(ManifestDetailActivity.class.getName(), detail.getComponent().getClassName());
        final ManifestDetailActivity screen = Robolectric.buildActivity(ManifestDetailActivity.class, detail).setup().get();
        try {
            LocalBook.waitFor("lines", () -> count(LocalBook.screen(screen), "可乐") >= 2);
        } catch (AssertionError e) {
            RecyclerView rv = (RecyclerView) screen.findViewById(R.id.new_manifest_detail_rv);
            StringBuilder rows = new StringBuilder("items " + rv.getAdapter().getItemCount() + " children " + rv.getChildCount() + "\n");
            for (int i = 0; i < rv.getAdapter().getItemCount(); i++) rows.append(rv.getAdapter().getItemViewType(i)).append(' ');
            Manifest m = stored(sale.getId());
            rows.append("\nstored lines ").append(m.manifestTransactions.length).append(" returns ").append(m.returnManifests.length)
                    .append(m.returnManifests.length > 0 ? " return lines " + m.returnManifests[0].manifestTransactions.length : "");
            throw new AssertionError(e.getMessage() + "\n" + rows + "\n" + LocalBook.screen(screen));
        }
        LocalBook.shows(screen, sale.getId(), "实退金额", "￥12.00");
    }

    @Test
    public void partialReturnOfOneLine() throws Exception {
        Product cola = LocalBook.product(app, "可乐", 3);
        Manifest purchase = LocalBook.manifest(Manifest.TYPE_PURCHASES, cola, 10, 2);
        Manifest sale = LocalBook.manifest(Manifest.TYPE_SHIPMENT, cola, 4, 3);
        openTab();
        waitShown("the sale", purchase.getId(), sale.getId());
        more(sale.getId()).findViewById(R.id.manifest_function_part_return_tv).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ReturnManifestActivity.class.getName(), started.getComponent().getClassName());
        final ReturnManifestActivity screen = Robolectric.buildActivity(ReturnManifestActivity.class, started).setup().get();
        final RecyclerView lines = (RecyclerView) screen.findViewById(R.id.return_manifest_product_rv);
        LocalBook.waitFor("the line", () -> lines.findViewHolderForAdapterPosition(0) != null);

        // nothing chosen yet; then more than was sold is refused
        screen.findViewById(R.id.return_manifest_checkout_btn).performClick();
        assertEquals("请选择退货商品", ShadowToast.getTextOfLatestToast());
        lines.findViewHolderForAdapterPosition(0).itemView.performClick();
        ReturnManifestKeyboard count = (ReturnManifestKeyboard) screen.findViewById(R.id.return_manifest_keyboard);
        count.pressKey("9");
        count.pressKey(KeyboardLayout.KEY_OK);
        assertEquals("退货数量不能大于可退数量", ShadowToast.getTextOfLatestToast());
        count.pressKey(KeyboardLayout.KEY_CLEAR);
        count.pressKey("1");
        count.pressKey(KeyboardLayout.KEY_OK);
        LocalBook.shows(screen, "退货金额", "￥3.00");

        // refund 3 (one at 3), confirm
        screen.findViewById(R.id.return_manifest_checkout_btn).performClick();
        ((ReturnManifestBillKeyboard) screen.findViewById(R.id.return_manifest_bill_keyboard)).pressKey(KeyboardLayout.KEY_OK);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_not_delete_confirm_tv).performClick();
        until("returned one", mos, () -> screen.isFinishing());
        assertEquals("退单成功", ShadowToast.getTextOfLatestToast());
        Manifest after = stored(sale.getId());
        assertEquals(1, after.returnManifests.length);
        assertEquals(1, after.returnManifests[0].manifestTransactions[0].productCount, 1e-9);
        assertEquals(3, after.returnManifests[0].getAmount(), 1e-9);
    }

    @Test
    public void copyASaleAndReEditAPurchase() throws Exception {
        Product cola = LocalBook.product(app, "可乐", 3);
        Manifest purchase = LocalBook.manifest(Manifest.TYPE_PURCHASES, cola, 10, 2);
        Manifest sale = LocalBook.manifest(Manifest.TYPE_SHIPMENT, cola, 4, 3);
        openTab();
        waitShown("the sale", purchase.getId(), sale.getId());
        more(sale.getId()).findViewById(R.id.manifest_function_copy_tv).performClick();
        LocalBook.waitFor("the cart opened", () -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && SaleManifestActivity.class.getName().equals(next.getComponent().getClassName());
        });
        assertTrue(shadowOf(app).getNextStartedActivity().getBooleanExtra("extra_is_from_edit_manifest", false));
        // the new cart holds the sale's line, not yet saved
        assertEquals(Manifest.TYPE_SHIPMENT, mos.getManifestType());
        assertEquals(1, mos.getTransactions().size());
        assertEquals(4, mos.getTransactions().get(0).getProductCount(), 1e-9);
        assertEquals(12, mos.getTotalAmount(), 1e-9);
        assertEquals(2, UserManager.getInstance(app).getCurrentUser().getServiceManager().getManifestService()
                .queryAllManifests(0, 10, new com.melvaren.lib.modcore.model.ManifestCondition()).length);

        // re-edit the cash purchase: after the receivable/payable check the cart holds it
        more(purchase.getId()).findViewById(R.id.manifest_function_edit_tv).performClick();
        LocalBook.waitFor("the cart opened again", () -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && SaleManifestActivity.class.getName().equals(next.getComponent().getClassName());
        });
        assertEquals(Manifest.TYPE_PURCHASES, mos.getManifestType());
        assertEquals(10, mos.getTransactions().get(0).getProductCount(), 1e-9);
    }

    /**
     * A production manifest (type 23; nothing in this app makes one, it comes with a synced book) opened as the
     * warehouse list opens it shows its number, operator and lines; without a manifest the page refuses and closes.
     */
    @Test
    public void productionManifestDetail() throws Exception {
        Manifest made = new Manifest();
        made.setId("SC202612170001");
        made.setType(Manifest.TYPE_MANUFACTURING);
        made.setOperator("张三");
        Manifest.ManifestTransaction used = new Manifest.ManifestTransaction(), out = new Manifest.ManifestTransaction();
        used.productName = "面粉";
        used.productCount = -2;
        used.productUnit = "斤";
        out.productName = "馒头";
        out.productCount = 20;
        out.productUnit = "个";
        made.manifestTransactions = new Manifest.ManifestTransaction[]{used, out};
        final ManufacturingDetailActivity screen = Robolectric.buildActivity(ManufacturingDetailActivity.class,
                new Intent(app, ManufacturingDetailActivity.class).putExtra("manifest", made)).setup().get();
        LocalBook.shows(screen, "SC202612170001", "张三", "面粉", "馒头");

        ManufacturingDetailActivity empty = Robolectric.buildActivity(ManufacturingDetailActivity.class,
                new Intent(app, ManufacturingDetailActivity.class)).setup().get();
        assertTrue(empty.isFinishing());
        assertEquals("货单数据错误", ShadowToast.getTextOfLatestToast());
    }

    private static int count(String text, String word) {
        int n = 0;
        for (int i = text.indexOf(word); i >= 0; i = text.indexOf(word, i + 1)) n++;
        return n;
    }
}
