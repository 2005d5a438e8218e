/*
 * Shows one stock item's header (name, category, unit, formatted quantity and, for non-staff
 * users, stock value), a pager of product images and a tabbed pager with one detail page per
 * warehouse. onCreate reads the InventoryDetail from the start intent and fills the header through
 * initWidget. It then asks the product presenter for the product, whose images onProductLoaded
 * shows, and the inventory presenter for stock rows. With a warehouse id in the intent a single
 * query is made; otherwise the warehouses are queried one at a time, each showInventoryByKeyword
 * call starting the next, and the tab pager is built after the last.
 */
package com.melvaren.app.ui.product;

import com.melvaren.app.R;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.bean.PinYinInventoryDetail;
import com.melvaren.app.bean.SkuBean;
import com.melvaren.app.callback.InventoryView;
import com.melvaren.app.callback.product.ProductView;
import com.melvaren.app.presenter.IInventoryPresenter;
import com.melvaren.app.presenter.IPresenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.presenter.product.IProductPresenter;
import com.melvaren.app.ui.product.adapter.InventoryPagerAdapter;
import com.melvaren.app.ui.product.adapter.ProductImagePagerAdapter;
import com.melvaren.app.util.MoneyUtils;
import com.melvaren.lib.modcore.model.Cuisine;
import com.melvaren.lib.modcore.model.InventoryDetail;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modcore.model.ProductUnit;
import com.melvaren.lib.modcore.model.SKUInventory;
import com.melvaren.lib.modcore.model.Warehouse;
import com.melvaren.useragent.PermissionManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 用途：商品/库存详细信息
 * 类型：Activity类
 */
public class ProductDetailActivity extends BaseActivity implements ProductView, InventoryView {

    /**
     * Both presenters are assigned in addPresenter, picked by interface type.
     */
    private IProductPresenter productPresenter;
    private IInventoryPresenter inventoryPresenter;

    private ViewPager imageViewPager;
    private TextView nameTv;
    private TextView countTv;
    private TextView totalAmountTv;
    private TextView unitTv;
    private TextView categoryTv;

    private LinearLayout countLayout;
    private LinearLayout sumAmountLayout;

    private ViewPager infoViewPager;
    private TabLayout infoTabLayout;


    /**
     * Read from the "extra.itemDetail" intent extra; initWidget dereferences it, so onCreate calls
     * initWidget only once it is known to be non-null.
     */
    private InventoryDetail inventoryDetail;
    /**
     * -1, which is also the default when the extra is absent, means no warehouse was chosen, and
     * every entry of warehouses is queried in turn.
     */
    private long warehouseId;
    /**
     * Drives the sequential queries and also turns a result key back into a tab title.
     */
    private ArrayList<Warehouse> warehouses;

    /**
     * These two lists grow in step, one entry per query that returned a row, so index i is both the page
     * fragment and its tab title.
     */
    private List<InventoryDetailFragment> detailFragments;
    private List<String> warehouseNames;
    /**
     * Position in warehouses of the query now awaiting a result; only meaningful when warehouseId
     * is -1.
     */
    private int warehouseIndex;

    @Override
    protected String getPageId() {
        return "库存商品详情";
    }

    @Override
    protected void findWidget() {
        super.findWidget();

        imageViewPager = (ViewPager) findViewById(R.id.image_product_detail_vp);

        nameTv = (TextView) findViewById(R.id.name_product_detail_tv);
        countTv = (TextView) findViewById(R.id.count_product_detail_tv);
        totalAmountTv = (TextView) findViewById(R.id.total_amount_product_detail_tv);
        unitTv = (TextView) findViewById(R.id.unit_product_detail_tv);
        categoryTv = (TextView) findViewById(R.id.category_product_detail_tv);

        infoViewPager = (ViewPager) findViewById(R.id.info_product_detail_vp);
        infoTabLayout = (TabLayout) findViewById(R.id.info_product_detail_tl);

        countLayout = (LinearLayout) findViewById(R.id.count_product_detail_ly);
        sumAmountLayout = (LinearLayout) findViewById(R.id.sum_amount_product_detail_ly);
    }

