/*
 * Lets the user choose which per-SKU rows of one product or cuisine are on the small shop's shelf,
 * edit a row through an on-screen keyboard, and submit the whole list. onCreate reads the product
 * id and catering flag. For a SyncUserAgent user it then either loads the item at once, when the
 * stored flag says the shop is open, or first fetches shop info, continuing in showTextPair or
 * stopping in showTextValue. A cuisine becomes rows in onCuisineLoaded; a product first has its
 * inventory requested, and showInventoryDetails builds or refreshes rows. Both paths then request
 * shelf state, which showShopProducts merges into the rows and the adapter's selection.
 */
package com.melvaren.app.ui.product;

import com.melvaren.app.R;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.melvaren.app.application.AppPreferences;
import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.bean.ShelfProductItem;
import com.melvaren.app.callback.product.ProductView;
import com.melvaren.app.callback.shop.ShopInventoryView;
import com.melvaren.app.callback.shop.TextPairView;
import com.melvaren.app.presenter.product.IProductPresenter;
import com.melvaren.app.presenter.smallshop.IShelfProductPresenter;
import com.melvaren.app.presenter.smallshop.ISmallShopPresenter;
import com.melvaren.app.ui.product.adapter.ShelfProductAdapter;
import com.melvaren.app.util.DialogUtils;
import com.melvaren.app.widget.LoadingDialogs;
import com.melvaren.app.widget.ProductShelfOnKeyboard;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.lib.modcore.model.Cuisine;
import com.melvaren.lib.modcore.model.InventoryDetail;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modcore.model.ProductItem;
import com.melvaren.lib.modcore.model.ProductUnit;
import com.melvaren.lib.modcore.model.SKUInventory;
import com.melvaren.useragent.ServiceAgent;
import com.melvaren.useragent.SyncUserAgent;
import com.melvaren.useragent.UserManager;
import com.melvaren.useragent.bean.smallshop.SmallShopProductItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 用途：商品上下架管理界面
 * 类型：Activity类
 */
