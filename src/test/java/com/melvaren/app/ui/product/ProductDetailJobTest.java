package com.melvaren.app.ui.product;

import static com.melvaren.app.ui.product.SellJobTest.seedCola;
import static com.melvaren.app.ui.product.SellJobTest.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.melvaren.app.LocalBook;
import com.melvaren.app.R;
import com.melvaren.app.SignedInShop;
import com.melvaren.lib.modcore.ServiceManager;
import com.melvaren.lib.modcore.model.Cuisine;
import com.melvaren.lib.modcore.model.InventoryDetail;
import com.melvaren.lib.modcore.model.Warehouse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** A stocked product's detail: name, count on hand, one stock page per warehouse. */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailJobTest {

    @After
    public void close() {
        LocalBook.close();
    }

    @Test
    public void productDetailWithStockPerWarehouse() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServiceManager sm = SignedInShop.open(app).getServiceManager();
        Cuisine cola = seedCola(sm);
        InventoryDetail detail = sm.getFinanceCalculateService().getSingleProductInventoryInfo(cola.uuid, "", -1);
        ArrayList<Warehouse> warehouses = new ArrayList<>(Arrays.asList(sm.getWarehouseService().getAllWarehouses()));
        // as the inventory list opens it
        ProductDetailActivity screen = Robolectric.buildActivity(ProductDetailActivity.class,
                new Intent(app, ProductDetailActivity.class).putExtra("extra.itemDetail", (android.os.Parcelable) detail)
                        .putExtra("extra.wareHouse", -1L).putParcelableArrayListExtra("extra.wareHouseList", warehouses)).setup().get();
        assertEquals("可乐", ((TextView) screen.findViewById(R.id.name_product_detail_tv)).getText().toString());
        assertEquals("10", ((TextView) screen.findViewById(R.id.count_product_detail_tv)).getText().toString());
        LocalBook.shows(screen, "库存数量", "10");
        final ViewPager pages = screen.findViewById(R.id.info_product_detail_vp);
        waitFor("a page per warehouse", () -> pages.getAdapter() != null && pages.getAdapter().getCount() == warehouses.size());
    }
}
