/*
 * Runs the product-picking screen used to build a manifest. It binds a manifest operation service
 * and lets presenters load grouped products. Each group is shown as a page in a ViewPager, and the
 * user can change pages from a top tab strip, a side list or a grid popup. Presenters push product
 * groups, transaction counts and detail results back through the many view callbacks implemented
 * here, and the activity forwards taps, keyboard submissions and SKU choices to the presenters.
 * The manifest type, taken from the intent or the service, decides which extra presenter is
 * started (counting, dismounting or assembling) and whether the bottom bar shows a cart badge or a
 * selected-count text. Shared fields such as currentPage, manifestType, itemCount and the pending
 * SKU-load callbacks tie these paths together, so onCreate must run findWidget, initWidget and
 * setListener before the service binding triggers any presenter callback.
 */
package com.melvaren.app.ui.product;

import com.melvaren.app.R;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvaren.app.application.AppPreferences;
import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.bean.ChooseProductItem;
import com.melvaren.app.bean.TransactionBean;
import com.melvaren.app.callback.ChooseProductView;
import com.melvaren.app.callback.ManifestServiceView;
import com.melvaren.app.callback.ProductSelectView;
import com.melvaren.app.callback.WarehouseView;
import com.melvaren.app.callback.assembling.AssemblingView;
import com.melvaren.app.callback.count.CreateCountView;
import com.melvaren.app.callback.dismounting.IDismountingView;
import com.melvaren.app.presenter.IChooseProductPresenter;
import com.melvaren.app.presenter.IManifestOpPresenter;
import com.melvaren.app.presenter.IServicePresenter;
import com.melvaren.app.presenter.IWareHousePresenter;
import com.melvaren.app.presenter.assemblingmannifest.IAssemblingPresenter;
import com.melvaren.app.presenter.countmanifest.ICreateCountPresenter;
import com.melvaren.app.presenter.dismountingmanifest.IDismountingPresenter;
import com.melvaren.app.ui.EditActivity;
import com.melvaren.app.ui.account.CheckoutActivity;
import com.melvaren.app.ui.manifest.SaleManifestActivity;
import com.melvaren.app.ui.product.adapter.ChooseProductAdapter2;
import com.melvaren.app.ui.product.adapter.ChooseProductPagerAdapter;
import com.melvaren.app.ui.product.adapter.SideTabAdapter;
import com.melvaren.app.util.DialogUtils;
import com.melvaren.app.util.ScreenUtils;
import com.melvaren.app.widget.AssemblingKeyboard;
import com.melvaren.app.widget.BadgeTextView;
import com.melvaren.app.widget.ButtonTouchListener;
import com.melvaren.app.widget.DismountingKeyboard;
import com.melvaren.app.widget.GridPopupWindow;
import com.melvaren.app.widget.HorizontalScrollViewPager;
import com.melvaren.app.widget.LoadingDialogs;
import com.melvaren.app.widget.ProductKeyboardView;
import com.melvaren.app.widget.SkuSelectDialog;
import com.melvaren.app.widget.TabView;
import com.melvaren.app.widget.keyboard.CountingKeyboard;
import com.melvaren.app.widget.popup.ListPopupMenu;
import com.melvaren.app.widget.shoppingcart.ShoppingCartView;
import com.melvaren.app.widget.textview.MoneyTextView;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.lib.modcore.model.CountingTransaction;
import com.melvaren.lib.modcore.model.InventoryDetail;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modcore.model.ProductItem;
import com.melvaren.lib.modcore.model.SKUValue;
import com.melvaren.lib.modcore.model.TableUsage;
import com.melvaren.lib.modcore.model.Warehouse;
import com.melvaren.lib.modservice.service.ManifestOperateService;
import com.melvaren.useragent.PermissionManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the view for several presenters at once; many interface methods have empty bodies, so
 * those presenter events have no effect on this screen.
 */
