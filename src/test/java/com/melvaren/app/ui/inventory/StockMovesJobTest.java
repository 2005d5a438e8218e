package com.melvaren.app.ui.inventory;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melvaren.app.LocalBook;
import com.melvaren.app.R;
import com.melvaren.app.ui.main.ManifestFragment;
import com.melvaren.app.ui.manifest.AssemblingDetailActivity;
import com.melvaren.app.ui.manifest.DismountingDetailActivity;
import com.melvaren.app.ui.manifest.ManifestActivity;
import com.melvaren.app.ui.manifest.MigrateDetailActivity;
import com.melvaren.app.ui.manifest.SaleManifestActivity;
import com.melvaren.app.ui.product.ChooseInventoryProductActivity;
import com.melvaren.app.ui.product.ChooseProductActivity;
import com.melvaren.app.widget.SearchView;
import com.melvaren.app.widget.WheelSelectView;
import com.melvaren.app.widget.keyboard.CountingKeyboard;
import com.melvaren.app.widget.keyboard.KeyboardLayout;
import com.melvaren.lib.modcore.model.InventoryDetail;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modcore.model.ProductItem;
import com.melvaren.lib.modcore.model.Warehouse;
import com.melvaren.lib.modservice.parser.CursorParser;
import com.melvaren.lib.modservice.provider.ProviderContract;
import com.melvaren.lib.modservice.service.ManifestOperateService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.melvaren.app.ui.product.SellJobTest.bindManifestService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Stock movements of the warehouse (count, waste, transfer, assembly, dismounting) and, after them,
 * their manifests in the warehouse list: no screen of the code starts the product choosers with these types,
 * so each starts from the chooser with the type extra it reads, then goes on as the user does; the stock is read
 * through the provider before and after.
 */
@RunWith(RobolectricTestRunner.class)
public class StockMovesJobTest {

