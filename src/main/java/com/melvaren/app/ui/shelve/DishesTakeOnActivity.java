/*
 * Lets the user set price and stock for each SKU of one cuisine and put it on the takeout platform
 * chosen by the caller. The cuisine and platform number come from the intent. If the cuisine
 * already has a bind ID for that platform, the dish presenter is asked for current prices and
 * showDishes builds the rows; otherwise rows come from the cuisine's own prices. Tapping a row
 * opens the keyboard, and confirming writes the edit back to that row. The take-on button assigns
 * missing bind IDs, fills each item's skuId and any empty stock, then calls takeOn; a successful
 * result closes the page.
 */
package com.melvaren.app.ui.shelve;

import com.melvaren.app.R;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.callback.product.ProductView;
import com.melvaren.app.callback.takeout.DishesView;
import com.melvaren.app.presenter.IPresenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.presenter.product.IProductPresenter;
import com.melvaren.app.presenter.takeout.IDishPresenter;
import com.melvaren.app.ui.shelve.adapter.SkuAdapter;
import com.melvaren.app.util.DialogUtils;
import com.melvaren.app.widget.DishesTakeOnKeyboard;
import com.melvaren.app.widget.LoadingDialogs;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.lib.modcore.model.Cuisine;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modcore.model.ProductItem;
import com.melvaren.lib.modcore.model.ProductUnit;
import com.melvaren.lib.modcore.utils.BusinessUtils;
import com.melvaren.useragent.bean.takeout.DishesBean;
import com.melvaren.useragent.bean.takeout.SkuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：菜品上架页面
 */