public class ChooseProductActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
        View.OnClickListener, ChooseProductView, ManifestServiceView, WarehouseView,
        AssemblingView, CreateCountView, IDismountingView,
        ProductSelectView, ChooseProductAdapter2.SkuValueFilter,
        ChooseProductFragment.ProductSelectListener, ChooseProductFragment.ProductActionListener,
        ChooseProductFragment.AdapterHost,
        AssemblingKeyboard.KeyboardListener, DismountingKeyboard.KeyboardListener,
        TabView.OnTabItemClickListener,
        SkuSelectDialog.SkuSelectListener,
        ListPopupMenu.OnItemClickListener,
        CountingKeyboard.OnClickOkListener, ShoppingCartView.OnCartActionListener {

    /**
     * Request codes let onActivityResult tell results apart: a scan result and a search result
     * each carry a product back, and the remark editor carries a string back.
     */
    private static final int REQUEST_CODE_SWITCH_TYPE = 1;

    private static final int REQUEST_CODE_REMARK = 2;

    private static final int REQUEST_CODE_FROM_SEARCH = 3;

    /**
     * Launches as the first activity, which adds FLAG_ACTIVITY_NEW_TASK so a non-activity context
     * can start the screen, and passes no SKU product.
     */
    public static void start(Context context) {
        startWithFlag(context, true);
    }

    public static void startWithFlag(Context context, boolean isFirstActivity) {
        startWithSku(context, isFirstActivity, null);
    }

    /**
     * skuProduct may be null; initWidget reads it back only when isFirstActivity is false, and
     * showProductItems then uses it to jump to that product after a page loads.
     */
    public static void startWithSku(Context context, boolean isFirstActivity, ChooseProductItem skuProduct) {
        Intent intent = new Intent(context, ChooseProductActivity.class);
        intent.putExtra("extra_key_is_first_activity", isFirstActivity);
        intent.putExtra("extra_sku_product", skuProduct);
        if (isFirstActivity) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 点餐模式加载
     */
    public static void startWithTableUsage(Context context, boolean isFirstActivity, TableUsage tableUsage) {
        // Sets extra.chooseCuisine so initWidget turns on cuisine mode, and passes the table usage
        // that the cart button later hands to SaleManifestActivity when direct checkout is not
        // allowed.
        Intent intent = new Intent(context, ChooseProductActivity.class);
        intent.putExtra("extra.tableUsage", tableUsage);
        intent.putExtra("extra.chooseCuisine", true);
        intent.putExtra("extra_key_is_first_activity", isFirstActivity);
        if (isFirstActivity) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Always starts in a new task with isNavigateFromPending set; no first-activity extra is
     * passed, so initWidget defaults it to true, and onBackPressed then leaves without the
     * unfinished-manifest confirmation.
     */
    public static void startFromPending(Context context) {
        Intent intent = new Intent(context, ChooseProductActivity.class);
        intent.putExtra("isNavigateFromPending", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Builds the warehouse popup from the filtered warehouse list in list order, so a popup
     * position maps straight back to warehouses.get(position) in onClick(int, String). While
     * walking the list it also sets the title to the warehouse whose ID equals warehouseId; with a
     * null list the popup is built empty.
     */
    private void setupWarehousePopup() {
        List<String> warehouseNames = new ArrayList<>();
        if (warehouses != null) {
            for (Warehouse item : warehouses) {
                if (item.warehouseID == warehouseId) {
                    titleText.setText(item.warehouseName);
                }
                warehouseNames.add(item.warehouseName);
            }
        }
        warehousePopup = new ListPopupMenu(mContext, null, warehouseNames, false);
        warehousePopup.setItemClickListener(this);
        warehousePopup.setBackgroundResource(R.drawable.maillist_add_center);
    }

    /**
     * Asks for confirmation because the message warns that switching clears the cart; only the
     * confirm button updates the title and tells the presenter, while cancel leaves warehouseId
     * and the cart unchanged.
     */
    private void showWarehouseSwitchDialog(final Warehouse warehouse) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View dialogView = View.inflate(mContext, R.layout.dialog_manifest_delete_view, null);
        builder.setView(dialogView);
        TextView msgTextView = (TextView) dialogView.findViewById(R.id.dialog_not_delete_tv);
        msgTextView.setText("切换仓库将清空购物车!");
        TextView cancelBtn = (TextView) dialogView.findViewById(R.id.dialog_not_delete_cancel_tv);
        TextView confirmBtn = (TextView) dialogView.findViewById(R.id.dialog_not_delete_confirm_tv);
        final AlertDialog dialog = builder.create();
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                titleText.setText(warehouse.warehouseName);
                chooseProductPresenter.setWarehouse(warehouse.warehouseID);
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Only submission is handled: an empty batch returns true without calling the presenter,
     * otherwise the presenter's updateProduct result is returned to the keyboard.
     */
    private ProductKeyboardView.KeyboardListener keyboardListener = new ProductKeyboardView.KeyboardListener() {

        @Override
        public boolean onTransactionsSubmitted(List<TransactionBean> data) {
            if (data.isEmpty()) {
                return true;
            }
            return chooseProductPresenter.updateProduct(data);
        }

        @Override
        public void onKeyboardOpened() {
        }

        @Override
        public void onKeyboardClosed() {
        }

        @Override
        public void onKeyInput(int code, String value) {
        }

        @Override
        public void onAmountInput(double value) {
        }

        @Override
        public void onClearInput() {
        }
    };

    private TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Selects the remark button when a remark exists; TextUtils.isEmpty treats both null and an
     * empty string as no remark.
     */
    private void updateRemarkState(String remark) {
        if (TextUtils.isEmpty(remark)) {
            remarkButton.setSelected(false);
        } else {
            remarkButton.setSelected(true);
        }
    }

    @Override
    public void showSearchedProducts(List<ChooseProductItem> searchedProducts) {

    }

    @Override
    public void showProductItems(List<ChooseProductItem> items, int type) {
        // type is the load ID built in skuCallback from the callback's hashCode, not a manifest
        // type, and results for unknown IDs are dropped. remove makes each callback fire at most
        // once, so a repeated result for the same ID is ignored.
        if (pendingCallbacks.containsKey(type)) {
            ChooseProductFragment.ProductsLoadedCallback loadedCallback = pendingCallbacks.remove(type);
            if (loadedCallback != null) {
                // A SKU item passed at launch is located only for non-first instances.
                // showTransactionDetail clears pendingSkuItem, so the jump happens once, not on
                // every later page load.
                if (!isFirstActivity) {
                    if (pendingSkuItem != null) {
                        chooseProductPresenter.findProductPosition(pendingSkuItem.product);
                    }
                }
                loadedCallback.onProductsLoaded(items);
            }
        }
    }

    @Override
    public void showGroupedTransactions(List<Manifest.ManifestTransaction> transactions, ArrayMap<String, List<Manifest.ManifestTransaction>> map) {

    }

    /**
     * Runs once the presenter has grouped the products: the loading dialog is dismissed first,
     * then tabs and pages are built and allItems is refreshed for search and type 9 matching.
     */
    @Override
    public void showGroupedProducts(Map<String, ArrayList<ChooseProductItem>> groups) {
        hideLoading();
        setupProductTabs(groups);
        collectAllItems(groups);
    }

    private void setupProductTabs(Map<String, ArrayList<ChooseProductItem>> groups) {
        // Only the text before the first '|' of each key becomes a tab title, e.g. key "Drinks|12"
        // yields "Drinks"; a key without '|' is used whole.
        List<String> keys = new ArrayList<>(groups.keySet());
        if (keys.size() != 0) {
            List<String> types = new ArrayList<>();
            for (String item : keys) {
                types.add(item.split("\\|")[0]);
            }
            // The titles are reversed, so index 0 holds the last key in the map's iteration order;
            // the same reversed list feeds the top tabs, the side list and the grid popup, so one
            // index means the same entry in all three.
            Collections.reverse(types);
            // 设置TabLayout
            typeTabView.setTabContents(types);
            // 设置ListView
            sideTabAdapter = new SideTabAdapter(mContext, types);
            sideTabList.setAdapter(sideTabAdapter);
            // GridPopupWindow
            typeGridPopup = new GridPopupWindow(mContext, types);
            // The grid selection stores currentPage before jumping, so later side-list syncs and
            // grid reopenings see the new page.
            typeGridPopup.setItemListener(new GridPopupWindow.OnItemSelectListener() {
                @Override
                public void onItemSelected(int position) {
                    currentPage = position;
                    contentPager.setCurrentItem(position, false);
                }
            });

            // 设置ViewPager
            contentPager.setVisibility(View.VISIBLE);
            typeTabView.setVisibility(View.VISIBLE);
            // Load mode 2 is passed in cuisine mode and 1 otherwise; showTransactionItems uses the
            // same mapping for the product keyboard.
            int loadMode = isCuisineMode ? 2 : 1;
            pagerAdapter = new ChooseProductPagerAdapter(getSupportFragmentManager(), groups, manifestType, skuCallback, loadMode);
            // Transactions already received for type 9 or cuisine type 1 are handed to the new
            // adapter here, so it does not wait for the next showManifestTransactions call.
            if (manifestTransactions != null) {
                pagerAdapter.setTransactions(manifestTransactions);
            }
            contentPager.setAdapter(pagerAdapter);
            contentPager.addOnPageChangeListener(this);
            // Restores currentPage, which is 0 after initWidget unless a selector or
            // showTransactionDetail has changed it.
            contentPager.setCurrentItem(currentPage, false);
            checkoutButton.setEnabled(true);
            costValueText.setEnabled(true);

        } else {
            // With no groups, the empty layout replaces the pager and tabs and checkout is
            // disabled; staff users also lose the add-product button.
            emptyLayout.setVisibility(View.VISIBLE);
            menuLayout.setVisibility(View.GONE);
            typeTabContainer.setVisibility(View.GONE);
            checkoutButton.setEnabled(false);
            if (PermissionManager.isStaff()) {
                emptyAddButton.setVisibility(View.GONE);
            }
            contentPager.setVisibility(View.GONE);
            tabDivider.setVisibility(View.GONE);
            checkoutButton.setEnabled(false);
            costValueText.setEnabled(false);
        }
    }

    private void collectAllItems(Map<String, ArrayList<ChooseProductItem>> groups) {
        // Flattens every group into one new list; the search button is skipped while this is still
        // null.
        allItems = new ArrayList<>();
        for (List<ChooseProductItem> groupList : groups.values()) {
            allItems.addAll(groupList);
        }
    }

    @Override
    public void addProductItem(ChooseProductItem item) {

    }

    @Override
    public void removeProductItem(ChooseProductItem item) {

    }

    @Override
    public void onTabItemClick(View view, int position) {
        // A top-tab click jumps without animation and records the page index.
        contentPager.setCurrentItem(position, false);
        currentPage = position;
    }

    @Override
    public void onItemCountChanged(ChooseProductItem item, double count) {
        // Passes the new count with a fixed 1.0 as the third argument and the product's current
        // sell price.
        Product product = item.product;
        chooseProductPresenter.chooseProduct(product, count, 1.0, product.getSellPrice());
    }

    @Override
    public void onItemPositionChanged(ChooseProductItem item, int position) {
        // Builds a per-unit product from productItems[position]: unit UUID, name, digits and sell
        // price come from that item, set on item.product.clone() rather than on item.product. The
        // last purchase price is looked up by unit UUID and falls back to 0 when the map has no
        // entry; e.g. a unit whose UUID maps to 12.5 gives 12.5, and an unmapped unit gives 0.
        Product product = item.product.clone();
        HashMap<String, Double> lastPurchaseMap = item.product.lastPurchasePriceMap;
        ProductItem productItem = item.product.productItems[position];
        product.unitUUID = productItem.unitUUID;
        product.unit = productItem.unitName;
        product.unitDigit = productItem.unitDigits;
        product.sellPrice = productItem.itemPrice;
        if (lastPurchaseMap.containsKey(product.unitUUID)) {
            Double lastPrice = lastPurchaseMap.get(product.unitUUID);
            product.lastPurchasePrice = lastPrice;
        } else {
            product.lastPurchasePrice = 0;
        }
        // In cuisine mode a sold-out unit is refused with a message before any presenter call.
        if (isCuisineMode && productItem.hasSoldOut) {//点餐模式 && 沽清
            DialogUtils.showMessageWithButtonAndListener(mContext, "", product.name + "已沽清，请重新选择", "确定", null).show();
            return;
        }
        // Type 7 also passes the original product next to the unit copy; every other type chooses
        // the copy with a null SKU map.
        if (7 == manifestType) {
            chooseProductPresenter.chooseDismountingProduct(product, item.product);
        } else {
            chooseProductPresenter.chooseProduct(product, null);
        }
    }

    @Override
    public void showPriceRange(double min, double max) {
        // Only the minimum of the range is displayed; max is not shown.
        costValueText.setAmount(min);
    }

    /**
     * Latest transaction count from the presenter; checkout for types 7, 8 and 9 and the
     * warehouse-switch confirmation both check that it is above zero.
     */
    private int itemCount;

    @Override
    public void showTransactionCount(int count) {
        itemCount = count;
        // Types 6, 7, 8 and 9 show the count as text, which matches initWidget hiding the cart for
        // those types. Other types use a red badge on the cart view, created on the first positive
        // count and hidden at zero. Checkout, the cart click and back handling all test the
        // badge's visibility to decide whether the cart has items.
        if (manifestType == 6
                || manifestType == 8
                || 7 == manifestType
                || 9 == manifestType) {
            countText.setText(String.format("已选择%d个单品", count));
        } else {
            if (count > 0) {
                if (cartBadge == null) {
                    cartBadge = new BadgeTextView(this, shoppingCartView);
                    cartBadge.setBadgeResource(R.drawable.bg_badge_red);
                    cartBadge.setBadgePosition(2);
                    cartBadge.setTextSize(11f);
                    cartBadge.setGravity(Gravity.CENTER);
                }
                if (!cartBadge.isShown()) {
                    cartBadge.show();
                }
                cartBadge.setText(String.valueOf(count));
            } else {
                if (cartBadge != null) {
                    cartBadge.hide();
                }
            }
        }
    }

    @Override
    public void showTransactionDetail(int page, int position) {
        // Moves the pager and side list to the page, then uses instantiateItem to get that page's
        // fragment and select the row.
        currentPage = page;
        contentPager.setCurrentItem(currentPage, false);
        sideTabAdapter.setSelectedIndex(currentPage);
        ((ChooseProductFragment) pagerAdapter.instantiateItem(contentPager, currentPage)).selectItem(position);
        pendingSkuItem = null;
    }

    @Override
    public void showProductRecord(int manifestType, String manifestNumber, long countDate, String remark, long warehouseId) {
        // Overwrites the type read from the intent with the one reported for the record, stores
        // the warehouse, updates the title if that warehouse is in the filtered list, and
        // refreshes the remark button.
        this.manifestType = manifestType;
        this.warehouseId = warehouseId;
        if (warehouses != null) {
            for (Warehouse warehouse : warehouses) {
                if (warehouse.warehouseID == warehouseId) {
                    titleText.setText(warehouse.warehouseName);
                }
            }
        }
        updateRemarkState(remark);
    }

    @Override
    public void showManifestTransactions(int manifestType, List<Manifest.ManifestTransaction> transactions) {
        // Uses the type passed in, not the field. Types 6, 7 and 8 only refresh the pages. Type 9
        // keeps the list and adds each transaction's product to selectedProducts by
        // case-insensitive UUID match against allItems, skipping products already present and
        // stopping at the first match, then gives the map to the adapter before refreshing.
        // Cuisine mode with type 1 keeps the list and applies it to the pages; with no adapter
        // yet, the stored list is applied later by setupProductTabs.
        if ((manifestType == 6 || 8 == manifestType || 7 == manifestType) && pagerAdapter != null) {
            pagerAdapter.refreshFragments();
        } else if (9 == manifestType && pagerAdapter != null) {
            manifestTransactions = transactions;
            for (Manifest.ManifestTransaction transaction : manifestTransactions) {
                String productUUID = transaction.getProductUUID();
                if (!selectedProducts.containsKey(productUUID)) {
                    for (ChooseProductItem item : allItems) {
                        if (item.product.uuid.equalsIgnoreCase(productUUID)) {
                            selectedProducts.put(productUUID, item.product);
                            break;
                        }
                    }
                }
            }
            pagerAdapter.setProducts(selectedProducts);
            pagerAdapter.refreshFragments();
        } else if (isCuisineMode && manifestType == 1) {
            manifestTransactions = transactions;
            if (pagerAdapter != null) {
                pagerAdapter.applyTransactions(transactions);
            }
        }
    }

    /**
     * Products that have a type 9 transaction, keyed by product UUID; created empty in initWidget
     * and only added to within this class.
     */
    private Map<String, Product> selectedProducts;

    @Override
    public void updateTransactionList(List<Manifest.ManifestTransaction> transactions) {
    }

    @Override
    public void showWarehouse(Warehouse warehouse) {

    }

    @Override
    public void bindService(@NonNull ManifestOperateService service) {
        // Runs after servicePresenter binds the manifest service. A type in the intent overrides
        // the service's own type, and -1 means none was passed. Type 6 switches the service to
        // TYPE_MIGRATE, types 7, 8 and 9 start their own presenter on the service, and every type
        // then initialises the main presenter.
        int manifestType = getIntent().getIntExtra("extra_key_manifest_type", -1);
        if (manifestType == -1) {
            manifestType = service.getManifestType();
        }
        if (manifestType == 6) {
            service.setManifestType(Manifest.TYPE_MIGRATE);
        } else if (manifestType == 8) {
            countPresenter.initManifestService(service);
            countPresenter.startCountingService();
        } else if (manifestType == 7) {
            dismountingPresenter.initManifestService(service);
            dismountingPresenter.startDismountingManifest();
        } else if (manifestType == 9) {
            assemblingPresenter.initManifestService(service);
            assemblingPresenter.startAssemblingManifest();
        }
        chooseProductPresenter.init(service);
        // 是否为点餐模式
        isCuisineMode = getResources().getBoolean(R.bool.load_cuisine);
        if (isCuisineMode && manifestType != 0) {
            chooseProductPresenter.loadCuisine();
            manifestOpPresenter.init(service);
        } else {
            chooseProductPresenter.loadProductAndInventory();
        }
    }

    @Override
    public void onSaveFinished(boolean isSuccess, String msg) {
        // The screen closes only on success; after a failed save it stays open and msg is not
        // shown.
        if (isSuccess) {
            finish();
        }
    }

    @Override
    public void showWarehouses(List<Warehouse> warehouses) {
        // Keeps only warehouses with status 0 and an ID other than 1, in a new list, so popup
        // positions index this filtered list rather than the input.
        this.warehouses = new ArrayList<>();
        for (Warehouse warehouse : warehouses) {
            if (warehouse.warehouseStatus == 0 && warehouse.warehouseID != 1) {
                this.warehouses.add(warehouse);
            }
        }
        setupWarehousePopup();
    }

    public void onTransactionsChanged(ArrayList<Manifest.ManifestTransaction> arrayList) {
        // Acts only on single-transaction batches: a zero count removes that transaction and any
        // other count adds the batch; empty or larger batches are ignored.
        if (arrayList.size() == 1) {
            if (arrayList.get(0).getProductCount() == 0) {
                chooseProductPresenter.removeManifestTransaction(arrayList.get(0));
            } else {
                chooseProductPresenter.addManifestTransaction(arrayList);
            }
        }
    }

    @Override
    public void onCountTransactionsChanged(List<CountingTransaction> transactions) {

    }

    @Override
    public void onCountListEvent(List<CountingTransaction> listTransactions) {
        // Opens the counting keyboard titled with the first transaction's product name; an empty
        // list opens nothing.
        if (!listTransactions.isEmpty()) {
            String productName = listTransactions.get(0).productName;
            countingKeyboard.setTitle(productName);
            countingKeyboard.setTransactions(listTransactions);
            countingKeyboard.show();
        }
    }

    public void onDateSelected(long time) {

    }

    @Override
    public void onManifestTimeChanged(long time) {

    }

    @Override
    public void onSaveStatus(boolean loading) {

    }

    @Override
    public void onBoolSaved(boolean success) {

    }

    @Override
    public void onSaveFinishedWithError(boolean success, String message) {

    }

    public void onTransactionsCleared() {

    }

    public void onRefreshRequested() {

    }

    public void onManifestReset() {

    }

    @Override
    protected void findWidget() {
        // Must run before initWidget and setListener, which use these fields; each cast assumes
        // the matching view type in the layout.
        super.findWidget();
        menuLayout = (LinearLayout) findViewById(R.id.menu_choose_product_ly);
        leftFunctionView = findViewById(R.id.left_function_iv);
        titleText = (TextView) findViewById(R.id.center_title_tv);
        warehouseTitleLayout = (LinearLayout) findViewById(R.id.title_ware_house_ll);
        scanIcon = (ImageView) findViewById(R.id.common_title_function_iv);
        searchIcon = (ImageView) findViewById(R.id.common_title_function2_iv);
        sideTabToggleIcon = (ImageView) findViewById(R.id.common_title_function3_iv);
        contentPager = (HorizontalScrollViewPager) findViewById(R.id.choose_product_fragment_vp);
        costValueText = (MoneyTextView) findViewById(R.id.choose_product_cost_value_tv);
        checkoutButton = (TextView) findViewById(R.id.choose_product_checkout_btn);
        emptyLayout = (RelativeLayout) findViewById(R.id.choose_product_empty_rl);
        emptyAddButton = (TextView) findViewById(R.id.choose_product_empty_add_bt);
        productKeyboard = (ProductKeyboardView) findViewById(R.id.keyboard_view);
        typeTabView = (TabView) findViewById(R.id.choose_product_type_tab);
        remarkButton = findViewById(R.id.choose_product_remark_btn);
        shoppingCartView = findViewById(R.id.choose_product_shopping_cart);
        sideTabList = (ListView) findViewById(R.id.choose_product_side_tab);
        typeTabContainer = findViewById(R.id.choose_product_type_tab_container);
        typeGridButton = findViewById(R.id.choose_product_type_grid_btn);
        tabDivider = findViewById(R.id.tab_divider);

        countingKeyboard = (CountingKeyboard) findViewById(R.id.keyboard_manifest_inventory_view);
        countText = (TextView) findViewById(R.id.choose_product_count_tv);

        dismountingKeyboard = (DismountingKeyboard) findViewById(R.id.dismounting_kb);
        assemblingKeyboard = (AssemblingKeyboard) findViewById(R.id.assembling_kb);

    }

    @Override
    protected void initWidget() {
        super.initWidget();
        selectedProducts = new HashMap<>();
        Intent intent = getIntent();
        // Reads the launch extras into fields; missing extras give first-activity true, manifest
        // type -1, cuisine mode off and a null table.
        navigateFromPending = intent.getBooleanExtra("isNavigateFromPending", false);
        isFirstActivity = intent.getBooleanExtra("extra_key_is_first_activity", true);
        manifestType = intent.getIntExtra("extra_key_manifest_type", -1);
        isCuisineMode = intent.getBooleanExtra("extra.chooseCuisine", false);
        tableUsage = intent.getParcelableExtra("extra.tableUsage");
        if (!isFirstActivity) {
            pendingSkuItem = intent.getParcelableExtra("extra_sku_product");
        }

        // Outside cuisine mode direct checkout is always allowed. In cuisine mode only fast-food
        // mode allows it; otherwise checkout places an order and the cart opens the table's
        // manifest.
        if (isCuisineMode) {
            if (AppPreferences.isFastFoodMode()) {
                canCheckout = true;
            } else {
                canCheckout = false;
            }
        } else {
            canCheckout = true;
        }
        // 获取TabLayout的模式
        boolean isSideTabMode = AppPreferences.isKeyChooseProductMode();
        // The saved preference picks the side list or the top tabs; swiping is disabled in
        // side-list mode, so pages change only through the list there.
        if (isSideTabMode) {
            typeTabContainer.setVisibility(View.GONE);
            sideTabList.setVisibility(View.VISIBLE);

            contentPager.setCanScroll(false);
        } else {
            sideTabList.setVisibility(View.GONE);
            typeTabContainer.setVisibility(View.VISIBLE);

            contentPager.setCanScroll(true);
        }

        scanIcon.setVisibility(View.VISIBLE);
        scanIcon.setImageResource(R.drawable.icon_scan_billing);
        searchIcon.setVisibility(View.VISIBLE);
        searchIcon.setImageResource(R.drawable.icon_search);
        sideTabToggleIcon.setVisibility(View.VISIBLE);
        // isSideTabSelected reads this selected state back to decide whether the top indicator
        // follows swipes.
        sideTabToggleIcon.setSelected(isSideTabMode);

        // Types 6, 7, 8 and 9 replace the cart, cost and remark controls with a count text and a
        // confirm label. Every other type shows the cart controls and a checkout label, and
        // cuisine mode then overrides that label.
        if (manifestType == 6
                || manifestType == 8
                || manifestType == 7
                || manifestType == 9) {
            shoppingCartView.setVisibility(View.GONE);
            costValueText.setVisibility(View.GONE);
            remarkButton.setVisibility(View.GONE);
            countText.setVisibility(View.VISIBLE);
            checkoutButton.setText("确定");
        } else {
            countText.setVisibility(View.GONE);
            shoppingCartView.setVisibility(View.VISIBLE);
            costValueText.setVisibility(View.VISIBLE);
            remarkButton.setVisibility(View.VISIBLE);
            checkoutButton.setText("结账");
        }

        if (isCuisineMode) {
            checkoutButton.setText("下单");
        }

        // Starts on the first page; setupProductTabs restores this value when the pager is built.
        currentPage = 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Scan and search results both carry a product whose page position the presenter looks up,
        // which leads to showTransactionDetail. The remark result updates the button state and the
        // presenter. Results other than RESULT_OK are ignored.
        switch (requestCode) {
            case REQUEST_CODE_SWITCH_TYPE:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        ChooseProductItem item = data.getParcelableExtra("extra_sku_product");
                        chooseProductPresenter.findProductPosition(item.product);
                    }
                }
                break;
            case REQUEST_CODE_REMARK:
                if (resultCode == RESULT_OK) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        String remark = extras.getString("extra.result", "");
                        updateRemarkState(remark);
                        chooseProductPresenter.updateRemark(remark);
                    }
                }
                break;
            case REQUEST_CODE_FROM_SEARCH:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        ChooseProductItem item = data.getParcelableExtra("extra_key_search_product");
                        chooseProductPresenter.findProductPosition(item.product);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {

        // Back closes the open panels first, in this order: counting, dismounting, assembling,
        // then the product keyboard, and each close consumes the press. Leaving is questioned only
        // when all are closed and the cart badge is visible; without a badge the screen simply
        // closes.
        if (countingKeyboard.isShown()) {
            countingKeyboard.hide();
            return;
        }
        if (dismountingKeyboard.isShown()) {
            dismountingKeyboard.hide();
            return;
        }
        if (assemblingKeyboard.isShown()) {
            assemblingKeyboard.hide();
            return;
        }

        if (productKeyboard != null && productKeyboard.getVisibility() == View.VISIBLE) {
            productKeyboard.setVisibility(View.GONE);

        } else if (cartBadge != null && cartBadge.isShown()) {
            // 如果是从未完成货单界面进入的话
            if (navigateFromPending) {
                super.onBackPressed();
                return;
            }
            // 如果是第一次Activity退出的话
            if (isFirstActivity) {
                // Only a first instance entered normally asks; the wording depends on whether the
                // presenter's manifest type is 0.
                String actionName = "";
                if (chooseProductPresenter.getManifestType() == 0) {
                    actionName = "进货";
                } else {
                    actionName = "出货";
                }
                String msg = "您有未完成的货单,是否结束本次" + actionName + "?";
                String confirmMsg = "继续" + actionName;
                String cancelMsg = "结束";
                // The first listener is null and only the second one closes the screen, calling
                // ChooseProductActivity.super so the anonymous class reaches the activity's base
                // back handling.
                DialogUtils.showConfirmDialog(mContext, "", msg, confirmMsg, cancelMsg, null, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ChooseProductActivity.super.onBackPressed();
                    }
                }).show();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view ID. At checkout, types 7, 8 and 9 need itemCount above zero before
        // opening their manifest screen, type 6 opens the sale manifest directly, and other types
        // need a visible cart badge.
        int id = v.getId();
        if (id == R.id.choose_product_empty_add_bt) {
            ProductEditActivity.start(this, null);
        } else if (id == R.id.choose_product_checkout_btn) {
            // 拆装
            if (7 == manifestType) {
                if (itemCount == 0) {
                    ToastUtils.showToast(mContext, getString(R.string.toast_choose_product_list_add_null));
                } else {
                    SaleManifestActivity.startDismounting(mContext);
                }
            } else if (9 == manifestType) {
                if (itemCount == 0) {
                    ToastUtils.showToast(mContext, getString(R.string.toast_choose_product_list_add_null));
                } else {
                    SaleManifestActivity.startAssembling(mContext);
                }
            } else if (manifestType == 6) {
                SaleManifestActivity.start(mContext);
            } else if (8 == manifestType) {// 盘点
                if (itemCount == 0) {
                    ToastUtils.showToast(mContext, getString(R.string.toast_choose_product_list_add_null));
                } else {
                    SaleManifestActivity.startStocktake(mContext);
                }
            } else if (cartBadge == null || !cartBadge.isShown()) {
                ToastUtils.showToast(mContext, getString(R.string.toast_choose_product_list_add_null));
            } else {

                // A cuisine table without direct checkout and with a non-zero type shows a loading
                // dialog and pre-inserts the manifest; every other case opens the checkout screen.
                if (!canCheckout && manifestType != 0) {
                    loadingDialog = LoadingDialogs.createDialog(this, "正在下单");
                    manifestOpPresenter.preInsertManifest(true);
                } else {
                    CheckoutActivity.start(mContext);
                }
            }
        } else if (id == R.id.choose_product_shopping_cart) {
            if (cartBadge == null || !cartBadge.isShown()) {
                return;
            }
            // Without direct checkout the cart opens the table's manifest, passing the table usage
            // from the launch intent.
            if (!canCheckout) {
                SaleManifestActivity.startWithTableUsage(mContext, tableUsage, false);
            } else {
                SaleManifestActivity.start(mContext);
            }

        } else if (id == R.id.choose_product_type_grid_btn) {
            // The grid opens anchored to the button's parent with the current page marked;
            // typeGridPopup is created only by setupProductTabs when groups exist.
            typeGridPopup.show((View) v.getParent(), currentPage);

        } else if (id == R.id.left_function_iv) {
            onBackPressed();
        } else if (id == R.id.common_title_function_iv) {
            ScanCodeBillingActivity.start(this, REQUEST_CODE_SWITCH_TYPE);
        } else if (id == R.id.common_title_function2_iv) {//搜索
            // Search needs the flattened list, so it stays unavailable until products have loaded.
            if (allItems != null) {
                SearchProductActivity.start(this, REQUEST_CODE_FROM_SEARCH, getManifestType(), allItems);
            }
        } else if (id == R.id.common_title_function3_iv) {
            // Toggling saves the new mode, swaps which selector is visible, syncs its selection to
            // currentPage and sets pager swiping to match, then tells the current fragment to sync
            // its side price display.
            if (sideTabList.getVisibility() == View.GONE) {
                AppPreferences.setKeyChooseProductMode(true);

                typeTabContainer.setVisibility(View.GONE);
                sideTabList.setVisibility(View.VISIBLE);
                sideTabToggleIcon.setSelected(true);
                if (sideTabAdapter != null) {
                    sideTabAdapter.setSelectedIndex(currentPage);
                }
                sideTabList.setSelection(currentPage);

                contentPager.setCanScroll(false);
            } else {
                AppPreferences.setKeyChooseProductMode(false);
                sideTabList.setVisibility(View.GONE);
                typeTabContainer.setVisibility(View.VISIBLE);
                sideTabToggleIcon.setSelected(false);
                typeTabView.setSelectedIndex(currentPage);

                contentPager.setCanScroll(true);
            }
            if (pagerAdapter != null) {
                ChooseProductFragment fragment = (ChooseProductFragment) pagerAdapter.instantiateItem(contentPager, currentPage);
                fragment.syncSidePriceMode();
            }
        } else if (id == R.id.choose_product_remark_btn) {
            EditActivity.start(this, REQUEST_CODE_REMARK, chooseProductPresenter.getRemark(), "备注", true);
        } else if (id == R.id.title_ware_house_ll) {
            if (warehouses == null) {
                return;
            }
            // Centres the popup horizontally; e.g. a 1080 px screen and a 600 px popup give an x
            // offset of (1080 - 600) / 2 = 240.
            int screenWidth = ScreenUtils.getScreenWidth(mContext);
            int popupWidth = warehousePopup.getPopupWidth();

            int offXAuto = (screenWidth - popupWidth) / 2;

            warehousePopup.show((View) warehouseTitleLayout.getParent(), offXAuto, 0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The widget steps run in order before the warehouse query and service binding, because
        // the callbacks those start touch the views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_product);
        findWidget();
        initWidget();
        setListener();
        warehousePresenter.queryAllWareHouse();
        servicePresenter.bindManifestOpService();
    }

    @Override
    protected void onDestroy() {
        // Dismisses any loading dialog before teardown so it is not left attached to a destroyed
        // window.
        hideLoading();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with the counting keyboard open is consumed here, before onBackPressed, so the
        // keyboard closes and the press goes no further.
        if (keyCode == KeyEvent.KEYCODE_BACK && countingKeyboard.isShown()) {
            countingKeyboard.hide();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void setListener() {
        super.setListener();
        ButtonTouchListener buttonTouchListener = new ButtonTouchListener();
        leftFunctionView.setOnClickListener(this);
        leftFunctionView.setOnTouchListener(buttonTouchListener);

        Resources resources = getResources();
        // The warehouse title gets a click listener only when the resource flag allows changing
        // warehouse; without it the popup never opens.
        if (resources.getBoolean(R.bool.choose_product_change_warehouse)) {
            warehouseTitleLayout.setOnClickListener(this);
        }
        scanIcon.setOnClickListener(this);
        scanIcon.setOnTouchListener(buttonTouchListener);
        sideTabToggleIcon.setOnClickListener(this);
        sideTabToggleIcon.setOnTouchListener(buttonTouchListener);

        sideTabList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A side-list tap marks the row and jumps without animation; currentPage is then
                // updated by the pager's page listener.
                sideTabAdapter.setSelectedIndex(position);
                contentPager.setCurrentItem(position, false);
            }
        });

        checkoutButton.setOnClickListener(this);
        checkoutButton.setOnTouchListener(buttonTouchListener);
        typeTabView.setOnTabItemClickListener(this);

        productKeyboard.setOnKeyBoardListener(keyboardListener);

        emptyAddButton.setOnClickListener(this);
        remarkButton.setOnClickListener(this);
        remarkButton.setOnTouchListener(buttonTouchListener);
        shoppingCartView.setOnClickListener(this);
        shoppingCartView.setOnTouchListener(buttonTouchListener);
        searchIcon.setOnClickListener(this);
        searchIcon.setOnTouchListener(buttonTouchListener);
        typeGridButton.setOnClickListener(this);

        countingKeyboard.setOnClickOkListener(this);


        dismountingKeyboard.setClickListener(this);

        assemblingKeyboard.setKeyboardListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The top indicator follows the swipe only in top-tab mode. While scrolling, position is
        // the left-hand visible page, so currentPage can hold the previous page until the scroll
        // settles.
        if (!isSideTabSelected()) {
            typeTabView.scrollIndicator(position, positionOffset);
        }
        currentPage = position;
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void showOperationResult(boolean result, String description) {

    }

    @Override
    public boolean onClick(int position, String content) {
        // Handles a warehouse popup choice: a different warehouse while the cart holds items goes
        // through the confirmation dialog, while the same warehouse or an empty cart switches at
        // once. Returning true reports the click as handled.
        Warehouse warehouse = warehouses.get(position);
        if (warehouse.warehouseID != warehouseId && itemCount > 0) {
            showWarehouseSwitchDialog(warehouse);
        } else {
            titleText.setText(warehouse.warehouseName);
            chooseProductPresenter.setWarehouse(warehouse.warehouseID);
        }
        return true;
    }

    @Override
    public void onStringResult(String code) {
        ToastUtils.showWarning(mContext, code);
    }

    @Override
    protected String getPageId() {
        return "ChooseProductActivity";
    }

    private ListPopupMenu warehousePopup;

    /**
     * 加载数据所用参数
     */
    protected IChooseProductPresenter chooseProductPresenter;

    /**
     * Binds the manifest service; the bound service arrives in bindService.
     */
    protected IServicePresenter servicePresenter;

    protected ICreateCountPresenter countPresenter;

    protected IManifestOpPresenter manifestOpPresenter;

    protected IDismountingPresenter dismountingPresenter;
    protected IAssemblingPresenter assemblingPresenter;

    /**
     * 记录数据所用参数
     */
    protected IWareHousePresenter warehousePresenter;
    /**
     * Last transactions kept for type 9 or cuisine type 1 and applied to a newly built pager
     * adapter.
     */
    private List<Manifest.ManifestTransaction> manifestTransactions;
    private List<Warehouse> warehouses;
    private LinearLayout warehouseTitleLayout;
    /**
     * Current warehouse; 0 until showProductRecord or showFilteredGroups sets it. It is compared
     * against warehouse IDs for the title and the switch check.
     */
    private long warehouseId = 0L;
    private TextView countText;

    /**
     * 是否初始化本Activity
     */
    private boolean isFirstActivity;
    /**
     * 是否由未完成货单界面进入
     */
    private boolean navigateFromPending;

    /**
     * Set by onItemAction so that showProductDetail can mark the right row once the inventory
     * detail arrives.
     */
    private ChooseProductAdapter2 itemAdapter;
    private int selectedPosition;

    private int manifestType;
    private boolean isCuisineMode;
    private boolean canCheckout;

    private TableUsage tableUsage;

    private LinearLayout menuLayout;
    private View leftFunctionView;
    private TextView titleText;
    private ImageView scanIcon;
    private ImageView searchIcon;

    private ImageView sideTabToggleIcon;  // 切换模式图标
    private HorizontalScrollViewPager contentPager;
    private MoneyTextView costValueText;
    private TextView checkoutButton;
    private RelativeLayout emptyLayout;
    private TextView emptyAddButton;
    private ProductKeyboardView productKeyboard;
    private TabView typeTabView;
    private View remarkButton;
    private View shoppingCartView;
    private ListView sideTabList;
    private View typeTabContainer;
    private View typeGridButton;
    private View tabDivider;

    /**
     * Created on the first positive count; null or hidden means an empty cart for checkout, the
     * cart click and back handling.
     */
    private BadgeTextView cartBadge;

    private ChooseProductPagerAdapter pagerAdapter;
    /**
     * Page index shared by the pager, the top tabs, the side list and the grid popup.
     */
    private int currentPage;

    private CountingKeyboard countingKeyboard;
    private Dialog loadingDialog;

    private DismountingKeyboard dismountingKeyboard;
    private AssemblingKeyboard assemblingKeyboard;

    private GridPopupWindow typeGridPopup;
    private SideTabAdapter sideTabAdapter;

    private ArrayList<ChooseProductItem> allItems;
    /**
     * Product to jump to after a page load in a non-first instance; showTransactionDetail clears
     * it.
     */
    private ChooseProductItem pendingSkuItem;

    /**
     * Created by the first onItemRemoved and reused after that.
     */
    private SkuSelectDialog skuSelectDialog;

    @Override
    public void showCountManifest(String manifestNumber, long time) {
    }

    public void showCountTransactions(List<CountingTransaction> countTransactions) {

    }

    @Override
    public void saveCountTransactions(List<CountingTransaction> countTransactions) {
        // Forwards counting keyboard results to the counting presenter when one exists.
        if (countPresenter != null) {
            countPresenter.updateCountManifest(countTransactions);
        }
    }

    @Override
    public void showEmpty() {
        // Dismisses the current loading dialog before creating another, so loadingDialog always
        // refers to the latest one.
        hideLoading();
        loadingDialog = LoadingDialogs.createDialog(this);
    }

    @Override
    public void hideLoading() {
        DialogUtils.dismissDialog(loadingDialog);
    }

    @Override
    public void updateProductDetail(Product product, InventoryDetail detail) {
        // Assembling needs stock: a missing detail or a total count of zero or below shows a
        // warning and stops. Otherwise the detail is kept for the assembling keyboard, and the
        // sell price is replaced with the average cost before the product goes to the assembling
        // presenter.
        if (detail == null || detail.currentTotalCount <= 0) {
            ToastUtils.showWarning(mContext, "负库存单品及零库存单品不支持拼装功能");
            return;
        }
        inventoryDetail = detail;
        product.sellPrice = detail.getAverageCostPrice();

        assemblingPresenter.chooseProduct(product);
    }

    @Override
    public void onItemSelected(ChooseProductItem item) {
        // In cuisine mode, a product without multiple units and with hidden SKU is blocked if sold
        // out. A product with visible SKU has its SKU values expanded into every combination, and
        // each combination becomes a key of joined value UUIDs. A sold-out product item whose
        // joined SKU UUIDs equal one of those keys blocks the choice. Otherwise the product and
        // its SKU map go to the presenter.
        HashMap<String, List<SKUValue>> skuValuesMap = null;
        if (item.productSkuBean != null) {
            skuValuesMap = item.productSkuBean.getSkuMap();
        }
        if (isCuisineMode && !item.product.isMultiUnitEnable && item.product.isSKUHidden) {
            if (item.product.hasSoldOut) {
                DialogUtils.showMessageWithButtonAndListener(mContext, "", item.product.name + "已沽清，请重新选择", "确定", null).show();
                return;
            }
        } else if (isCuisineMode && !item.product.isSKUHidden()) {
            //  排列组合
            List<List<SKUValue>> skuValues = new ArrayList<>(skuValuesMap.values());
            List<List<SKUValue>> combineSKU = combineSkuValues(skuValues);
            List<String> uuids = new ArrayList<>();
            for (List<SKUValue> tmp : combineSKU) {
                // Keys are plain concatenations of value UUIDs in list order, so a match needs the
                // same value order on both sides.
                String skuUUIDs = "";
                for (int i = 0; i < tmp.size(); i++) {
                    skuUUIDs += tmp.get(i).getSkuValueUUID();
                }
                uuids.add(skuUUIDs);
            }

            for (ProductItem proItem : item.product.productItems) {
                if (proItem.hasSoldOut && proItem.skuValues != null && proItem.skuValues.length != 0) {
                    String skuUUIDs = "";
                    for (int i = 0, length = proItem.skuValues.length; i < length; i++) {
                        skuUUIDs += proItem.skuValues[i].getSkuValueUUID();
                    }
                    if (uuids.contains(skuUUIDs)) {
                        StringBuilder sb = new StringBuilder(item.product.name);
                        StringBuilder sku = new StringBuilder();

                        // Each value gets a "; " prefix and the leading ';' is then removed,
                        // leaving a space before the first value; e.g. Red and Large give " Red;
                        // Large" appended to the product name.
                        for (SKUValue skuValue : proItem.skuValues) {
                            sku.append("; ").append(skuValue.getSkuValue());
                        }
                        if (sku.length() > 1) {
                            sku.deleteCharAt(0);
                        }
                        sb.append(sku);
                        DialogUtils.showMessageWithButtonAndListener(mContext, "", sb + "已沽清，请重新选择", "确定", null).show();
                        return;
                    }
                }
            }


        }
        chooseProductPresenter.chooseProduct(item.product, skuValuesMap);
    }

    @Override
    public void onItemRemoved(final ChooseProductItem item) {
        // Opens the SKU dialog for the item, tagged with the product name; the choice comes back
        // through onSkuChosen.
        if (skuSelectDialog == null) {
            skuSelectDialog = SkuSelectDialog.newInstance();
            skuSelectDialog.setListener(this);
        }
        skuSelectDialog.setItem(item);
        skuSelectDialog.show(getSupportFragmentManager(), item.product.name);
    }

    @Override
    public void refreshTransactions(List<TransactionBean> transactions) {
        // Reports that the first transaction's product is short of stock, naming its SKU values in
        // the same " a; b" form as onItemSelected; a null list shows nothing.
        if (transactions != null) {
            Manifest.ManifestTransaction manifestTransaction = transactions.get(0).getManifestTransaction();
            StringBuilder sb = new StringBuilder(manifestTransaction.getProductName());
            SKUValue[] skuValues = manifestTransaction.getSkuValues();
            if (skuValues != null && skuValues.length != 0) {
                StringBuilder sku = new StringBuilder();
                for (SKUValue skuValue : skuValues) {
                    sku.append("; ").append(skuValue.getSkuValue());
                }
                if (sku.length() > 1) {
                    sku.deleteCharAt(0);
                }
                sb.append(sku);
            }
            DialogUtils.showMessageWithButtonAndListener(mContext, "", sb.toString() + " 库存不足", "确定", null).show();
        }
    }

    @Override
    public void onProductTransactionsLoaded(Product product, List<Manifest.ManifestTransaction> transactions) {
        // Relies on the inventory detail stored by updateProductDetail, so that call must have run
        // for this product first.
        assemblingKeyboard.setTitle(product.name);
        assemblingKeyboard.setData(product, inventoryDetail, transactions);
        assemblingKeyboard.show();
    }

    @Override
    public void updateAssemblingTransactions(List<Manifest.ManifestTransaction> transactions) {
        assemblingPresenter.updateTransList(transactions);
    }

    @Override
    public void onSkuChosen(Product product, HashMap<String, List<SKUValue>> skuValuesList, String remark) {
        // Forwards the dialog's product, SKU map and remark unchanged to the presenter.
        chooseProductPresenter.chooseProduct(product, skuValuesList, remark);
    }

    @Override
    public void showTransactionItems(List<TransactionBean> transactions, int keyboardMode) {
        // 加载点餐模式
        if (isCuisineMode && keyboardMode == 1) {
            if (transactions != null && transactions.size() > 0) {
                skuSelectDialog.setEditMode(true);
                Manifest.ManifestTransaction manifestTransaction = transactions.get(0).getManifestTransaction();
                skuSelectDialog.setTransaction(manifestTransaction);
            }
        } else {
            int mode = isCuisineMode ? 2 : 1;
            productKeyboard.setTransactions(transactions, keyboardMode, mode);
            productKeyboard.show();
        }
    }

    @Override
    public void showFilteredGroups(Map<String, ArrayList<ChooseProductItem>> resultMap) {
        // The warehouse ID is reread from the presenter, and the existing pages are refreshed; for
        // type 9 the adapter first receives selectedProducts.
        warehouseId = chooseProductPresenter.getWarehouse();
        if (pagerAdapter != null) {
            if (9 == manifestType) {
                pagerAdapter.setProducts(selectedProducts);
            }
            pagerAdapter.refreshFragments();
        }
    }

    @Override
    public void showProductTransaction(Product product, Product newProduct, Manifest.ManifestTransaction mt) {

    }

    private InventoryDetail inventoryDetail;

    @Override
    public void onItemAction(ChooseProductAdapter2 adapter, ChooseProductItem item, int position) {
        // Remembers the adapter and row, then loads inventory detail for the product; in cuisine
        // mode nothing is fetched and an empty detail goes straight to showProductDetail.
        itemAdapter = adapter;
        selectedPosition = position;
        if (!isCuisineMode) {
            chooseProductPresenter.loadInventoryDetail(item.product);
        } else {
            showProductDetail(item.product, new InventoryDetail());
        }

    }

    @Override
    public void onTransactionDetailLoaded(Manifest.ManifestTransaction data, InventoryDetail detail, Product product) {
        // Opens the dismounting keyboard, titled with the product name, for the loaded transaction
        // and its inventory detail.
        dismountingKeyboard.setTitle(product.name);
        dismountingKeyboard.setData(data, detail, product);
        dismountingKeyboard.show();
    }

    @Override
    public void updateTransaction(Manifest.ManifestTransaction newTransaction) {
        // Forwards the edited dismounting transaction from the keyboard to the dismounting
        // presenter.
        dismountingPresenter.updateTransaction(newTransaction);
    }

    @Override
    public void showProductDetail(Product product, InventoryDetail detail) {
        // Marks the row stored by onItemAction as loaded; nothing happens if no row action has
        // occurred yet.
        if (itemAdapter != null) {
            String productUuid = product.getUuid();
            itemAdapter.markSkuLoaded(productUuid, detail, selectedPosition);
        }
    }

    @Override
    public void showProductComparison(Product product, InventoryDetail inventory, Product adjustProduct) {
        // Dismounting, like assembling, needs positive stock; the sell price is set to the average
        // cost before the product is chosen.
        if (inventory == null || inventory.currentTotalCount <= 0) {
            ToastUtils.showWarning(mContext, "负库存单品及零库存商品不支持拆装功能");
        } else {
            product.sellPrice = inventory.getAverageCostPrice();
            dismountingPresenter.chooseDismountProduct(product, inventory, adjustProduct);
        }
    }

    @Override
    public void showSkuDetail(Product product, HashMap<String, List<SKUValue>> skuMap, InventoryDetail detail) {
        // Forwards the SKU map and detail to the counting presenter when one exists.
        if (countPresenter != null) {
            countPresenter.chooseCountProduct(product, skuMap, detail);
        }
    }

    /**
     * 产生sku组合
     *
     * @param valueLists 带组合的数据
     * @return 组合之后的sku
     */
    private List<List<SKUValue>> combineSkuValues(List<List<SKUValue>> valueLists) {
        // total is the product of all list sizes; e.g. 2 colours and 3 sizes give 6 rows of 2
        // values each. Any empty list makes total 0, and an empty outer list gives no rows. The
        // first pass creates the rows, each later pass appends one value to every row, and
        // quotient grows by each list's size.
        int total = 1;
        for (List<SKUValue> values : valueLists) {
            total *= values.size();
        }
        List<List<SKUValue>> combineResult = new ArrayList<>();
        int size = valueLists.size();
        int quotient = 1;

        for (int i = 0; i < size; i++) {
            List<SKUValue> values = valueLists.get(i);
            int psize = values.size();
            for (int j = 0; j < total; j++) {
                List<SKUValue> row;
                if (i == 0) {
                    row = new ArrayList<>();
                    combineResult.add(row);
                } else {
                    row = combineResult.get(j);
                }
                row.add(values.get((i * size + j) / quotient % psize));
            }
            quotient = quotient * psize;
        }
        return combineResult;
    }

    @Override
    public boolean matches(Product product, SKUValue value) {
        // SKU filter used by the adapters: a value matches when the presenter reports it as
        // selected for the product.
        return chooseProductPresenter.isSkuValueSelected(product, value);
    }

    public int getManifestType() {
        // Reads the presenter's type, which can differ from the manifestType field taken from the
        // intent and showProductRecord.
        return chooseProductPresenter.getManifestType();
    }

    public boolean isSideTabSelected() {
        return sideTabToggleIcon.isSelected();
    }

    /**
     * Callbacks waiting for SKU loads, keyed by the callback's hashCode; showProductItems removes
     * an entry when it delivers its items, and a second callback with the same hash replaces the
     * first.
     */
    private HashMap<Integer, ChooseProductFragment.ProductsLoadedCallback> pendingCallbacks = new HashMap<>();

    /**
     * Handed to the pager adapter so fragments can request SKU loading. The callback is stored
     * before the presenter call, so a result delivered during loadSku still finds it; with no
     * presenter the entry stays until a result with that ID arrives.
     */
    private SkuLoadCallback skuCallback = new SkuLoadCallback() {

        @Override
        public void onSkuLoaded(List<ChooseProductItem> items, ChooseProductFragment.ProductsLoadedCallback callback) {
            int loadId = callback.hashCode();
            pendingCallbacks.put(loadId, callback);
            if (chooseProductPresenter != null) {
                chooseProductPresenter.loadSku(items, loadId);
            }
        }
    };

    /**
     * Lets fragments ask the activity to load SKU data for a list of items and be called back when
     * it is ready.
     */
    public interface SkuLoadCallback {
        void onSkuLoaded(List<ChooseProductItem> items, ChooseProductFragment.ProductsLoadedCallback callback);
    }

}