    private Application app;
    private ManifestOperateService service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        LocalBook.openShopAsOwner(app);
        service = bindManifestService(app);
    }

    @After
    public void tearDown() {
        LocalBook.close();
    }

    private double stock(Product product, long warehouseId) {
        Cursor c = app.getContentResolver().query(ProviderContract.Inventory.getContentUri(app.getPackageName()), null,
                "uuid = ? , unitUUID = ? , warehouseId = ? , checkUnitValid = ?",
                new String[]{product.uuid, "", String.valueOf(warehouseId), "false"}, null);
        List<InventoryDetail> list = CursorParser.getInventoryDetails(c);
        c.close();
        return list.isEmpty() ? 0 : list.get(0).currentTotalCount;
    }

    private <T extends Activity> T next(Class<T> type) {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("nothing started", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private static ListView firstListView(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = firstListView(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }

    /**
     * The product chooser opened with a manifest type, and the lines its keyboard would add. In this build
     * (load_cuisine) the chooser loads dishes without their stock, and it refuses a transfer or assembly line
     * for want of stock, so the lines go in as its presenter adds them once accepted.
     */
    private ChooseProductActivity choose(int type, Product[] products, double[] counts) throws Exception {
        ChooseProductActivity choose = Robolectric.buildActivity(ChooseProductActivity.class,
                new Intent(app, ChooseProductActivity.class).putExtra("extra_key_manifest_type", type)).setup().get();
        LocalBook.waitFor("the manifest type", () -> service.getManifestType() == type);
        for (int i = 0; i < products.length; i++) {
            List<Manifest.ManifestTransaction> lines = service.createTransactions(products[i], null);
            lines.get(0).setProductCount(counts[i]);
            service.addTransactions(lines);
        }
        LocalBook.settle();
        return choose;
    }

    /** The manifest list's warehouse filter lists the manifest; its row opens the detail screen. */
    private <T extends Activity> T fromWarehouseList(Class<T> type) throws Exception {
        ManifestActivity host = Robolectric.buildActivity(ManifestActivity.class).setup().get();
        ((ManifestFragment) host.getSupportFragmentManager().findFragmentById(R.id.manifest_content_fl)).onTypeSelected(32, "仓库单据");
        final RecyclerView list = host.findViewById(R.id.count_list_rv);
        LocalBook.waitFor("the warehouse manifests", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        list.getChildAt(0).performClick();
        return next(type);
    }

    @Test
    public void transferMovesStockToAnotherWarehouse() throws Exception {
        Product soap = LocalBook.product(app, "肥皂", 5);
        LocalBook.manifest(Manifest.TYPE_PURCHASES, soap, 10, 2);
        Warehouse second = WarehouseJobTest.create(app, "二号仓");
        assertEquals(10, stock(soap, 0), 0.001);
        assertEquals(0, stock(soap, second.warehouseID), 0.001);

        ChooseProductActivity choose = choose(6, new Product[]{soap}, new double[]{2});
        choose.findViewById(R.id.choose_product_checkout_btn).performClick();
        final SaleManifestActivity screen = next(SaleManifestActivity.class);
        LocalBook.waitFor("the warehouses", () -> LocalBook.text(screen, R.id.source_warehouse_name_tv).equals("默认仓库"));
        // the same warehouse on both ends is refused
        screen.findViewById(R.id.sale_manifest_checkout_btn).performClick();
        assertEquals("请选择不同仓库", ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.target_warehouse_set_ll).performClick();
        WheelSelectView wheel = screen.findViewById(R.id.target_warehouse_select_wsv);
        for (int i = 0; i < 3 && !"二号仓".equals(LocalBook.text(screen, R.id.target_warehouse_name_tv)); i++) {
            wheel.setCurrentItem(i);
            wheel.complete();
        }
        assertEquals("二号仓", LocalBook.text(screen, R.id.target_warehouse_name_tv));
        screen.findViewById(R.id.sale_manifest_checkout_btn).performClick();
        LocalBook.waitFor("the transfer saved", () -> screen.isFinishing());
        assertEquals(8, stock(soap, 0), 0.001);
        assertEquals(2, stock(soap, second.warehouseID), 0.001);

        final MigrateDetailActivity detail = fromWarehouseList(MigrateDetailActivity.class);
        LocalBook.shows(detail, "肥皂", "移库单详情", "二号仓", "共移出1种商品");

        // a warehouse holding stock can't be deleted
        Intent refused = WarehouseJobTest.control("action.deleteWarehouse", null, second.warehouseID);
        assertFalse(refused.getBooleanExtra("extra.result", true));
        assertEquals("无法删除有库存的仓库", refused.getStringExtra("extra.resultDesc"));
    }
    /**
     * The inventory chooser for a count (waste type -1) or a waste (0); the product's row opens the
     * counting keyboard, then the count screen saves what was keyed in.
     */
    private void count(Product product, int wasteType, String key, String title) throws Exception {
        ChooseInventoryProductActivity choose = Robolectric.buildActivity(ChooseInventoryProductActivity.class,
                new Intent(app, ChooseInventoryProductActivity.class).putExtra("extra_key_manifest_type", 8)
                        .putExtra("extra_key_waste_type", wasteType)).setup().get();
        LocalBook.waitFor("the product list", () -> choose.getSupportFragmentManager().findFragmentById(R.id.fragment_choose_list) != null
                && choose.getSupportFragmentManager().findFragmentById(R.id.fragment_choose_list).getView() != null);
        // nothing chosen yet
        choose.findViewById(R.id.choose_product_checkout_btn).performClick();
        assertEquals(app.getString(R.string.toast_choose_product_list_add_null), ShadowToast.getTextOfLatestToast());

        final ListView list = firstListView(choose.getSupportFragmentManager().findFragmentById(R.id.fragment_choose_list).getView());
        LocalBook.waitFor("a row", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        list.getAdapter().getView(0, null, list).findViewById(R.id.product_item_top_rl).performClick();
        final CountingKeyboard keyboard = choose.findViewById(R.id.keyboard_manifest_inventory_view);
        LocalBook.waitFor("the counting keyboard", () -> keyboard.isShown());
        keyboard.pressKey(KeyboardLayout.KEY_CLEAR);
        keyboard.pressKey(key);
        keyboard.pressKey(KeyboardLayout.KEY_OK);
        LocalBook.waitFor("the line chosen", () -> service.getCountingTransactions().size() == 1);
        LocalBook.settle();
        choose.findViewById(R.id.choose_product_checkout_btn).performClick();

        final SaleManifestActivity screen = next(SaleManifestActivity.class);
        assertEquals(title, LocalBook.text(screen, R.id.common_title_content_tv));
        LocalBook.waitFor("the counted line", () -> LocalBook.screen(screen).contains("合计: 1个单品"));
        screen.findViewById(R.id.sale_manifest_checkout_btn).performClick();
        LocalBook.waitFor("the count saved", () -> screen.isFinishing());
    }

    @Test
    public void searchInAnEmptyStocktakeKeepsTheEmptyList() throws Exception {
        // a book with no products: the chooser shows its empty state and no list
        ChooseInventoryProductActivity choose = Robolectric.buildActivity(ChooseInventoryProductActivity.class,
                new Intent(app, ChooseInventoryProductActivity.class).putExtra("extra_key_manifest_type", 8)
                        .putExtra("extra_key_waste_type", -1)).setup().get();
        final View empty = choose.findViewById(R.id.choose_product_empty_rl);
        LocalBook.waitFor("the empty state", () -> empty.isShown());

        choose.findViewById(R.id.inventory_search_iv).performClick();
        ((SearchView) choose.findViewById(R.id.inventory_search_container)).setText("米");
        LocalBook.settle();
        assertFalse(choose.isFinishing());
        assertTrue(empty.isShown());
        assertTrue(LocalBook.screen(choose).contains("添加商品"));
    }

    @Test
    public void wasteLowersTheStock() throws Exception {
        Product flour = LocalBook.product(app, "面粉", 5);
        LocalBook.manifest(Manifest.TYPE_PURCHASES, flour, 10, 2);
        assertEquals(10, stock(flour, 0), 0.001);
        // 3 are keyed in as lost
        count(flour, 0, "3", "新建原料损耗");
        assertEquals(7, stock(flour, 0), 0.001);
    }

    @Test
    public void countThroughTheScreensSetsTheStock() throws Exception {
        Product rice = LocalBook.product(app, "大米", 5);
        LocalBook.manifest(Manifest.TYPE_PURCHASES, rice, 10, 2);
        // 8 are counted on the shelf
        count(rice, -1, "8", "新建盘点单");
        assertEquals(8, stock(rice, 0), 0.001);
    }

    @Test
    public void assemblingMakesAKitOfItsParts() throws Exception {
        Product kit = LocalBook.product(app, "礼盒", 50);
        Product part = LocalBook.product(app, "茶叶", 10);
        LocalBook.manifest(Manifest.TYPE_PURCHASES, kit, 1, 30);
        LocalBook.manifest(Manifest.TYPE_PURCHASES, part, 10, 5);

        // an assembly line is made per unit item of the product, as the chooser loads it
        for (Product p : new Product[]{kit, part}) {
            ProductItem item = new ProductItem();
            item.unitName = p.unit;
            item.unitUUID = p.unitUUID;
            item.ratio = 1;
            p.productItems = new ProductItem[]{item};
        }
        // the kit first (what is made), then the part it uses
        ChooseProductActivity choose = choose(9, new Product[]{kit, part}, new double[]{2, 4});
        choose.findViewById(R.id.choose_product_checkout_btn).performClick();

        final SaleManifestActivity screen = next(SaleManifestActivity.class);
        try {
            LocalBook.waitFor("the lines", () -> LocalBook.screen(screen).contains("合计: 2个单品"));
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + "\n" + LocalBook.screen(screen));
        }
        screen.findViewById(R.id.sale_manifest_checkout_btn).performClick();
        LocalBook.waitFor("the assembly saved", () -> screen.isFinishing());
        assertEquals(3, stock(kit, 0), 0.001);
        assertEquals(6, stock(part, 0), 0.001);

        final AssemblingDetailActivity detail = fromWarehouseList(AssemblingDetailActivity.class);
        LocalBook.shows(detail, "茶叶", "礼盒");
    }
    @Test
    public void dismountingBreaksAWholeIntoParts() throws Exception {
        Product box = LocalBook.product(app, "整箱可乐", 60);
        Product can = LocalBook.product(app, "罐装可乐", 5);
        LocalBook.manifest(Manifest.TYPE_PURCHASES, box, 3, 40);
        LocalBook.manifest(Manifest.TYPE_PURCHASES, can, 2, 3);

        // the whole first (what is taken apart), then what it gives
        ChooseProductActivity choose = choose(7, new Product[]{box, can}, new double[]{1, 12});
        choose.findViewById(R.id.choose_product_checkout_btn).performClick();
        final SaleManifestActivity screen = next(SaleManifestActivity.class);
        LocalBook.waitFor("the lines", () -> LocalBook.screen(screen).contains("合计: 2个单品"));
        screen.findViewById(R.id.sale_manifest_checkout_btn).performClick();
        LocalBook.waitFor("the dismounting saved", () -> screen.isFinishing());
        assertEquals(2, stock(box, 0), 0.001);
        assertEquals(14, stock(can, 0), 0.001);

        final DismountingDetailActivity detail = fromWarehouseList(DismountingDetailActivity.class);
        LocalBook.shows(detail, "罐装可乐", "拆装单详情", "整箱可乐");
    }
}
