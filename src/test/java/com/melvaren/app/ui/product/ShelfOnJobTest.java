package com.melvaren.app.ui.product;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.melvaren.app.AppDriver;
import com.melvaren.app.LocalBook;
import com.melvaren.app.R;
import com.melvaren.app.SignedInShop;
import com.melvaren.lib.modcore.model.Cuisine;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modservice.service.SmallShopService;
import com.melvaren.useragent.SyncUserAgent;
import com.melvaren.useragent.bean.OpenSmallShopParamBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;

/**
 * With the small shop open, the shelf page of a dish (可乐) lists its SKU; ticking it and 上架 puts it on the shop
 * (server stand-in) on shelf, and the page closes with 操作成功.
 */
@RunWith(RobolectricTestRunner.class)
public class ShelfOnJobTest {

    @After
    public void close() {
        LocalBook.close();
    }

    @Test
    public void putADishOnTheSmallShop() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SyncUserAgent shop = SignedInShop.open(app);
        SignedInShop.handle(SmallShopService.class, new Intent(app, SmallShopService.class).setAction("action.openSmallShop")
                .putExtra("extra.openShopParam", new OpenSmallShopParamBean("老王小馆", "09:00", "21:00", "33", "浙江省",
                        "3301", "杭州市", "330106", "西湖区", "", "", "文三路1号", "王五", "13800000001")));
        Cuisine cola = SellJobTest.seedCola(shop.getServiceManager());

        ProductShelfOnActivity page = Robolectric.buildActivity(ProductShelfOnActivity.class, new Intent(app, ProductShelfOnActivity.class)
                .putExtra("extra.productId", cola.uuid).putExtra("extra.isCatering", true)).setup().get();
        RecyclerView list = page.findViewById(R.id.small_shop_shelf_product_rv);
        AppDriver.waitFor("the dish's SKU", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        int width = list.getWidth(); // the phone's width, as the screen laid the list out
        list.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), 0);
        list.layout(0, 0, width, 2000);
        LocalBook.shows(page, "上架价格", "￥5.00");
        CheckBox tick = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.shelf_product_choose_cb);
        tick.setPressed(true);
        tick.performClick();
        page.findViewById(R.id.small_shop_shelf_tv).performClick();
        AppDriver.waitFor("shelved", page::isFinishing);
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());

        Map<?, ?> skus = (Map<?, ?>) SignedInShop.server.getStore().books.get(shop.getCurrentBookId()).shop.get("skus");
        assertEquals(1, skus.size());
        assertEquals("1", String.valueOf(((Map<?, ?>) skus.values().iterator().next()).get("onShelf")));
    }

    /** On the product list, 小卖铺上架 on a product's row opens the shelf page for that product. */
    @Test
    public void shelfOnFromTheProductList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SignedInShop.open(app);
        Product cola = LocalBook.product(app, "可乐", 3);
        ProductListActivity list = Robolectric.buildActivity(ProductListActivity.class,
                new Intent(app, ProductListActivity.class).putExtra("extra.productType", 1)).setup().get();
        ListView lv = list.findViewById(R.id.product_list_lv);
        AppDriver.waitFor("可乐 listed", () -> ProductJobTest.shows(lv, "可乐"));
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            if (ProductJobTest.hasText(row, "可乐")) row.findViewById(R.id.shelf_on_tv).performClick();
        }
        assertEquals(cola.uuid, AppDriver.next(ProductShelfOnActivity.class).getIntent().getStringExtra("extra.productId"));
    }
}