    @Override
    protected void initWidget() {
        super.initWidget();

        mTitleTv.setText("库存商品详情");
        // Created here, before onCreate issues any inventory query, so the result callbacks can
        // append to them.
        detailFragments = new ArrayList<>();
        warehouseNames = new ArrayList<>();

        nameTv.setText(inventoryDetail.getProductName());
        categoryTv.setText(inventoryDetail.getProductCategory());
        unitTv.setText(inventoryDetail.getProductUnit());

        // The quantity is printed with as many decimals as the unit allows, taken from
        // getUnitDigitCount.
        double currentCount = inventoryDetail.currentTotalCount;
        int digit = inventoryDetail.getUnitDigitCount();
        countTv.setText(MoneyUtils.formatQuantity(currentCount, digit));
        double totalMoney = 0;
        // Stock value is computed and shown only for users who are not staff.
        if (!PermissionManager.isStaff()) {
            SKUInventory[] skuInventories = inventoryDetail.getSkuInventories();
            if (skuInventories != null && skuInventories.length != 0) {
                // Value is the sum of average cost times current count over all SKUs, e.g. SKUs at
                // 2.5 × 4 and 1.0 × 3 give 13.0.
                for (SKUInventory skuInventory : skuInventories) {
                    totalMoney += skuInventory.getAverageCostPrice() * skuInventory.currentTotalCount;
                }
                totalAmountTv.setText("￥" + MoneyUtils.formatAmount(totalMoney));
            } else {
                // Without SKU rows, the item-level average cost is multiplied by the item's total
                // count instead.
                totalAmountTv.setText("￥" + MoneyUtils.formatAmount(inventoryDetail.getAverageCostPrice() * currentCount));
            }
        } else {
            // For staff the value block is hidden, and the count block gets new layout params with
            // the same width and height and a layout weight of 2.
            sumAmountLayout.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) countLayout.getLayoutParams();
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(params.width, params.height, 2);
            countLayout.setLayoutParams(params1);
        }

