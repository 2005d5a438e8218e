package com.melvaren.lib.modcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.melvaren.lib.modcore.model.AccountBalance;
import com.melvaren.lib.modcore.model.Category;
import com.melvaren.lib.modcore.model.Cuisine;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.ManifestInfo;
import com.melvaren.lib.modcore.model.ProductItem;
import com.melvaren.lib.modcore.model.SKUInventory;
import com.melvaren.lib.modcore.model.SKUType;
import com.melvaren.lib.modcore.model.SKUValue;
import com.melvaren.lib.modcore.model.Unit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import java.io.File;

/** A new book on a temp path, opened as the app opens it, with a product of two SKUs (500ml, 1L) at hand. */
abstract class BookFixture {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    ServiceManager sm;
    ManifestService ms;
    FinanceCalculateService fs;
    Cuisine cola;

    @Before
    public void openBook() throws Exception {
        ServiceManager.setCurrentUserId("1");
        sm = open("book.bdb");
        ms = sm.getManifestService();
        fs = sm.getFinanceCalculateService();
    }

    @After
    public void closeBook() {
        sm.close();
    }

    ServiceManager open(String name) throws Exception {
        ServiceManager m = ServiceManager.open(new File(tmp.newFolder(), name).getPath(), 100);
        assertNotNull(m);
        return m;
    }

    /** 可乐 in category 饮料, unit 瓶, items 500ml (8) and 1L (12); the service fills uuids and item ids. */
    Cuisine addCola() {
        Category c = new Category();
        c.name = "饮料";
        assertEquals(0, sm.getCategoryService().addCategory(c));
        Unit u = new Unit();
        u.name = "瓶";
        assertEquals(0, sm.getUnitService().insertUnits(new Unit[]{u}));
        SKUService sku = sm.getSkuService();
        SKUType type = new SKUType();
        type.skuTypeName = "容量";
        assertEquals(0, sku.insertSkuType(type));
        cola = new Cuisine();
        cola.name = "可乐";
        cola.categoryUUID = c.uuid;
        cola.unitUUID = u.uuid;
        cola.unit = "瓶";
        cola.skuUUID = ServiceManager.generateUUID();
        cola.productItems = new ProductItem[]{item(sku, type, u, "500ml", 8), item(sku, type, u, "1L", 12)};
        assertEquals(0, sm.getProductService().addCuisine2(cola));
        return cola;
    }

    private static ProductItem item(SKUService sku, SKUType type, Unit u, String value, double price) {
        SKUValue v = new SKUValue();
        v.setSkuTypeUUID(type.skuTypeUUID);
        v.setSkuValue(value);
        assertEquals(0, sku.insertSkuValue(v));
        ProductItem i = new ProductItem();
        i.unitUUID = u.uuid;
        i.goodsSkuUUID = ServiceManager.generateUUID();
        i.skuUUIDs = new String[]{v.getSkuValueUUID()};
        i.itemPrice = price;
        return i;
    }

    ProductItem item(int i) {
        return cola.productItems[i];
    }

    static Manifest.ManifestTransaction line(Cuisine p, ProductItem it, double count, double price) {
        Manifest.ManifestTransaction t = new Manifest.ManifestTransaction();
        t.productUUID = p.uuid;
        t.productUnitUUID = it.unitUUID;
        t.productSKUUUID = it.goodsSkuUUID;
        t.skuUUIDs = it.skuUUIDs;
        t.productCount = count;
        t.productPrice = price;
        t.productRealPrice = price;
        t.productDiscount = 1;
        return t;
    }

    /** a purchase (type 0) or sale (type 1) of one line, paid from/to the given account; returns its id */
    String deal(int type, ProductItem it, double count, double price, String account) {
        ManifestInfo info = new ManifestInfo();
        info.type = type;
        info.dateInSecond = System.currentTimeMillis() / 1000;
        String partner = type == Manifest.TYPE_PURCHASES ? ms.getDefaultSupplierId() : ms.getDefaultCustomId();
        assertEquals(0, ms.addManifest(info, new Manifest.ManifestTransaction[]{line(cola, it, count, price)}, 1, 0, partner, account, null));
        return info.id;
    }

    double stock(ProductItem it) {
        for (SKUInventory s : fs.getSingleProductInventoryInfo(cola.uuid, "", -1).skuInventories) {
            if (s.productSKUUUID.equals(it.goodsSkuUUID)) return s.currentTotalCount;
        }
        return 0;
    }

    double balance(String accountUUID) {
        for (AccountBalance b : fs.getAccountBalances()) {
            if (b.accountUUID.equals(accountUUID)) return b.balance;
        }
        throw new AssertionError("no balance for " + accountUUID);
    }
}
