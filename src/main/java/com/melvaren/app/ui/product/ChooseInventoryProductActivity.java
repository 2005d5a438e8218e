/*
 * Drives a product-picking screen with three modes: manifest type 8 counts stock, type 23 edits
 * the materials of a Bom, and other types fill a cart that leads to checkout. Presenters are
 * stored by addPresenter. initWidget then asks for warehouses and binds the manifest service, and
 * bindService makes the choose-product presenter load products into showGroupedProducts. That
 * method keeps the full list in mSourceProductItem and hands it to a ChooseProductFragment, and
 * every filter, sort and search rebuilds a list from that source and reloads the fragment. Product
 * taps go to the presenter, or for type 23 to the assemble keyboard, which works on
 * mInitItemBeanMap until checkout writes it back into the Bom.
 */
package com.melvaren.app.ui.product;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.bean.ChooseProductItem;
import com.melvaren.app.bean.ProductItemBean;
import com.melvaren.app.bean.SkuBean;
import com.melvaren.app.bean.TransactionBean;
import com.melvaren.app.callback.ManifestServiceView;
import com.melvaren.app.callback.ProductSelectView;
import com.melvaren.app.callback.WarehouseView;
import com.melvaren.app.callback.count.CreateCountView;
import com.melvaren.app.callback.sku.SkuView;
import com.melvaren.app.comparator.ProductStockComparator;
import com.melvaren.app.presenter.IChooseProductPresenter;
import com.melvaren.app.presenter.IPresenter;
import com.melvaren.app.presenter.IServicePresenter;
import com.melvaren.app.presenter.IWareHousePresenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.presenter.countmanifest.ICreateCountPresenter;
import com.melvaren.app.presenter.sku.IProductSkuBeanPresenter;
import com.melvaren.app.res.base.R;
import com.melvaren.app.ui.EditActivity;
import com.melvaren.app.ui.account.CheckoutActivity;
import com.melvaren.app.ui.manifest.SaleManifestActivity;
import com.melvaren.app.ui.product.adapter.ChooseProductAdapter2;
import com.melvaren.app.util.DialogUtils;
import com.melvaren.app.util.PinyinUtil;
import com.melvaren.app.util.ScreenUtils;
import com.melvaren.app.widget.BadgeTextView;
import com.melvaren.app.widget.ButtonTouchListener;
import com.melvaren.app.widget.ClassificationPopup;
import com.melvaren.app.widget.InventorySortTypePopup;
import com.melvaren.app.widget.LoadingDialogs;
import com.melvaren.app.widget.ProductKeyboardView;
import com.melvaren.app.widget.SearchView;
import com.melvaren.app.widget.SkuSortPopup;
import com.melvaren.app.widget.popup.ListPopupMenu;
import com.melvaren.app.widget.keyboard.AssembleKeyboard;
import com.melvaren.app.widget.keyboard.CountingKeyboard;
import com.melvaren.app.widget.shoppingcart.ShoppingCartView;
import com.melvaren.app.widget.textview.MoneyTextView;
import com.melvaren.lib.common.strings.KeyboardUtils;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.lib.modcore.model.Bom;
import com.melvaren.lib.modcore.model.CountingTransaction;
import com.melvaren.lib.modcore.model.InventoryDetail;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modcore.model.ProductItem;
import com.melvaren.lib.modcore.model.SKUValue;
import com.melvaren.lib.modcore.model.Warehouse;
import com.melvaren.lib.modservice.service.ManifestOperateService;
import com.melvaren.useragent.PermissionManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 盘点和组合操作页面
 */