        // Scrollable mode lets many warehouse tabs fit; the second color passed is the selected
        // tab's text color.
        infoTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        infoTabLayout.setTabTextColors(ContextCompat.getColor(this, R.color.font_main),
                ContextCompat.getColor(this, R.color.primary));


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Presenters are created before super.onCreate and must be in place before the queries
        // issued further down.
        PresenterBinder.createPresenters(this, IProductPresenter.class, IInventoryPresenter.class);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);

        // Widgets are looked up before initWidget, which writes into them.
        findWidget();
        setListener();
        Intent startIntent = getIntent();
        inventoryDetail = startIntent.getParcelableExtra("extra.itemDetail");
        // Without the item nothing can be shown, so the screen closes and no query is sent.
        if (inventoryDetail == null) {
            finish();
        } else {
            initWidget();
            productPresenter.queryOneProduct(inventoryDetail.getProductUUID());
            warehouseId = startIntent.getLongExtra("extra.wareHouse", -1);
            warehouses = startIntent.getParcelableArrayListExtra("extra.wareHouseList");
            // A specific warehouse means one query, and showInventoryByKeyword builds the pager
            // from that result alone.
            if (warehouseId != -1) {
                inventoryPresenter.queryInventory(inventoryDetail.getProductUUID(),
                        inventoryDetail.getProductUnitUUID(), warehouseId);
            } else {
                // With no warehouse chosen the walk starts at the first entry, so the warehouses
                // extra must be present and non-empty here.
                warehouseIndex = 0;
                Warehouse warehouse = warehouses.get(warehouseIndex);
                inventoryPresenter.queryInventory(inventoryDetail.getProductUUID(),
                        inventoryDetail.getProductUnitUUID(), warehouse.warehouseID);
            }
        }

    }

    @Override
    protected void onDestroy() {
        // 销毁loader
        getSupportLoaderManager().destroyLoader(0);
        super.onDestroy();
    }

    /**
     * ProductView and InventoryView callbacks that this screen does not use are left empty.
     */
    @Override
    public void onBooleanResult(Boolean result) {

    }

    /**
     * A presenter of neither interface type is only passed on to the base class.
     */
    @Override
    public void addPresenter(IPresenter presenter) {
        super.addPresenter(presenter);

        if (presenter instanceof IProductPresenter) {
            productPresenter = (IProductPresenter) presenter;
        } else if (presenter instanceof IInventoryPresenter) {
            inventoryPresenter = (IInventoryPresenter) presenter;
        }
    }


    /**
     * The key is matched against warehouse ids to name the tab. Only the first row of a non-empty
     * result becomes a page, and a null or empty result adds none, so there can be fewer tabs than
     * warehouses.
     */
    @Override
    public void showInventoryByKeyword(List<InventoryDetail> inventoryDetailList, String key) {

        if (inventoryDetailList != null && !inventoryDetailList.isEmpty()) {
            InventoryDetailFragment fragment = InventoryDetailFragment.
                    newInstance(inventoryDetailList.get(0), key);
            detailFragments.add(fragment);
            String warehouseName = getWarehouseName(key);
            warehouseNames.add(warehouseName);
        }

            // In walk mode exactly one query is in flight: each result either ends the walk or
            // issues the next. With three warehouses where the second returns nothing, indexes 0,
            // 1 and 2 are queried and the pager gets two tabs.
            if (warehouseId == -1) {
                if (warehouseIndex == warehouses.size() - 1) {
                    // 数量够了才显示
                    InventoryPagerAdapter pagerAdapter = new InventoryPagerAdapter(getSupportFragmentManager(),
                            detailFragments, warehouseNames);
                    infoViewPager.setAdapter(pagerAdapter);
                    infoTabLayout.setupWithViewPager(infoViewPager);
                } else {
                    // 继续查询下一个仓库
                    warehouseIndex++;
                    Warehouse warehouse = warehouses.get(warehouseIndex);
                    inventoryPresenter.queryInventory(inventoryDetail.getProductUUID(),
                            inventoryDetail.getProductUnitUUID(), warehouse.warehouseID);
                }
            } else if (!detailFragments.isEmpty()) {
                InventoryPagerAdapter pagerAdapter = new InventoryPagerAdapter(getSupportFragmentManager(),
                        detailFragments, warehouseNames);
                infoViewPager.setAdapter(pagerAdapter);
                infoTabLayout.setupWithViewPager(infoViewPager);
            }
    }

    /** 根据仓库id 获得仓库的名称 */
    private String getWarehouseName(String warehouseId) {
        // The long id is compared as text, so id 12 matches key "12"; the first match wins.
        for (Warehouse warehouse : warehouses) {
            if (String.valueOf(warehouse.warehouseID).equals(warehouseId)) {
                return warehouse.warehouseName;
            }
        }

        // A key matching no warehouse gives an empty tab title.
        return "";
    }


    @Override
    public void onProductUpdated(Product product) {

    }

    @Override
    public void onProductLoaded(Product product) {
        // Up to five image names are gathered in field order; TextUtils.isEmpty skips both null
        // and empty names.
        List<String> images = new ArrayList<>();
        if (!TextUtils.isEmpty(product.imageName)) {
            images.add(product.imageName);
        }
        if (!TextUtils.isEmpty(product.imageName2)) {
            images.add(product.imageName2);
        }
        if (!TextUtils.isEmpty(product.imageName3)) {
            images.add(product.imageName3);
        }
        if (!TextUtils.isEmpty(product.imageName4)) {
            images.add(product.imageName4);
        }
        if (!TextUtils.isEmpty(product.imageName5)) {
            images.add(product.imageName5);
        }

        ProductImagePagerAdapter imagePagerAdapter;
        if (!images.isEmpty()) {
            imagePagerAdapter = new ProductImagePagerAdapter(mContext, images, false);
        } else {
            // With no images one empty entry is passed, so the pager still has a single page.
            images.add("");
            imagePagerAdapter = new ProductImagePagerAdapter(mContext, images, false);
        }
        imageViewPager.setAdapter(imagePagerAdapter);
    }

    @Override
    public void showTotalCost(double cost) {

    }

    @Override
    public void onLoadingChanged(boolean isDelete) {

    }

    @Override
    public void showTotalQuantity(double quantity) {

    }

    @Override
    public void showTotalValue(double value) {

    }

    @Override
    public void onProductsLoaded(List<Product> data) {

    }

    @Override
    public void onProductUnitsLoaded(List<ProductUnit> productUnits) {

    }

    @Override
    public void onCuisinesLoaded(List<Cuisine> cuisines) {

    }

    @Override
    public void onCuisineLoaded(Cuisine cuisine) {

    }


    @Override
    public void showPinyinItems(List<PinYinInventoryDetail> data) {

    }

    @Override
    public void showLetterIndex(List<String> data) {

    }

    @Override
    public void showPinyinGroup(List<PinYinInventoryDetail> data) {

    }

    @Override
    public void showProductGroup(List<Product> data) {

    }

    @Override
    public void showProducts(List<Product> data) {

    }

    @Override
    public void showInventoryItem(PinYinInventoryDetail pinYinInventoryDetail) {

    }

    @Override
    public void showSkuItem(SkuBean skuBean) {

    }


}