public class ProductShelfOnActivity extends BaseActivity implements View.OnClickListener, ProductView,
        ShopInventoryView, TextPairView, ShelfProductAdapter.ShelfListener, ProductShelfOnKeyboard.ConfirmListener {

    /**
     * Row index recorded by onItemClick; updateItem writes the edited row back at this index.
     */
    private int editingPosition;

    private RecyclerView productRv;
    private TextView shelfCountTv;
    private TextView shelfTv;
    private ProductShelfOnKeyboard shelfKeyboard;

    private ShelfProductAdapter shelfAdapter;

    /**
     * Replaced whenever a new load starts; dismissed in showLoading, showShopProducts,
     * showErrorMessage and onDestroy.
     */
    private Dialog loadingDialog;

    protected IProductPresenter productPresenter;
    protected IShelfProductPresenter shelfProductPresenter;
    protected ISmallShopPresenter smallShopPresenter;

    /**
     * 商品id
     */
    private String productId;

    /**
     * 是否是餐饮
     */
    private boolean isCatering = false;

    /**
     * Holds the loaded Product or Cuisine, since onCuisineLoaded assigns a Cuisine here, and is
     * what refresh queries and the shelf submission use.
     */
    private Product product;
    /**
     * Starts from the stored preference and is set true by showTextPair; while it is false, errors
     * and showTextValue close the screen.
     */
    protected boolean smallShopOpened = false;

    /**
     * True while a refresh started by showErrorMessage is pending. A further error during it
     * does not start another refresh.
     */
    private boolean refreshing = false;

    @Override
    public void showLoading() {
        // Closes the loading dialog, shows a success toast and ends the screen.
        DialogUtils.dismissDialog(loadingDialog);

        ToastUtils.showToast(mContext, "操作成功");

        finish();
    }

    @Override
    public void onSelectionChanged(int selectionCount) {
        // The selection count is formatted into the chosen_shelf_count string.
        shelfCountTv.setText(mContext.getResources().getString(R.string.chosen_shelf_count, selectionCount));
    }

    @Override
    public void onItemClick(int position, ShelfProductItem item) {
        // The position is saved before the keyboard opens because updateItem receives only the
        // edited item, not its index.
        editingPosition = position;
        shelfKeyboard.setItem(item);
        shelfKeyboard.show();
    }

    @Override
    public void updateItem(ShelfProductItem item) {
        // Rows exist only after an adapter has been built, so edits that come in before then are
        // dropped.
        if (shelfAdapter != null) {
            shelfAdapter.getItems().set(editingPosition, item);
            shelfAdapter.notifyItemChanged(editingPosition);
        }
    }

    /**
     * ProductView, ShopInventoryView and TextPairView callbacks not needed here are left empty.
     */
    @Override
    public void onProductUpdated(Product data) {


    }

    @Override
    public void onCuisineLoaded(Cuisine cuisine) {
        // Assigned before the null check, so product is null when no cuisine came back.
        product = cuisine;

        if (cuisine == null) {
            ToastUtils.showToast(mContext, "菜品信息错误");
            finish();
        } else {
            List<ShelfProductItem> shelfProductItems = new ArrayList<>();

            // One row per ProductItem, named after the cuisine, with both the list price and the
            // shelf price starting at the item price.
            for (ProductItem productItem : cuisine.productItems) {
                ShelfProductItem shelfProductItem = new ShelfProductItem();

                shelfProductItem.name = cuisine.name;
                shelfProductItem.itemId = productItem.itemId;
                shelfProductItem.price = productItem.itemPrice;
                shelfProductItem.shelfPrice = productItem.itemPrice;
                shelfProductItem.skuValues = productItem.skuValues;

                // Cuisine rows are not backed by a stock query; they get this fixed inventory
                // value instead.
                shelfProductItem.inventory = 999999.0;

                // With multiple units each row takes its own item's unit and decimals; otherwise
                // every row shares the cuisine's unit.
                if (cuisine.isMultiUnitEnable) {
                    shelfProductItem.unitName = productItem.unitName;
                    shelfProductItem.unitUUID = productItem.unitUUID;
                    shelfProductItem.unitDigits = productItem.unitDigits;
                } else {
                    shelfProductItem.unitName = cuisine.unit;
                    shelfProductItem.unitUUID = cuisine.unitUUID;
                    shelfProductItem.unitDigits = cuisine.unitDigit;
                }
                shelfProductItems.add(shelfProductItem);
            }

            shelfAdapter = new ShelfProductAdapter(mContext, cuisine, shelfProductItems, isCatering);
            shelfAdapter.setListener(this);
            productRv.setAdapter(shelfAdapter);

            // 查询该商品对应的小麦铺的商品信息
            shelfProductPresenter.queryShelfProduct(cuisine.uuid);
        }
    }

    @Override
    public void showTextValue(String data) {
        // Reaching this while the shop is not known to be open ends the screen with a notice.
        if (!smallShopOpened) {
            ToastUtils.showToast(mContext, "小麦铺未开通");
            finish();
        }
    }

    @Override
    public void showTextPair(String key, String value) {
        // Any pair received marks the shop open, then the cuisine or product is loaded according
        // to isCatering.
        smallShopOpened = true;
        if (isCatering) {
            productPresenter.queryOneCuisine(productId);
        } else {
            productPresenter.queryOneProduct(productId);
        }
    }

    @Override
    public void showShopProducts(List<SmallShopProductItem> smallShopProductItems) {
        // 显示小麦铺商品信息
        DialogUtils.dismissDialog(loadingDialog);
        // Clears the single-retry guard that showErrorMessage sets.
        refreshing = false;
        if (smallShopProductItems != null && shelfAdapter != null) {
            // 循环处理展示的商品列表
            List<ShelfProductItem> shelfProductItems = shelfAdapter.getItems();
            Set<Integer> selectedPositions = shelfAdapter.getSelectedPositions();
            for (SmallShopProductItem smallShopProductItem : smallShopProductItems) {
                // Each shop item updates the first row with the same itemId; shop items that match
                // no row are ignored.
                for (int i = 0; i < shelfProductItems.size(); i++) {
                    ShelfProductItem shelfProductItem = shelfProductItems.get(i);
                    if (shelfProductItem.itemId == smallShopProductItem.itemId) {
                        // A matched row takes the shop's on-shelf flag, count and sale price, and
                        // its shelfCount is reset to 0.
                        shelfProductItem.shelfCount = 0;
                        shelfProductItem.onShelf = smallShopProductItem.onShelf;
                        shelfProductItem.shopCount = smallShopProductItem.inventory;
                        shelfProductItem.shelfPrice = smallShopProductItem.salePrice;

                        // onShelf 1 selects the row and any other value deselects it, while rows
                        // with no shop entry keep their current selection. For example, if row 0
                        // is unmatched and selected, row 1 comes back 1 and row 2 comes back 0,
                        // the set becomes {0, 1} and the count shows 2.
                        if (shelfProductItem.onShelf == 1) {
                            selectedPositions.add(i);
                        } else {
                            // Set has no remove(int), so i is boxed and the position value itself
                            // is removed.
                            selectedPositions.remove(i);
                        }

                        break;
                    }
                }
            }

            // 刷新上架数量
            onSelectionChanged(selectedPositions.size());

            shelfAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onProductLoaded(Product mProduct) {
        // Stored before the check so that later refresh and shelf queries use this same reference.
        product = mProduct;
        // 获取商品的库存信息
        if (product != null) {
            // 查询商品的库存
            shelfProductPresenter.queryProductInventory(product, String.valueOf(0));
        } else {
            ToastUtils.showToast(mContext, "商品信息错误");
            finish();
        }
    }

    @Override
    public void showErrorMessage(String msg) {
        // Before the shop is known to be open, any error ends the screen.
        if (!smallShopOpened) {
            ToastUtils.showToast(mContext, msg);
            finish();
        } else {
            DialogUtils.dismissDialog(loadingDialog);

            ToastUtils.showToast(mContext, msg);
            // After that, a non-catering screen with a loaded product retries the inventory query
            // once. A second error during that retry only clears the guard, and a third one
            // retries again. Errors on the cuisine path only show the message.
            if (!isCatering && product != null && !refreshing) {
                refreshing = true;
                loadingDialog = LoadingDialogs.createDialog(mContext, "正在刷新");
                shelfProductPresenter.queryProductInventory(product, String.valueOf(0));
            } else {
                refreshing = false;
            }
        }
    }

    @Override
    public void showInventoryDetails(final List<InventoryDetail> inventoryDetails) {

        // 显示库存信息
        if (inventoryDetails != null && inventoryDetails.size() > 0) {
            // 得到所有的sku标识符，并封装成对象
            if (shelfAdapter == null) {
                List<ShelfProductItem> shelfProductItems = new ArrayList<>();
                for (ProductItem productItem : product.productItems) {

                    ShelfProductItem shelfProductItem = new ShelfProductItem();
                    shelfProductItem.name = product.name;
                    shelfProductItem.itemId = productItem.itemId;
                    shelfProductItem.price = productItem.itemPrice;
                    shelfProductItem.shelfPrice = productItem.itemPrice;
                    shelfProductItem.skuValues = productItem.skuValues;
                    if (product.isMultiUnitEnable) {
                        shelfProductItem.unitName = productItem.unitName;
                        shelfProductItem.unitUUID = productItem.unitUUID;
                        shelfProductItem.unitDigits = productItem.unitDigits;
                    } else {
                        shelfProductItem.unitName = product.unit;
                        shelfProductItem.unitUUID = product.unitUUID;
                        shelfProductItem.unitDigits = product.unitDigit;
                    }

                    // 去取库存
                    for (InventoryDetail inventoryDetail : inventoryDetails) {
                        boolean findInventory = false;
                        for (SKUInventory skuInventory : inventoryDetail.getSkuInventories()) {
                            if (skuInventory.itemId == productItem.itemId) {
                                findInventory = true;

                                shelfProductItem.inventory = skuInventory.currentTotalCount;

                                break;
                            }
                        }
                        if (findInventory) {
                            break;
                        }
                    }

                    shelfProductItems.add(shelfProductItem);
                }

                shelfAdapter = new ShelfProductAdapter(mContext, product, shelfProductItems, isCatering);
                shelfAdapter.setListener(this);
                productRv.setAdapter(shelfAdapter);
            } else {
                // 刷新库存信息
                List<ShelfProductItem> shelfProductItems = shelfAdapter.getItems();
                for (ShelfProductItem shelfProductItem : shelfProductItems) {
                    for (InventoryDetail inventoryDetail : inventoryDetails) {
                        boolean findInventory = false;
                        for (SKUInventory skuInventory : inventoryDetail.getSkuInventories()) {
                            if (skuInventory.itemId == shelfProductItem.itemId) {
                                findInventory = true;

                                shelfProductItem.inventory = skuInventory.currentTotalCount;

                                break;
                            }
                        }
                        if (findInventory) {
                            break;
                        }
                    }
                }

                shelfAdapter.notifyDataSetChanged();
            }
        }

        // Shelf state is requested even when no inventory came back, so product must be set
        // whenever this runs.
        shelfProductPresenter.queryShelfProduct(product.uuid);
    }

    @Override
    public void onBooleanResult(Boolean result) {
    }

    @Override
    protected String getPageId() {
        return "商品上架";
    }

    @Override
    protected void findWidget() {
        super.findWidget();
        productRv = (RecyclerView) findViewById(R.id.small_shop_shelf_product_rv);
        shelfCountTv = (TextView) findViewById(R.id.small_shop_shelf_count_tv);
        shelfTv = (TextView) findViewById(R.id.small_shop_shelf_tv);

        shelfKeyboard = (ProductShelfOnKeyboard) findViewById(R.id.small_shop_shelf_on_kb);
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        if (isCatering) {
            mTitleTv.setText("菜品上下架");
        } else {
            mTitleTv.setText("商品上下架");
        }

        shelfTv.setOnClickListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        productRv.setLayoutManager(layoutManager);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // isCatering must be read before initWidget, which picks the title from it.
        productId = getIntent().getStringExtra("extra.productId");
        isCatering = getIntent().getBooleanExtra("extra.isCatering", false);
        if (TextUtils.isEmpty(productId)) {
            ToastUtils.showToast(mContext, "商品id不能为空");
            finish();
        }

        setContentView(R.layout.activity_product_shelf);

        findWidget();
        initWidget();
        setListener();

        ServiceAgent serviceAgent = UserManager.getInstance(this).getCurrentUser();
        // Only SyncUserAgent users load anything; for other users the list stays empty and no
        // dialog is shown.
        if (serviceAgent instanceof SyncUserAgent) {
            // 初始化小麦铺数据
            String bookId = ((SyncUserAgent) serviceAgent).getCurrentBookId();

            // 校验小麦铺是否开通
            smallShopOpened = AppPreferences.isSmallShopOpen(bookId);
            // One loading dialog covers both branches until a result or an error dismisses it.
            loadingDialog = LoadingDialogs.createDialog(mContext, "正在加载");
            // When the stored flag says the shop is closed, shop info is fetched again and loading
            // continues from showTextPair.
            if (!smallShopOpened) {
                // 重新获取小麦铺信息
                smallShopPresenter.getSmallShopInfo();
            } else {
                // 商品信息加载
                if (isCatering) {
                    productPresenter.queryOneCuisine(productId);
                } else {
                    productPresenter.queryOneProduct(productId);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed here so the dialog does not outlive its activity window.
        DialogUtils.dismissDialog(loadingDialog);
        super.onDestroy();
    }

    @Override
    protected void setListener() {
        super.setListener();

        shelfTv.setOnClickListener(this);
        // Keyboard confirmations are routed back to this activity.
        shelfKeyboard.setConfirmListener(this);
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
    public void onLoadingChanged(boolean isDelete) {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.small_shop_shelf_tv) {
            // There is nothing to submit until rows have been built.
            if (shelfAdapter == null) {
                return;
            }
            // 上架选中的商品
            List<ShelfProductItem> shelfProductItems = shelfAdapter.getItems();

            loadingDialog = LoadingDialogs.createDialog(mContext, "正在上架");
            // The whole row list is passed with the product, not only the selected rows.
            shelfProductPresenter.shelfOnProduct(product, shelfProductItems);
        }
    }
}