public class DishesTakeOnActivity extends BaseActivity implements
        View.OnClickListener,
        ProductView,
        DishesView,
        SkuAdapter.OnSkuSelectListener,
        DishesTakeOnKeyboard.OnConfirmListener {

    private RecyclerView skuRecyclerView;
    private TextView countText, takeOnText;
    private DishesTakeOnKeyboard keyboard;

    private IDishPresenter dishPresenter;
    private IProductPresenter productPresenter;

    private SkuAdapter skuAdapter;

    /**
     * Read from the intent; onClick writes newly generated bind IDs into this object before
     * sending it to takeOn.
     */
    private Cuisine cuisine;
    private Dialog loadingDialog;

    /**
     * Platform number passed by the caller, which DishesListActivity sets to the menu index plus
     * one; it is 0 if the extra is missing.
     */
    private int platform;
    /**
     * Row last opened in the keyboard; onConfirm writes the edited item back to this position.
     */
    private int selectedIndex;

    /**
     * The index argument is stored as the platform number, not as a menu index.
     */
    public static void start(Context context, Cuisine cuisine, int index) {
        Intent intent = new Intent(context, DishesTakeOnActivity.class);
        intent.putExtra("extra.cuisine", cuisine);
        intent.putExtra("extra.platform", index);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Bound before super.onCreate; addPresenter stores each presenter in its field.
        PresenterBinder.bindPresenters(this, IDishPresenter.class, IProductPresenter.class);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shelve);

        findWidget();
        initWidget();
        setListener();
    }

    @Override
    protected void findWidget() {
        super.findWidget();
        skuRecyclerView = (RecyclerView) findViewById(R.id.shelve_rv);
        countText = (TextView) findViewById(R.id.count_tv);
        takeOnText = (TextView) findViewById(R.id.take_on_tv);
        keyboard = (DishesTakeOnKeyboard) findViewById(R.id.take_on_kb);
    }

    @Override
    protected String getPageId() {
        return "商品上架";
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        mTitleTv.setText("上架");
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        skuRecyclerView.setLayoutManager(layoutManager);
        com.e.decoration.DividerDecoration dd = new com.e.decoration.DividerDecoration.Builder(mContext)
                .drawable(R.drawable.divider_horizontal_shape)
                .build();
        skuRecyclerView.addItemDecoration(dd);

        Intent intent = getIntent();
        cuisine = (Cuisine) intent.getParcelableExtra("extra.cuisine");
        platform = intent.getIntExtra("extra.platform", 0);
        // loadPrice needs both the cuisine and the platform, so it runs only after both extras are
        // read.
        loadPrice();
    }

    @Override
    protected void setListener() {
        super.setListener();
        keyboard.setConfirmListener(this);
        takeOnText.setOnClickListener(this);
    }

    private void loadPrice() {
        // With no cuisine nothing is loaded, and the list gets no adapter.
        if (cuisine != null) {
            String bindID = cuisine.takeout.getBindID(platform);
            // Without a bind ID there is nothing to query, so rows come from the cuisine itself.
            // For example, an unbound cuisine with three product items shows three rows at their
            // item prices.
            if (TextUtils.isEmpty(bindID)) {
                initSkuList();
            } else {
                List<String> ids = new ArrayList<>();
                ids.add(bindID);
                loadingDialog = LoadingDialogs.createDialog(mContext, "正在查询价格");
                // The loading dialog created above is dismissed in showDishes.
                dishPresenter.queryDishPrice(ids, platform);
            }
        }
    }

    private void initSkuList() {
        List<SkuItem> tempList = new ArrayList<>();
        // A cuisine with hidden SKUs gets one row with its own name and sell price; otherwise
        // there is one row per product item, using that item's display name and price.
        if (cuisine.isSKUHidden) {
            SkuItem item = new SkuItem();
            item.skuValueName = cuisine.name;
            item.price = cuisine.sellPrice;
            tempList.add(item);
        } else {
            for (ProductItem info : cuisine.productItems) {
                SkuItem item = new SkuItem();
                item.skuValueName = info.getSkuValueDisplayName();
                item.price = info.itemPrice;
                tempList.add(item);
            }
        }

        skuAdapter = new SkuAdapter(mContext, tempList, this);
        skuRecyclerView.setAdapter(skuAdapter);
    }

    @Override
    public void onSelectedCountChanged(int count) {
        // Shows the selected count, with a multi-spec prefix when the cuisine's SKUs are shown.
        if (cuisine.isSKUHidden) {
            countText.setText(count + "件菜品");
        } else {
            countText.setText("多规格" + count + "件菜品");
        }
    }

    @Override
    public void onSkuItemClick(int position, SkuItem model) {
        // selectedIndex is set before the keyboard opens so onConfirm knows which row the edited
        // item belongs to.
        keyboard.setSkuItem(model);
        selectedIndex = position;
        keyboard.show();
    }

    @Override
    public void onConfirm(SkuItem model) {
        skuAdapter.updateItem(selectedIndex, model);
    }

    @Override
    public void addPresenter(IPresenter presenter) {
        super.addPresenter(presenter);
        if (presenter instanceof IDishPresenter) {
            dishPresenter = (IDishPresenter) presenter;
        } else if (presenter instanceof IProductPresenter) {
            productPresenter = (IProductPresenter) presenter;
        }
    }

    @Override
    public void onCuisinesLoaded(List<Cuisine> cuisineList) {

    }

    @Override
    public void onProductUnitsLoaded(List<ProductUnit> adapterList) {

    }

    @Override
    public void onProductsLoaded(List<Product> dataList) {

    }

    @Override
    public void onProductUpdated(Product product) {

    }

    @Override
    public void onProductLoaded(Product product) {

    }

    @Override
    public void onCuisineLoaded(Cuisine cuisine) {

    }

    @Override
    public void onLoadingChanged(boolean success) {
    }

    @Override
    public void onBooleanResult(Boolean aBoolean) {

    }

    @Override
    public void showDishes(List<DishesBean> dishes) {
        // Only the first DishesBean is read. With hidden SKUs, its first remote item is kept but
        // renamed to the cuisine. Otherwise each product item gets a new row, and price and stock
        // are copied from the remote item whose skuId equals the item's bind ID, compared ignoring
        // case; a product item with no match keeps the SkuItem defaults.
        DialogUtils.dismissDialog(loadingDialog);
        List<SkuItem> skuList = new ArrayList<>();
        if (dishes != null && dishes.size() > 0) {
            DishesBean bean = dishes.get(0);
            List<SkuItem> skuItemList = bean.skuItemList;
            if (cuisine.isSKUHidden()) {
                SkuItem item = skuItemList.get(0);
                item.skuValueName = cuisine.name;
                skuList.add(item);
            } else {
                for (ProductItem info : cuisine.productItems) {
                    SkuItem skuItem = new SkuItem();
                    skuItem.skuValueName = info.getSkuValueDisplayName();
                    for (SkuItem item : skuItemList) {
                        if (info.takeout.getBindID(platform).equalsIgnoreCase(item.skuId)) {
                            skuItem.price = item.price;
                            skuItem.stock = item.stock;
                            break;
                        }
                    }
                    skuList.add(skuItem);
                }
            }
            skuAdapter = new SkuAdapter(mContext, skuList, this);
            skuRecyclerView.setAdapter(skuAdapter);
        } else {
            // A null or empty answer falls back to the cuisine's own prices.
            initSkuList();
        }
    }

    @Override
    public void onTakeOffResult(boolean success) {

    }

    @Override
    public void onDishesSynced(boolean result) {

    }

    @Override
    public void onTakeOnResult(boolean success) {
        // Success closes the page; failure keeps it open with the current edits.
        DialogUtils.dismissDialog(loadingDialog);
        if (success) {
            ToastUtils.show(mContext, "成功");
            finish();
        } else {
            ToastUtils.show(mContext, "失败");
        }
    }

    @Override
    public void onCuisineDeleted(boolean result) {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.take_on_tv) {
            // Checked items come first, followed by unchecked ones, in the single list later sent
            // to takeOn.
            List<SkuItem> items = skuAdapter.getCheckedItems();
            items.addAll(skuAdapter.getUncheckedItems());

            // At least one row must be checked; this test reads the adapter's checked positions,
            // not the combined list.
            if (skuAdapter.getCheckedPositions().isEmpty()) {
                ToastUtils.show(mContext, "请勾选需要调整或者上架的选项");
            } else {
                // A cuisine with no bind ID on this platform gets a generated one, stored on the
                // cuisine object that is sent below.
                if (TextUtils.isEmpty(cuisine.takeout.getBindID(platform))) {
                    cuisine.takeout.setBindID(platform, BusinessUtils.generateUUID());
                }

                // With hidden SKUs the list holds a single row, and that first item takes the
                // cuisine's bind ID.
                if (cuisine.isSKUHidden) {
                    items.get(0).skuId = cuisine.takeout.getBindID(platform);
                } else {
                    // Items are matched to product items by display name, ignoring case. A matched
                    // product item gets a generated bind ID if it has none, and that ID becomes
                    // the item's skuId; an item whose name matches nothing keeps its current
                    // skuId.
                    for (int i = 0; i < items.size(); i++) {
                        SkuItem item = items.get(i);
                        for (ProductItem info : cuisine.productItems) {
                            if (item.skuValueName.equalsIgnoreCase(info.getSkuValueDisplayName())) {
                                if (TextUtils.isEmpty(info.takeout.getBindID(platform))) {
                                    info.takeout.setBindID(platform, BusinessUtils.generateUUID());
                                }
                                item.skuId = info.takeout.getBindID(platform);
                                break;
                            }
                        }
                    }
                }

                // "*" marks a stock value that was left empty
                for (SkuItem item : items) {
                    if (TextUtils.isEmpty(item.stock)) {
                        item.stock = "*";
                    }
                }
                ArrayList<Cuisine> list = new ArrayList<>();
                list.add(cuisine);
                // This dialog is closed in onTakeOnResult or onDestroy.
                loadingDialog = LoadingDialogs.createDialog(mContext, "正在上架中...");
                dishPresenter.takeOn(platform, list, items);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Closes any dialog still open when the page is destroyed, such as one left from a pending
        // price query or take-on.
        DialogUtils.dismissDialog(loadingDialog);
        loadingDialog = null;
        super.onDestroy();
    }
}