public class ChooseInventoryProductActivity extends BaseActivity implements View.OnClickListener,
    AdapterView.OnItemClickListener, ManifestServiceView, WarehouseView, CreateCountView, ProductSelectView,
    SkuView, ChooseProductAdapter2.SkuValueFilter, ChooseProductFragment.ProductActionListener,
    ChooseProductFragment.AdapterHost, AssembleKeyboard.OnConfirmListener, CountingKeyboard.OnClickOkListener,
    ClassificationPopup.OnClassificationSelectedListener, ShoppingCartView.CartListener {

    /**
     * Sort rule passed to sortProducts and used as the sort popup's first selection. Rules 0 and 1
     * pick a ProductStockComparator with flag false or true, and any other value leaves the source
     * order. The start value 2 matches the third label, "不排序". For staff, 2 is added to each
     * picked position, so positions 0, 1 and 2 become 2, 3 and 4, and none of them sorts.
     */
    private int mSortPopRealValue = 2;   // 真实的排序规则
    /**
     * Position picked in the stock popup, passed straight to filterByStock: 0 shows all, 1 stock
     * above zero, 2 stock exactly zero, 3 stock below zero. These match the popup's four labels in
     * order.
     */
    private int selectInventoryFequencyPostion = 0;  //库存频率过滤的position

    private View rootView;
    private View backImageView;
    private TextView titleTextView;
    private LinearLayout warehouseLinearLayout;
    private ImageView scanCodeImageView;
    private ImageView scanCodeImageView2;
    private ImageView scanCodeImageView3;
    private MoneyTextView priceTextView;
    private TextView commitTextView;
    private RelativeLayout emptyLayout;
    private TextView emptyAddBtn;
    private View searchOutLayout;
    private View sortView;
    private View skuView;
    private View stockView;
    private View openMenuView;
    private View searchIconView;
    private SearchView searchView;
    private View mRemarkBtn;
    private View mShoppingCartView;
    private TextView mBottomTextView;

    private Dialog mLoadingDialog;
    private BadgeTextView mShoppingCartCountView;
    /**
     * Count last reported by showTransactionCount. Type-8 checkout refuses while it is zero, and a
     * warehouse change asks for confirmation only while it is above zero.
     */
    private int mTotalCount;  //总共选择的数量

    private ListPopupMenu mWareHouseDropDown; //仓库切换下拉菜单

    /**
     * Read from the intent, -1 when the extra is missing. Types 8 and 23 switch the bottom bar to
     * count mode, and 23 also turns on Bom editing. showProductRecord may replace this value
     * later.
     */
    private int mManifestType;
    /**
     * Intent extra. Values 0 and 1 put the counting keyboard into waste mode and make type-8
     * checkout open the waste screen instead of the stocktake one.
     */
    private int mWasteType = -1;
    /**
     * When true, pressing back never asks about leaving an unfinished manifest.
     */
    private boolean isNavigateFromPending;
    /**
     * Defaults to true when the extra is absent. When false, the product sent in
     * "extra_sku_product" is kept in searchProduct and looked up after loaded batches, and back
     * skips the leave confirmation.
     */
    private boolean mIsFirstActivity;
    private Bom mBom;
    private List<Warehouse> mWarehouseList;

    /**
     * Full product list built by showGroupedProducts. Stock, SKU, type, sort and search each start
     * again from this list, so they replace one another rather than stack. All of them need it to
     * be set first.
     */
    private ArrayList<ChooseProductItem> mSourceProductItem;
    /**
     * Pending SKU requests keyed by callback hash code. inventoryCallback fills it and
     * showProductItems empties it.
     */
    private HashMap<Integer, ChooseProductFragment.ProductsLoadedCallback> mProductsMap = new HashMap<>();
    /**
     * Bom materials keyed by product item ID, each holding its count. initWidget fills it from the
     * launch Bom, and a repeated item ID keeps the later entry. The same instance is handed to the
     * assemble keyboard and is read by onAssembleConfirmed and by type-23 checkout.
     */
    private HashMap<Long, ProductItemBean> mInitItemBeanMap = new HashMap<>();
    private ChooseProductFragment inventoryListFragment;
    /**
     * Adapter position saved by onItemAction, used when showProductDetail answers.
     */
    private int itemPosition = 0;

    private IWareHousePresenter warehousePresenter;
    private ICreateCountPresenter createCountPresenter;
    private IServicePresenter servicePresenter;
    private IChooseProductPresenter mChooseProductPresenter;
    private IProductSkuBeanPresenter skuBeanPresenter;

    private ClassificationPopup categoryPopup;
    private SkuSortPopup skuPopup;
    private InventorySortTypePopup inventoryCountPopup;
    private InventorySortTypePopup inventorySortPopup;

    // 输入键盘
    private ProductKeyboardView keyboardView;
    /**
     * Product the page was opened for when it is not the first activity. showTransactionDetail
     * sets it back to null once the list has selected it.
     */
    private ChooseProductItem searchProduct;

    // 盘点键盘
    private long warehouseID = 0L;
    private CountingKeyboard mCountingKeyboard;
    private AssembleKeyboard assembleKeyboard;

    /**
     * Lets the list fragment ask for SKU data for a batch of products and be answered through its
     * own callback.
     */
    public interface SkuCallback {
        void loadSku(List<ChooseProductItem> products, ChooseProductFragment.ProductsLoadedCallback callback);
    }

    /**
     * Connects the search box to searchProducts. Closing it restores the filter bar, reloads the
     * full list and hides the soft keyboard.
     */
    private SearchView.OnSearchListener searchListener = new SearchView.OnSearchListener() {
        @Override
        public void onClose() {
            searchOutLayout.setVisibility(View.VISIBLE);
            searchView.setVisibility(View.GONE);
            searchProducts("");
            KeyboardUtils.hideSoftInput(mContext, rootView);
        }

        @Override
        public void onSearch(String keyword) {
            searchProducts(keyword);
        }
    };

    private SkuCallback inventoryCallback = new SkuCallback() {
        @Override
        public void loadSku(List<ChooseProductItem> products, ChooseProductFragment.ProductsLoadedCallback callback) {
            // Pending callbacks are keyed by their hash code, which is the only id sent to the
            // presenter and back. showProductItems removes the entry, so each request is answered at most
            // once. Two callbacks with the same hash code share one slot, and the later one wins.
            int hashCode = callback.hashCode();
            mProductsMap.put(hashCode, callback);
            if (mChooseProductPresenter != null) {
                mChooseProductPresenter.loadSku(products, hashCode);
            }
        }
    };

    /**
     * Only onConfirm does any work: edited transactions go to the presenter's updateProduct, and
     * its result is returned to the keyboard.
     */
    private ProductKeyboardView.OnKeyBoardListener keyboardListener = new ProductKeyboardView.OnKeyBoardListener() {
        @Override
        public void onKeyInput(int code, String value) {

        }

        @Override
        public void onShow() {

        }

        @Override
        public boolean onConfirm(List<TransactionBean> data) {
            // An empty list returns true without calling the presenter.
            if (!data.isEmpty()) {
                return mChooseProductPresenter.updateProduct(data);
            }

            return true;
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onAmountInput(double value) {

        }

        @Override
        public void onKeyboardClosed() {

        }
    };


    /**
     * 启动呈现原料的商品选择页面。
     *
     * @param activity    启动的上下文
     * @param requestCode 请求码
     * @param bom         需要初始化的原料数据
     */
    public static void startWithBom(Activity activity, int requestCode, Bom bom) {
        // Type 23 is the Bom mode. initWidget reads the Bom back out of the intent, and type-23
        // checkout returns the edited Bom with RESULT_OK to the caller's requestCode.
        Intent intent = new Intent(activity, ChooseInventoryProductActivity.class);
        intent.putExtra("extra_key_manifest_type", 23);
        intent.putExtra("extra_key_Bom", bom);
        intent.putExtra("extra_key_is_first_activity", true);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The selected state marks that a remark exists; any non-empty text selects the button.
     */
    private void updateRemarkState(String remark) {
        if (TextUtils.isEmpty(remark)) {
            mRemarkBtn.setSelected(false);
        } else {
            mRemarkBtn.setSelected(true);
        }
    }

    public static void startWithFlag(Context context, boolean isFirstActivity) {
        startWithSku(context, isFirstActivity, null);
    }

    /**
     * Starts ChooseProductActivity, not this class, with the same extra keys that initWidget reads
     * here. FLAG_ACTIVITY_NEW_TASK is added only when isFirstActivity is true; Android requires
     * this flag when the context is not an activity.
     */
    public static void startWithSku(Context context, boolean isFirstActivity, ChooseProductItem product) {
        Intent intent = new Intent(context, ChooseProductActivity.class);
        intent.putExtra("extra_key_is_first_activity", isFirstActivity);
        intent.putExtra("extra_sku_product", product);
        if (isFirstActivity) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * A non-empty list gets a new fragment, added to fragment_choose_list, which uses
     * inventoryCallback for SKU loading. An empty list shows the empty layout, disables checkout
     * and price, and hides the add button for staff.
     */
    private void showProductList(ArrayList<ChooseProductItem> products) {
        if (products.size() != 0) {
            inventoryListFragment = ChooseProductFragment.newInstance(products, mManifestType);
            inventoryListFragment.setInventoryListener(inventoryCallback);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fragment_choose_list, inventoryListFragment);
            transaction.commit();

            commitTextView.setEnabled(true);
            priceTextView.setEnabled(true);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            commitTextView.setEnabled(false);
            if (PermissionManager.isStaff()) {
                emptyAddBtn.setVisibility(View.GONE);
            }

            commitTextView.setEnabled(false);
            priceTextView.setEnabled(false);
        }
    }

    private void showCategoryPopup() {
        categoryPopup.show(stockView);
    }

    // 过滤库存（正负）
    private void filterByStock(int filterType) {
        // Each branch copies matching items into a fresh list, and a filterType outside 0 to 3
        // yields an empty one. Example: stocks of 5, 0 and -2 with type 3 keep only the -2 item.
        ArrayList<ChooseProductItem> products = new ArrayList<>();

        if (filterType == 0) {
            products.addAll(mSourceProductItem);
        } else if (filterType == 2) {
            for (ChooseProductItem product : mSourceProductItem) {
                if (product.stock == 0.0) {
                    products.add(product);
                }
            }
        } else if (filterType == 3) {
            for (ChooseProductItem product : mSourceProductItem) {
                if (product.stock < 0.0) {
                    products.add(product);
                }
            }
        } else if (filterType == 1) {
            for (ChooseProductItem product : mSourceProductItem) {
                if (product.stock > 0.0) {
                    products.add(product);
                }
            }
        }

        // With no fragment yet, which happens when the loaded list was empty, the filtered list is
        // not shown anywhere.
        if (inventoryListFragment != null) {
            inventoryListFragment.loadProducts(products);
        }
    }

    /**
     * An empty SkuBean shows every product. Otherwise a product stays only if it has its own SKU
     * bean sharing at least one combination with the chosen one, so products without SKU data drop
     * out.
     */
    private void filterBySku(SkuBean sku) {
        ArrayList<ChooseProductItem> products = new ArrayList<>();

        if (SkuBean.isEmpty(sku)) {
            products.addAll(mSourceProductItem);
        } else {
            for (ChooseProductItem product : mSourceProductItem) {
                SkuBean productSkuBean = product.productSkuBean;
                if (productSkuBean != null) {
                    if (productSkuBean.containAtLeastOneCombo(sku)) {
                        products.add(product);
                    }
                }
            }
        }

        if (inventoryListFragment != null) {
            inventoryListFragment.loadProducts(products);
        }
    }

    // 切换仓库提示
    private void confirmWarehouseSwitch(final Warehouse targetWarehouse) {
        // Reuses the delete-confirm dialog layout with a warning text. Only the confirm button
        // changes the title and the presenter's warehouse; cancel just closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = View.inflate(mContext, R.layout.dialog_manifest_delete_view, null);

        builder.setView(view);
        ((TextView) view.findViewById(R.id.dialog_not_delete_tv)).setText("切换仓库将清空购物车!");
        TextView cancelTextView = (TextView) view.findViewById(R.id.dialog_not_delete_cancel_tv);
        TextView confirmTextView = (TextView) view.findViewById(R.id.dialog_not_delete_confirm_tv);
        final AlertDialog dialog = builder.create();

        confirmTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                titleTextView.setText(targetWarehouse.warehouseName);
                mChooseProductPresenter.setWarehouse(targetWarehouse.warehouseID);
            }
        });

        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Matches product.product.type exactly. Products with an empty type never match, whatever
     * category is chosen.
     */
    private void filterByType(String type) {
        ArrayList<ChooseProductItem> products = new ArrayList<>();
        for (ChooseProductItem product : mSourceProductItem) {
            String productType = product.product.type;
            if (!TextUtils.isEmpty(productType) && productType.equals(type)) {
                products.add(product);
            }
        }

        if (inventoryListFragment != null) {
            inventoryListFragment.loadProducts(products);
        }
    }

    private void showSkuPopup() {
        skuPopup.show(skuView);
    }

    /**
     * Sorts a copy, so mSourceProductItem keeps its order for later filters. Rule 0 uses new
     * ProductStockComparator(false) and rule 1 uses true. Other rules, such as 2 to 4, reload the
     * copy unsorted.
     */
    private void sortProducts(int sortRule) {
        ArrayList<ChooseProductItem> products = new ArrayList<>();
        products.addAll(mSourceProductItem);

        ProductStockComparator comparator = null;
        if (sortRule == 0) {
            comparator = new ProductStockComparator(false);
        } else if (sortRule == 1) {
            comparator = new ProductStockComparator(true);
        }

        if (comparator != null) {
            Collections.sort(products, comparator);
        }

        if (inventoryListFragment != null) {
            inventoryListFragment.loadProducts(products);
        }
    }

    /**
     * A product matches when its name, its pinyin from PinyinUtil.toPinyin, or its initials from
     * toInitials contains the keyword as typed. String.contains is case-sensitive, and an empty
     * keyword returns everything.
     */
    private void searchProducts(String keyword) {
        ArrayList<ChooseProductItem> products = new ArrayList<>();
        if (TextUtils.isEmpty(keyword)) {
            products.addAll(mSourceProductItem);
        } else {
            for (ChooseProductItem bean : mSourceProductItem) {
                String title = bean.product.name;
                String pinyin = PinyinUtil.toPinyin(title);
                String jianPin = PinyinUtil.toInitials(title);
                if (title.contains(keyword) || pinyin.contains(keyword) || jianPin.contains(keyword)) {
                    products.add(bean);
                }
            }
        }

        if (inventoryListFragment != null) {
            inventoryListFragment.loadProducts(products);
        }
    }

    /**
     * Category names are the part of each group key before the first "|", so "A|7" gives "A"; a
     * key without "|" is used whole. The list is reversed from the map's key order before it goes
     * to the popup. An empty map leaves the popup's items unchanged.
     */
    private void updateCategories(Map<String, ArrayList<ChooseProductItem>> map) {
        List<String> tempList = new ArrayList<>(map.keySet());
        if (tempList.size() != 0) {
            List<String> categories = new ArrayList<>();
            for (String temp : tempList) {
                String[] s = temp.split("\\|");
                String key = s[0];
                categories.add(key);
            }

            Collections.reverse(categories);
            categoryPopup.setItems(categories);
        }
    }

    private void showCountPopup() {
        inventoryCountPopup.show(openMenuView);
    }


    private void showSortPopup() {
        inventorySortPopup.show(sortView);
    }

    /**
     * Menu entries follow mWarehouseList order, so the index given to the click listener is also
     * an index into that list. The title is set from whichever warehouse matches warehouseID.
     */
    private void initWarehouseMenu() {
        List<String> menus = new ArrayList<>();

        if (mWarehouseList != null) {
            for (Warehouse warehouse : mWarehouseList) {
                if (warehouse.warehouseID == warehouseID) {
                    titleTextView.setText(warehouse.warehouseName);
                }

                menus.add(warehouse.warehouseName);
            }
        }

        mWareHouseDropDown = new ListPopupMenu(mContext, null, menus, false);
        mWareHouseDropDown.setBackgroundResource(R.drawable.maillist_add_center);
        mWareHouseDropDown.setOnMenuItemClickListener(new ListPopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onClick(int index, String popContent) {
                Warehouse targetWarehouse = mWarehouseList.get(index);
                // Moving to another warehouse while something is counted asks first, because the
                // dialog warns that the cart will be cleared. Picking the same warehouse, or any
                // warehouse while the count is zero, goes straight to the presenter.
                if (targetWarehouse.warehouseID != warehouseID && mTotalCount > 0) {
                    confirmWarehouseSwitch(targetWarehouse);
                } else {
                    titleTextView.setText(targetWarehouse.warehouseName);
                    mChooseProductPresenter.setWarehouse(targetWarehouse.warehouseID);
                }
                return true;
            }
        });

        mWareHouseDropDown.setOnMenuDismissListener(new ListPopupMenu.OnMenuDismissListener() {
            @Override
            public void onMenuDismiss() {
                warehouseLinearLayout.setSelected(false);
            }
        });
    }

    private void initPopups() {
        initSkuPopup();
        initCategoryPopup();
        initCountPopup();
        initSortPopup();
    }

    private void initSortPopup() {
        inventorySortPopup = new InventorySortTypePopup(this);
        inventorySortPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                sortView.setSelected(false);
            }
        });

        // Labels for sortProducts positions 0 to 2, with mSortPopRealValue as the first selection.
        // Item clicks on this popup and on the stock popup both land in onItemClick.
        List<String> sortTypes = new ArrayList<>();
        sortTypes.add("库存从高到低");
        sortTypes.add("库存从低到高");
        sortTypes.add("不排序");

        inventorySortPopup.setData(sortTypes, mSortPopRealValue);
        inventorySortPopup.setOnItemClickListener(this);
    }

    private void initCountPopup() {
        inventoryCountPopup = new InventorySortTypePopup(this);
        inventoryCountPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                openMenuView.setSelected(false);
            }
        });

        // Positions 0 to 3 match filterByStock's all, positive, zero and negative branches.
        List<String> stockTypes = new ArrayList<>();
        stockTypes.add("全部");
        stockTypes.add("正库存");
        stockTypes.add("零库存");
        stockTypes.add("负库存");

        inventoryCountPopup.setData(stockTypes, selectInventoryFequencyPostion);
        inventoryCountPopup.setOnItemClickListener(this);
    }

    private void initCategoryPopup() {
        categoryPopup = new ClassificationPopup(this);
        categoryPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                stockView.setSelected(false);
            }
        });

        categoryPopup.setListener(this);
    }

    private void initSkuPopup() {
        skuPopup = new SkuSortPopup(this);
        // The answer arrives in showSku, which fills this popup, so skuBeanPresenter must already
        // be set when initPopups runs.
        skuBeanPresenter.querySkuTypeAndSkuValue();
        skuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                skuView.setSelected(false);
            }
        });

        skuPopup.setListener(new SkuSortPopup.OnSkuConfirmListener() {
            @Override
            public void onSkuConfirmed(SkuBean sku) {
                // Closes the other popups so only one filter view stays open. The SKU filter then
                // replaces whatever list the others produced.
                dismissSortPopup();
                dismissCategoryPopup();
                dismissCountPopup();

                filterBySku(sku);
            }
        });
    }

    private void dismissSortPopup() {
        if (inventorySortPopup != null) {
            inventorySortPopup.dismiss();
        }
    }

    private void dismissCategoryPopup() {
        if (categoryPopup != null) {
            categoryPopup.dismiss();
        }
    }

    private void dismissSkuPopup() {
        if (skuPopup != null) {
            skuPopup.dismiss();
        }
    }

    private void dismissCountPopup() {
        if (inventoryCountPopup != null) {
            inventoryCountPopup.dismiss();
        }
    }

    @Override
    protected String getPageId() {
        return "ChooseInventoryProductActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initWidget uses the warehouse, service and SKU presenter fields at once. addPresenter
        // fills those fields, so they must be set before findWidget and initWidget run.
        PresenterBinder.createPresenters(this, IWareHousePresenter.class,
                IChooseProductPresenter.class, ICreateCountPresenter.class,
                IServicePresenter.class, IProductSkuBeanPresenter.class);
        super.onCreate(savedInstanceState);


        // Inflated by hand so that rootView is available for hiding the soft keyboard when search
        // closes.
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_choose_inventory_product, null);
        setContentView(rootView);

        findWidget();
        initWidget();
        setListener();
    }

    @Override
    protected void onDestroy() {
        // Dismisses any loading dialog before the window goes away.
        hideLoading();
        super.onDestroy();
    }

    @Override
    protected void findWidget() {
        super.findWidget();
        backImageView = findViewById(R.id.left_function_iv);
        titleTextView = (TextView) findViewById(R.id.center_title_tv);
        warehouseLinearLayout = (LinearLayout) findViewById(R.id.title_ware_house_ll);
        scanCodeImageView = (ImageView) findViewById(R.id.common_title_function_iv);
        scanCodeImageView2 = (ImageView) findViewById(R.id.common_title_function2_iv);
        scanCodeImageView3 = (ImageView) findViewById(R.id.common_title_function3_iv);

        priceTextView = (MoneyTextView) findViewById(R.id.choose_product_cost_value_tv);
        commitTextView = (TextView) findViewById(R.id.choose_product_checkout_btn);
        emptyLayout = (RelativeLayout) findViewById(R.id.choose_product_empty_rl);
        emptyAddBtn = (TextView) findViewById(R.id.choose_product_empty_add_bt);

        searchOutLayout = findViewById(R.id.inventory_sort_out_ll);
        sortView = findViewById(R.id.inventory_sort_ll);
        stockView = findViewById(R.id.inventory_sort_category_ll);
        skuView = findViewById(R.id.inventory_sku_ll);
        openMenuView = findViewById(R.id.inventory_count_ll);
        searchIconView = findViewById(R.id.inventory_search_iv);
        searchView = (SearchView) findViewById(R.id.inventory_search_container);
        searchView.setHint("请输入商品名称/拼音首字母");
        mRemarkBtn = findViewById(R.id.choose_product_remark_btn);
        mShoppingCartView = findViewById(R.id.choose_product_shopping_cart);
        mBottomTextView = (TextView) findViewById(R.id.choose_product_count_tv);
        mCountingKeyboard = (CountingKeyboard) findViewById(R.id.keyboard_manifest_inventory_view);
        keyboardView = (ProductKeyboardView) findViewById(R.id.keyboard_view);
        assembleKeyboard = (AssembleKeyboard) findViewById(R.id.keyboard_product_assemble_view);
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        scanCodeImageView2.setVisibility(View.GONE);
        scanCodeImageView3.setVisibility(View.GONE);
        scanCodeImageView.setVisibility(View.VISIBLE);
        scanCodeImageView.setImageResource(R.drawable.icon_scan_billing);

        Intent intent = getIntent();
        isNavigateFromPending = intent.getBooleanExtra("isNavigateFromPending", false);
        mIsFirstActivity = intent.getBooleanExtra("extra_key_is_first_activity", true);
        mManifestType = intent.getIntExtra("extra_key_manifest_type", -1);
        mWasteType = intent.getIntExtra("extra_key_waste_type", -1);
        mBom = (Bom) intent.getParcelableExtra("extra_key_Bom");
        // A Bom is usable only with a non-zero goodsItemID or a non-empty productUUID. finish()
        // does not return from this method, so the rest of the setup still runs on the finishing
        // activity.
        if (mManifestType == 23) {
            this.scanCodeImageView.setVisibility(View.GONE);
            if (mBom == null || (mBom.goodsItemID == 0 && TextUtils.isEmpty(mBom.productUUID))) {
                ToastUtils.showLongToast(mContext, "原料数据错误");
                finish();
            } else {
                // materials and materialCounts are read as parallel arrays by index, so
                // materialCounts needs at least as many entries as materials.
                int size = mBom.materials.length;
                if (size > 0) {
                    mInitItemBeanMap.clear();
                    for (int i = 0; i < size; i++) {
                        ProductItemBean candidate = new ProductItemBean(mBom.materials[i], mBom.materialCounts[i]);
                        mInitItemBeanMap.put(mBom.materials[i].itemId, candidate);
                    }
                }
            }
        }

        if (!mIsFirstActivity) {
            searchProduct = (ChooseProductItem) intent.getParcelableExtra("extra_sku_product");
        }

        // Types 8 and 23 show a selected-count text and a "确定" button instead of the cart, price,
        // remark and "结账".
        if (mManifestType == 8 || mManifestType == 23) {
            mBottomTextView.setVisibility(View.VISIBLE);
            mShoppingCartView.setVisibility(View.GONE);
            priceTextView.setVisibility(View.GONE);
            mRemarkBtn.setVisibility(View.GONE);
            commitTextView.setText("确定");
        } else {
            mBottomTextView.setVisibility(View.GONE);
            mShoppingCartView.setVisibility(View.VISIBLE);
            priceTextView.setVisibility(View.VISIBLE);
            mRemarkBtn.setVisibility(View.VISIBLE);
            commitTextView.setText("结账");
        }

        if (mWasteType == 0 || mWasteType == 1) {
            mCountingKeyboard.setProductCountWaste(true);
        }

        // Popups come first because initSkuPopup starts the SKU query. The warehouse query and
        // service binding then start the loading chain through showWarehouses and bindService.
        initPopups();
        warehousePresenter.queryAllWareHouse();
        servicePresenter.bindManifestOpService();
    }

    @Override
    protected void setListener() {
        super.setListener();
        ButtonTouchListener buttonTouchListener = new ButtonTouchListener();
        backImageView.setOnClickListener(this);
        backImageView.setOnTouchListener(buttonTouchListener);
        scanCodeImageView.setOnClickListener(this);
        scanCodeImageView.setOnTouchListener(buttonTouchListener);
        mRemarkBtn.setOnClickListener(this);
        mRemarkBtn.setOnTouchListener(buttonTouchListener);
        commitTextView.setOnClickListener(this);
        commitTextView.setOnTouchListener(buttonTouchListener);
        mShoppingCartView.setOnClickListener(this);
        mShoppingCartView.setOnTouchListener(buttonTouchListener);
        keyboardView.setOnKeyBoardListener(keyboardListener);
        mCountingKeyboard.setOnClickOkListener(this);
        assembleKeyboard.setOnConfirmListener(this);
        emptyAddBtn.setOnClickListener(this);
        warehouseLinearLayout.setOnClickListener(this);

        sortView.setOnClickListener(this);
        stockView.setOnClickListener(this);
        skuView.setOnClickListener(this);
        openMenuView.setOnClickListener(this);
        searchIconView.setOnClickListener(this);
        searchView.setOnSearchViewClickListener(searchListener);
    }

    /**
     * Each press closes one layer, in this order: counting keyboard, assemble keyboard, product
     * keyboard, and only then the page.
     */
    @Override
    public void onBackPressed() {
        if (mCountingKeyboard.isShown()) {
            mCountingKeyboard.hide();
        } else if (assembleKeyboard.isShown()) {
            assembleKeyboard.hide();
        } else if (keyboardView != null && keyboardView.getVisibility() == View.VISIBLE) {
            keyboardView.setVisibility(View.GONE);
        } else {
            // A shown cart badge means the cart has items. The prompt's word depends on the
            // presenter's manifest type: 0 gives "进货", anything else "出货". The finishing listener
            // calls the superclass method directly, so this override's checks are not run again.
            if (mShoppingCartCountView != null && mShoppingCartCountView.isShown() && !isNavigateFromPending && mIsFirstActivity) {
                String type = mChooseProductPresenter.getManifestType() == 0 ? "进货" : "出货";
                DialogUtils.showConfirmDialog(mContext, "", "您有未完成的货单,是否结束本次" + type + "?",
                        "继续" + type, "结束", null,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ChooseInventoryProductActivity.super.onBackPressed();
                            }
                        }).show();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 1 comes from the scan screen started in onClick and 2 from the remark editor.
        // Codes 1 and 3 both ask the presenter to locate the returned product in the list.
        switch (requestCode) {
            case 1:
                // 条形码，扫码单品录入，完成
                if (resultCode == Activity.RESULT_OK && data != null) {
                    ChooseProductItem product = (ChooseProductItem) data.getParcelableExtra("extra_sku_product");
                    mChooseProductPresenter.findProductPosition(product.product);
                }
                break;

            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        // A missing remark counts as empty and unselects the button.
                        String remark = bundle.getString("extra.result", "");
                        updateRemarkState(remark);
                        mChooseProductPresenter.updateRemark(remark);
                    }
                }
                break;

            case 3:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    ChooseProductItem product = (ChooseProductItem) data.getParcelableExtra("extra_key_search_product");
                    mChooseProductPresenter.findProductPosition(product.product);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // 切换仓库
        if (id == R.id.title_ware_house_ll) {
            // showWarehouses sets mWarehouseList and then builds mWareHouseDropDown, so a
            // non-null list means the menu exists.
            if (mWarehouseList != null) {
                // Centres the menu horizontally: with a 1080-pixel screen and a 400-pixel menu,
                // the x offset is (1080 - 400) / 2 = 340.
                int screenWidth = ScreenUtils.getScreenWidth(mContext);
                int menuWidth = mWareHouseDropDown.getMenuWidth();
                mWareHouseDropDown.showAsDropDown((View) warehouseLinearLayout.getParent(), (screenWidth - menuWidth) / 2, 0);
            }
        }

        // 导航栏左侧功能托
        if (id == R.id.left_function_iv) {
            onBackPressed();
        }
        // 扫码单品管理
        if (id == R.id.common_title_function_iv) {
            ScanCodeBillingActivity.start(this, 1);
        }

        if (id == R.id.choose_product_empty_add_bt) {
            ProductEditActivity.start(this, null);
        }

        //库存排序
        if (id == R.id.inventory_sort_ll) {
            // Opens one popup per header. Each popup's dismiss listener clears the header's
            // selected state.
            sortView.setSelected(true);
            showSortPopup();
        } else if (id == R.id.inventory_sort_category_ll) {
            stockView.setSelected(true);
            showCategoryPopup();
        } else if (id == (R.id.inventory_sku_ll)) {
            skuView.setSelected(true);
            showSkuPopup();
        } else if (id == R.id.inventory_count_ll) {
            openMenuView.setSelected(true);
            showCountPopup();
        } else if (id == R.id.inventory_search_iv) {
            // Opening search dismisses the stock, SKU and category popups and resets the stock
            // filter position to 0. It then swaps the filter bar for an empty, focused search box.
            dismissCountPopup();
            dismissSkuPopup();
            dismissCategoryPopup();

            selectInventoryFequencyPostion = 0;
            searchOutLayout.setVisibility(View.GONE);
            searchView.setVisibility(View.VISIBLE);
            searchView.setText("");
            searchView.requestFocus();
        }

        // 完成
        if (id == R.id.choose_product_checkout_btn) {
            // Type 8 needs a non-zero count, then opens the waste or stocktake manifest depending
            // on mWasteType. Type 23 needs at least one material. Other types go to checkout only
            // while the cart badge is visible.
            if (8 == mManifestType) {
                if (mTotalCount == 0) {
                    ToastUtils.showToast(mContext, getString(R.string.toast_choose_product_list_add_null));
                } else {
                    if (mWasteType == 0 || mWasteType == 1) {
                        SaleManifestActivity.startWaste(mContext);
                    } else {
                        SaleManifestActivity.startStocktake(mContext);
                    }
                }
            } else if (23 == mManifestType) {
                if (mInitItemBeanMap.size() == 0) {
                    ToastUtils.showToast(mContext, getString(R.string.toast_choose_product_list_add_null));
                } else {
                    int size = mInitItemBeanMap.size();
                    // Map values are written back into three parallel Bom arrays with one index i,
                    // so each ID, count and item stay aligned. Their order follows the HashMap's
                    // iteration order, not the order of the launch Bom.
                    ProductItemBean[] itemBeens = new ProductItemBean[size];
                    itemBeens = mInitItemBeanMap.values().toArray(itemBeens);
                    mBom.materialIDs = new long[size];
                    mBom.materialCounts = new double[size];
                    mBom.materials = new ProductItem[size];
                    for (int i = 0; i < size; i++) {
                        mBom.materialIDs[i] = itemBeens[i].productItem.itemId;
                        mBom.materialCounts[i] = itemBeens[i].count;
                        mBom.materials[i] = itemBeens[i].productItem;
                    }

                    Intent result = new Intent();
                    result.putExtra("extra_key_Bom", mBom);
                    setResult(Activity.RESULT_OK, result);
                    finish();
                }
            } else {
                if (mShoppingCartCountView != null && mShoppingCartCountView.isShown()) {
                    CheckoutActivity.start(mContext);
                } else {
                    ToastUtils.showToast(mContext, getString(R.string.toast_choose_product_list_add_null));
                }
            }
        }

        // 跳转购物车
        if (id == R.id.choose_product_shopping_cart) {
            // Opens the cart only while the badge shows it has items.
            if (mShoppingCartCountView != null && mShoppingCartCountView.isShown()) {
                SaleManifestActivity.start(mContext);
            }
        }

        // 备注
        if (id == R.id.choose_product_remark_btn) {
            EditActivity.start(this, 2, mChooseProductPresenter.getRemark(), "备注", true);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Both InventorySortTypePopup instances use the same list id. Whichever popup is showing
        // decides whether the position is a stock filter or a sort rule.
        if (parent.getId() == R.id.sort_list_popup_window_lv) {
            if (inventoryCountPopup.isShowing()) {
                dismissSkuPopup();
                dismissCategoryPopup();
                dismissSortPopup();

                selectInventoryFequencyPostion = position;
                inventoryCountPopup.selectItem(selectInventoryFequencyPostion);
                filterByStock(selectInventoryFequencyPostion);
                inventoryCountPopup.dismiss();
            }

            if (inventorySortPopup != null && inventorySortPopup.isShowing()) {
                dismissCountPopup();
                dismissSkuPopup();
                dismissCategoryPopup();

                // The popup is marked with the raw position before 2 is added for staff. For staff
                // the result is 2 to 4, which never sorts.
                mSortPopRealValue = position;
                inventorySortPopup.selectItem(mSortPopRealValue);
                if (PermissionManager.isStaff()) {
                    mSortPopRealValue = mSortPopRealValue + 2;
                }
                sortProducts(mSortPopRealValue);
                inventorySortPopup.dismiss();
            }
        }
    }

    @Override
    public void onAssembleConfirmed() {
        // The map is the one given to the assemble keyboard, so its size here is the number of
        // materials now chosen. An empty map leaves the text and the fragment as they were.
        if (mInitItemBeanMap.size() > 0) {
            mBottomTextView.setText(String.format(Locale.getDefault(), "已选择%d个单品", mInitItemBeanMap.size()));
            if (inventoryListFragment != null) {
                inventoryListFragment.setItemMap(mInitItemBeanMap);
                inventoryListFragment.collapseItems();
            }
        }
    }

    @Override
    public void showPriceRange(double minPrice, double maxPrice) {
        // Only the minimum price is shown; maxPrice is not used.
        priceTextView.setAmount(minPrice);
    }

    @Override
    public void showTransactionCount(int totalCount) {
        // Any type other than 8, including 23, goes through the badge branch. The badge is created
        // on the first positive count and hidden at zero. Back, checkout and cart clicks treat its
        // visibility as a non-empty cart.
        mTotalCount = totalCount;

        if (mManifestType == 8) {
            mBottomTextView.setText(String.format(Locale.getDefault(), "已选择%d个单品", totalCount));
        } else {
            if (totalCount > 0) {
                if (mShoppingCartCountView == null) {
                    mShoppingCartCountView = new BadgeTextView(this, mShoppingCartView);
                    mShoppingCartCountView.setBadgeResource(R.drawable.bg_badge_red);
                    mShoppingCartCountView.setBadgePosition(2);
                    mShoppingCartCountView.setTextSize(11);
                    mShoppingCartCountView.setGravity(Gravity.CENTER);
                }

                if (!mShoppingCartCountView.isShown()) {
                    mShoppingCartCountView.show();
                }
                mShoppingCartCountView.setText(String.valueOf(totalCount));
            } else {
                if (mShoppingCartCountView != null) {
                    mShoppingCartCountView.hide();
                }
            }
        }
    }

    @Override
    public void showTransactionDetail(int groupPosition, int position) {
        // groupPosition is not used; the fragment selects by position alone.
        inventoryListFragment.selectItem(position);
        // Clearing it stops showProductItems from looking the product up again on later batches.
        searchProduct = null;
    }

    @Override
    public void showProductRecord(int manifestType, String manifestNumber, long manifestDate, String remark, long warehouseId) {
        // Replaces the launch type and warehouse with the record's values, then titles the page
        // from the matching warehouse.
        mManifestType = manifestType;
        this.warehouseID = warehouseId;

        if (mWarehouseList != null) {
            for (Warehouse warehouse : mWarehouseList) {
                if (warehouse.warehouseID == warehouseId) {
                    titleTextView.setText(warehouse.warehouseName);
                }
            }
        }

        updateRemarkState(remark);
    }

    @Override
    public void showManifestTransactions(int manifestType, List<Manifest.ManifestTransaction> transactions) {
        // For type 8, expanded rows collapse whenever the manifest's transactions are delivered.
        if (8 == manifestType && inventoryListFragment != null) {
            inventoryListFragment.collapseItems();
        }
    }

    @Override
    public void onClassificationSelected(int index, String content) {
        dismissSortPopup();
        dismissCountPopup();
        dismissSkuPopup();
        // content is a category name produced by updateCategories.
        filterByType(content);
    }

    @Override
    public void addProductItem(ChooseProductItem item) {

    }

    @Override
    public void removeProductItem(@Nullable ChooseProductItem item) {

    }

    private ChooseProductAdapter2 adapter;

    @Override
    public void onItemSelected(ChooseProductItem item) {
        // skuMap stays null when the item has no SKU bean, so a non-null skuMap means the bean
        // exists, which the type-23 loop relies on.
        HashMap<String, List<SKUValue>> skuMap = null;
        if (item.productSkuBean != null) {
            skuMap = item.productSkuBean.getSkuMap();
        }
        if (mManifestType == 23) {
            Product product = item.product;

            List<ProductItem> itemArrayList = new ArrayList<>();
            if (skuMap != null && !skuMap.isEmpty()) {
                // A product item is kept only if every one of its SKU values is in the chosen
                // bean; an item with no SKU values passes. Example: with red and L chosen, an item
                // {red, L} is kept and {blue, L} is dropped.
                for (ProductItem candidate : product.productItems) {
                    SKUValue[] values = candidate.skuValues;
                    boolean filter = true;
                    for (SKUValue value : values) {
                        if (!item.productSkuBean.contains(value)) {
                            filter = false;
                            break;
                        }
                    }

                    if (filter) {
                        itemArrayList.add(candidate);
                    }
                }
            } else {
                itemArrayList.addAll(Arrays.asList(item.product.productItems));
            }

            // Offers the candidate items on the assemble keyboard, together with the shared
            // material map.
            assembleKeyboard.setTitleName(product.name);
            assembleKeyboard.setItems(itemArrayList, mInitItemBeanMap);
            assembleKeyboard.show();
        } else {
            // Other types hand the product and its SKU map, possibly null, to the presenter.
            mChooseProductPresenter.chooseProduct(item.product, skuMap);
        }
    }

    @Override
    public void onItemPositionChanged(ChooseProductItem item, int unitIndex) {
        // Works on a clone so the list item's product keeps its own unit. The clone takes the unit
        // UUID, name, digits and price of productItems[unitIndex]. lastPurchasePrice comes from
        // the map under that unit UUID, or 0.0 when the key is absent.
        Product product = item.product.clone();
        HashMap<String, Double> lastPurchasePriceMap = item.product.lastPurchasePriceMap;
        ProductItem unitItem = item.product.productItems[unitIndex];
        product.unitUUID = unitItem.unitUUID;
        product.unit = unitItem.unitName;
        product.unitDigit = unitItem.unitDigits;
        product.sellPrice = unitItem.itemPrice;
        if (lastPurchasePriceMap.containsKey(product.unitUUID)) {
            product.lastPurchasePrice = lastPurchasePriceMap.get(product.unitUUID).doubleValue();
        } else {
            product.lastPurchasePrice = 0.0;
        }

        // For type 23, only that one unit item is offered on the assemble keyboard.
        if (mManifestType == 23) {
            List<ProductItem> itemArrayList = new ArrayList<>();
            itemArrayList.add(unitItem);
            String name = product.name;
            assembleKeyboard.setTitleName(name);
            assembleKeyboard.setItems(itemArrayList, mInitItemBeanMap);
            assembleKeyboard.show();
        } else {
            mChooseProductPresenter.chooseProduct(product, null);
        }
    }

    @Override
    public void onItemAction(ChooseProductAdapter2 adapter, ChooseProductItem item, int position) {
        // Each call replaces the saved adapter and position, which showProductDetail uses when the
        // detail arrives.
        this.adapter = adapter;
        this.itemPosition = position;
        Product product = item.product;
        mChooseProductPresenter.loadInventoryDetail(product);
    }

    @Override
    public void showProductDetail(Product product, InventoryDetail sku) {
        // Marks the row saved by onItemAction as having its SKU detail loaded, keyed by the
        // product UUID.
        if (adapter != null) {
            String uuid = product.getUuid();
            adapter.markSkuLoaded(uuid, sku, itemPosition);
        }
    }

    @Override
    public void showProductComparison(Product product, InventoryDetail sku, Product newProduct) {

    }

    @Override
    public void showProductTransaction(Product product, Product newProduct, Manifest.ManifestTransaction transaction) {

    }

    @Override
    public void updateProductDetail(Product product, InventoryDetail sku) {

    }

    @Override
    public boolean matches(Product product, SKUValue sku) {
        // The adapter asks this to decide whether a SKU value is chosen; the presenter holds that
        // state.
        return mChooseProductPresenter.isSkuValueSelected(product, sku);
    }

    @Override
    public void showWarehouse(Warehouse warehouse) {

    }

    @Override
    public void showSkuDetail(Product product, HashMap<String, List<SKUValue>> skuMap, InventoryDetail skuProductStock) {
        // SKU detail for a counted product is passed on to the counting presenter along with its
        // stock.
        if (createCountPresenter != null) {
            createCountPresenter.chooseCountProduct(product, skuMap, skuProductStock);
        }
    }

    @Override
    public void showSearchedProducts(List<ChooseProductItem> list) {

    }

    @Override
    public void showCountManifest(String manifestID, long startTime) {

    }

    @Override
    public void saveCountTransactions(List<CountingTransaction> list) {

    }

    public void onCountingStarted() {

    }

    @Override
    public void onCountTransactionsChanged(List<CountingTransaction> list) {

    }

    @Override
    public void onCountListEvent(List<CountingTransaction> list) {
        // An empty list leaves the keyboard closed. Otherwise the first entry's product name
        // becomes the title.
        if (!list.isEmpty()) {
            String title = list.get(0).productName;
            mCountingKeyboard.setTitle(title);
            mCountingKeyboard.setTransactions(list);
            mCountingKeyboard.show();
        }
    }

    @Override
    public void onCountingConfirmed(List<CountingTransaction> transactions) {
        // Confirmed counts go back to the counting presenter, which updates the count manifest.
        if (createCountPresenter != null) {
            createCountPresenter.updateCountManifest(transactions);
        }
    }

    @Override
    public void showEmpty() {
        // Dismisses any earlier dialog before creating a new one, so mLoadingDialog holds at most
        // one for hideLoading and onDestroy to dismiss.
        hideLoading();
        mLoadingDialog = LoadingDialogs.createDialog(this);
    }

    @Override
    public void hideLoading() {
        DialogUtils.dismissDialog(mLoadingDialog);
    }

    @Override
    public void refreshTransactions(List<TransactionBean> data) {
        // Only the first transaction is read. SKU values are joined with "; " and the first
        // character is dropped: values A and B give "; A; B", then " A; B". The dialog then reads
        // "Name A; B 库存不足" with one "确定" button.
        if (data != null) {
            Manifest.ManifestTransaction manifestTransaction = data.get(0).getManifestTransaction();
            StringBuilder productBuilder = new StringBuilder(manifestTransaction.getProductName());
            SKUValue[] productSKUValues = manifestTransaction.getSkuValues();
            if (productSKUValues != null && productSKUValues.length != 0) {
                StringBuilder builder = new StringBuilder();
                for (SKUValue skuValue : productSKUValues) {
                    builder.append("; ").append(skuValue.getSkuValue());
                }

                if (builder.length() > 1) {
                    builder.deleteCharAt(0);
                }

                productBuilder.append(builder);
            }

            DialogUtils.showMessageWithButtonAndListener(mContext, "", productBuilder.toString() + " 库存不足", "确定", null).show();
        }
    }

    @Override
    public void addPresenter(IPresenter presenter) {
        super.addPresenter(presenter);

        // The else-if chain stores a presenter only in the first field whose interface it
        // implements, in the order checked here.
        if (presenter instanceof IServicePresenter) {
            this.servicePresenter = (IServicePresenter) presenter;
        } else if (presenter instanceof IChooseProductPresenter) {
            this.mChooseProductPresenter = (IChooseProductPresenter) presenter;
        } else if (presenter instanceof IWareHousePresenter) {
            this.warehousePresenter = (IWareHousePresenter) presenter;
        } else if (presenter instanceof ICreateCountPresenter) {
            this.createCountPresenter = (ICreateCountPresenter) presenter;
        } else if (presenter instanceof IProductSkuBeanPresenter) {
            this.skuBeanPresenter = (IProductSkuBeanPresenter) presenter;
        }
    }

    @Override
    public void bindService(@NonNull ManifestOperateService service) {
        // Type 8 is read from the launch intent here, not from mManifestType, which
        // showProductRecord may overwrite. For type 23 the service manifest is reset before the
        // presenter receives the service.
        if (getIntent().getIntExtra("extra_key_manifest_type", -1) == 8) {
            createCountPresenter.initManifestService(service);
            createCountPresenter.startCountingService();
        } else if (mManifestType == 23) {
            service.resetManifest();
        }
        // The presenter gets the service before either load starts. Type 23 loads products with
        // their items; every other type loads products with inventory.
        mChooseProductPresenter.init(service);
        if (mManifestType == 23) {
            mChooseProductPresenter.loadProductAndItems();
        } else {
            mChooseProductPresenter.loadProductAndInventory();
        }
    }

    @Override
    public void showWarehouses(List<Warehouse> warehouses) {
        // Rebuilt on every call. Keeps warehouses with status 0 and an ID other than 1, then
        // rebuilds the drop-down from them.
        mWarehouseList = new ArrayList<>();
        for (Warehouse warehouse : warehouses) {
            if (warehouse.warehouseStatus == 0 && warehouse.warehouseID != 1L) {
                mWarehouseList.add(warehouse);
            }
        }

        initWarehouseMenu();
    }

    @Override
    public void onSaveFinished(boolean isSuccess, String failedMessage) {
        // Finishes the page only on success; the failure message is not shown here.
        if (isSuccess) {
            finish();
        }
    }

    @Override
    public void onSaveFinishedWithError(boolean isSuccess, String failedMessage) {
        if (isSuccess) {
            finish();
        }
    }

    @Override
    public void showGroupedProducts(Map<String, ArrayList<ChooseProductItem>> products) {
        hideLoading();

        // Flattens every group into one list in the map's key order. That list becomes the source
        // for all filters, and the same map supplies the category names.
        ArrayList<ChooseProductItem> tmpItems = new ArrayList<>();
        for (String key : products.keySet()) {
            tmpItems.addAll(products.get(key));
        }
        mSourceProductItem = tmpItems;
        showProductList(tmpItems);
        updateCategories(products);
    }

    @Override
    public void showFilteredGroups(Map<String, ArrayList<ChooseProductItem>> products) {
        // Reads the current warehouse back from the presenter; the map itself is not used here.
        warehouseID = mChooseProductPresenter.getWarehouse();
        if (inventoryListFragment != null) {
            inventoryListFragment.collapseItems();
        }
    }

    @Override
    public void showProductItems(List<ChooseProductItem> data, int hashCode) {
        // A hash code that is not pending, such as a repeated answer, is ignored.
        if (mProductsMap.containsKey(hashCode)) {
            ChooseProductFragment.ProductsLoadedCallback callback = mProductsMap.remove(hashCode);
            if (callback != null) {
                // When the page was opened for one product, every answered batch asks for that
                // product's position again, until showTransactionDetail clears searchProduct.
                if (!mIsFirstActivity && searchProduct != null) {
                    mChooseProductPresenter.findProductPosition(searchProduct.product);
                }
                callback.onProductsLoaded(data);
            }
        }
    }

    @Override
    public void showOperationResult(boolean isSuccess, String failedMessage) {

    }

    @Override
    public void showTransactionItems(List<TransactionBean> transactions, int position) {
        // The keyboard's confirm comes back through keyboardListener.onConfirm to the presenter.
        keyboardView.setTransactions(transactions, position);
        keyboardView.show();
    }

    @Override
    public void showSku(SkuBean sku) {
        // Answers the query started in initSkuPopup.
        skuPopup.populateSkuList(sku);
    }
}
