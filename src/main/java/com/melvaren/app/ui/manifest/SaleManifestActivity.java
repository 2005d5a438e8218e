/*
 * Runs one manifest-entry screen whose behaviour turns on an integer manifest type and on whether
 * it was opened for a dining table. The static start methods put the type, the waste type, the
 * table and the edit flag into the intent, and initWidget reads them. bindService then replaces
 * the type with the one reported by the bound ManifestOperateService and starts the presenter for
 * that type. Presenters call back into the many view methods here, which fill a single
 * SwipeMenuListView with the adapter that fits the type and open the matching keyboard. The type
 * field, the shared transaction lists, selectedTransaction and product carry state from a
 * swipe-menu click, through the presenter round trip, to the keyboard that finally opens, and the
 * checkout button sends the save to the presenter for the current type.
 */
package com.melvaren.app.ui.manifest;

import com.melvaren.app.R;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.bean.ChooseProductItem;
import com.melvaren.app.bean.PinYinInventoryDetail;
import com.melvaren.app.bean.SkuBean;
import com.melvaren.app.bean.TransactionBean;
import com.melvaren.app.callback.InventoryView;
import com.melvaren.app.callback.ManifestServiceView;
import com.melvaren.app.callback.PlaceholderView;
import com.melvaren.app.callback.ProductSelectView;
import com.melvaren.app.callback.TransactionListView;
import com.melvaren.app.callback.WarehouseView;
import com.melvaren.app.callback.assembling.AssemblingView;
import com.melvaren.app.callback.count.CreateCountView;
import com.melvaren.app.callback.dismounting.DismountingView;
import com.melvaren.app.callback.product.ProductView;
import com.melvaren.app.presenter.IChooseProductPresenter;
import com.melvaren.app.presenter.IInventoryPresenter;
import com.melvaren.app.presenter.IManifestOpPresenter;
import com.melvaren.app.presenter.IPresenter;
import com.melvaren.app.presenter.IPurchaseShipmentPresenter;
import com.melvaren.app.presenter.IServicePresenter;
import com.melvaren.app.presenter.IWareHousePresenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.presenter.assemblingmannifest.IAssemblingPresenter;
import com.melvaren.app.presenter.countmanifest.ICreateCountPresenter;
import com.melvaren.app.presenter.dismountingmanifest.IDismountingPresenter;
import com.melvaren.app.presenter.product.IProductPresenter;
import com.melvaren.app.ui.EditActivity;
import com.melvaren.app.ui.account.CheckoutActivity;
import com.melvaren.app.ui.counting.adapter.CountTransactionAdapter;
import com.melvaren.app.ui.manifest.adapter.GroupedManifestAdapter;
import com.melvaren.app.ui.manifest.adapter.TransactionListAdapter;
import com.melvaren.app.ui.product.ChooseProductActivity;
import com.melvaren.app.util.DateUtils;
import com.melvaren.app.util.DensityUtils;
import com.melvaren.app.util.DialogUtils;
import com.melvaren.app.widget.AssemblingKeyboard;
import com.melvaren.app.widget.ButtonTouchListener;
import com.melvaren.app.widget.DateTimePickerPopup;
import com.melvaren.app.widget.DismountingKeyboard;
import com.melvaren.app.widget.LoadingDialogs;
import com.melvaren.app.widget.ProductKeyboardView;
import com.melvaren.app.widget.WheelSelectView;
import com.melvaren.app.widget.keyboard.CountingKeyboard;
import com.melvaren.app.widget.keyboard.DiscountKeyboard;
import com.melvaren.app.widget.textview.MoneyTextView;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.lib.modcore.model.CountingTransaction;
import com.melvaren.lib.modcore.model.Cuisine;
import com.melvaren.lib.modcore.model.InventoryDetail;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modcore.model.ProductUnit;
import com.melvaren.lib.modcore.model.SKUValue;
import com.melvaren.lib.modcore.model.TableUsage;
import com.melvaren.lib.modcore.model.Warehouse;
import com.melvaren.lib.modservice.service.ManifestOperateService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 描述：点单
 */
public class SaleManifestActivity extends BaseActivity implements View.OnClickListener, SwipeMenuListView
        .OnMenuItemClickListener, PlaceholderView, TransactionListView, ManifestServiceView, WarehouseView,
        AssemblingView, CreateCountView, DismountingView, ProductView, ProductSelectView, InventoryView,
        CountTransactionAdapter.OnItemActionListener, AssemblingKeyboard.KeyboardListener,
        DismountingKeyboard.ClickListener, ProductKeyboardView.KeyBoardListener, CountingKeyboard.OnClickOkListener,
        DiscountKeyboard.DiscountKeyboardListener {
    //************************************ fields ********************************************//
    private IInventoryPresenter inventoryPresenter;
    private RelativeLayout rootLayout;
    private LinearLayout dateRegionLayout;
    private IWareHousePresenter wareHousePresenter;
    private TransactionListAdapter transactionAdapter;
    private CountTransactionAdapter countingAdapter;
    private GroupedManifestAdapter groupedAdapter;
    /**
     * Transactions grouped by a string key, set only by showGroupedTransactions. In the assembling
     * flow a swipe-menu position is turned back into a key with keyAt, and that key is loaded as a
     * product uuid, so the map's order must match the adapter's row order.
     */
    private ArrayMap<String, List<Manifest.ManifestTransaction>> groupedTransactions;
    /**
     * Row data for the list types that are neither grouped nor counting. showManifestTransactions
     * and updateTransactionList clear and refill this same list object, so the adapter holding it
     * sees the change, and swipe-menu positions index straight into it. It is null until one of
     * those methods, or onProductTransactionsLoaded, assigns it.
     */
    private List<Manifest.ManifestTransaction> manifestTransactions;
    /**
     * Rows of the counting list, replaced on every showCountTransactions call. onMenuItemClick
     * reads it by position when the type is 8.
     */
    private List<CountingTransaction> countingTransactions;

    private IServicePresenter servicePresenter;
    private IPurchaseShipmentPresenter purchaseShipmentPresenter;
    private ICreateCountPresenter createCountPresenter;
    private RelativeLayout manifestDateLayout;
    private RelativeLayout manifestDate2Layout;
    private LinearLayout manifestIdAndDateLayout;

    private TextView sourceWarehouseNameText;
    private TextView targetWarehouseNameText;
    private LinearLayout targetWarehouseSetLayout;
    private WheelSelectView targetWarehouseSelector;
    private LinearLayout transferManifestLayout;

    private IChooseProductPresenter chooseProductPresenter;
    private IDismountingPresenter dismountingPresenter;
    private IProductPresenter productPresenter;

    private TextView orderIdText;
    private TextView timeLabelText;
    private TextView dateText;
    private TextView date2Text;
    private MoneyTextView finalCostText;
    private TextView productCountText;
    private TextView titlePriceText;
    private LinearLayout costAmountLayout;
    private TextView tableAmountText;
    private SwipeMenuListView listView;
    private LinearLayout checkoutLayout;
    private LinearLayout checkoutCuisineLayout;
    private Button checkoutButton;
    private Button addButton;
    private Button finishButton;
    private ProductKeyboardView productKeyboard;
    private IAssemblingPresenter assemblingPresenter;
    private View remarkButton;
    private View backButton;
    private TextView titleText;
    /**
     * At most one loading dialog is kept: every place that creates one first dismisses the
     * previous one, and onDestroy dismisses it and clears the field.
     */
    private Dialog loadingDialog;
    private DiscountKeyboard discountKeyboard;
    private CountingKeyboard countingKeyboard;
    private AssemblingKeyboard assemblingKeyboard;

    private ImageView titleFunctionImage;
    private LinearLayout titleInfoLayout;
    private TextView titleInfoNameText;


    /**
     * Created on the first date click and reused afterwards; its listener is attached only at
     * creation.
     */
    private DateTimePickerPopup datePicker;
    private LinearLayout countTitleLayout;
    private IManifestOpPresenter manifestOpPresenter;
    private DismountingKeyboard dismountingKeyboard;

    /**
     * Read from the intent in initWidget. It only decides whether the title's add-product icon is
     * shown, and it never shows that icon in table mode.
     */
    private boolean isFromEditManifest;


    @Override
    public void showPriceRange(double minPrice, double maxPrice) {
    }

    /**
     * Does nothing for counting manifests (type 8). In table mode with a table usage, the second
     * line shows the guest count and the total to two decimals: for example, 4 guests and 12.5
     * give 就餐人数：4人   合计：￥12.50.
     */
    @Override
    public void showTotals(double totalAmount, double totalDiscount, double totalPaid, double totalChange) {
        if (8 != manifestType) {
            finalCostText.setAmount(totalAmount);
            if (chooseCuisine && tableUsage != null) {
                String text = String.format(Locale.CHINA, "就餐人数：%d人" + "   " + "合计：￥%.2f", tableUsage
                        .numOfCustomer, totalAmount);
                tableAmountText.setText(text);
            }
        }
    }

    @Override
    public void showTransactionCount(int count) {
        // Counting manifests write their own count text in showCountTransactions, so type 8 is
        // skipped here. A count of zero disables checkout, so an empty manifest cannot be
        // submitted from the button.
        if (8 != manifestType) {
            if (count == 0) {
                checkoutButton.setEnabled(false);
            } else {
                checkoutButton.setEnabled(true);
            }
            productCountText.setText(String.format("合计: %d个单品", count));
        }
    }

    @Override
    public void showTransactionDetail(int currentPage, int totalPages) {

    }

    @Override
    public void onItemAction(int position, CountingTransaction transaction) {
        listView.smoothOpenMenu(position);
    }

    @Override
    public void showProductRecord(int manifestType, String manifestNumber, long manifestDate, String remark, long warehouseId) {

    }

    /**
     * The type passed in overwrites the field. Transfer, dismounting and assembling hide the
     * id/date header in favour of the second date row and show an item count instead of cost; all
     * other types show the id, the date and the cost. The time here is used directly as
     * milliseconds, unlike showManifestDate, which takes seconds.
     */
    @Override
    public void showTransactionDetail(int manifestType, String orderId, long time, String remark, String numOfCustomer) {
        // For type 1, showTitleByType skips the sale title while chooseCuisine is on, so the table
        // title set in initWidget stays.
        showTitleByType(manifestType);
        this.manifestType = manifestType;
        if (6 == manifestType) {
            manifestIdAndDateLayout.setVisibility(View.GONE);
            manifestDate2Layout.setVisibility(View.VISIBLE);
            transferManifestLayout.setVisibility(View.VISIBLE);
            titlePriceText.setVisibility(View.GONE);
            productCountText.setVisibility(View.VISIBLE);
            costAmountLayout.setVisibility(View.GONE);
        } else if (7 == manifestType) {
            manifestIdAndDateLayout.setVisibility(View.GONE);
            manifestDate2Layout.setVisibility(View.VISIBLE);
            timeLabelText.setText("拆装时间");
            titlePriceText.setVisibility(View.GONE);
            productCountText.setVisibility(View.VISIBLE);
            transferManifestLayout.setVisibility(View.GONE);
            costAmountLayout.setVisibility(View.GONE);
        } else if (9 == manifestType) {
            manifestIdAndDateLayout.setVisibility(View.GONE);
            manifestDate2Layout.setVisibility(View.VISIBLE);
            timeLabelText.setText("拼装时间");
            titlePriceText.setVisibility(View.GONE);
            productCountText.setVisibility(View.VISIBLE);
            transferManifestLayout.setVisibility(View.GONE);
            costAmountLayout.setVisibility(View.GONE);
        } else {
            manifestDate2Layout.setVisibility(View.GONE);
            transferManifestLayout.setVisibility(View.GONE);
            manifestIdAndDateLayout.setVisibility(View.VISIBLE);
            titlePriceText.setVisibility(View.VISIBLE);
            productCountText.setVisibility(View.GONE);
            costAmountLayout.setVisibility(View.VISIBLE);
        }

        orderIdText.setText(orderId);
        Date date = new Date(time);
        // The date is shown on two lines. onClick parses dateText back with this same pattern, so
        // the two patterns must stay identical or the picker will not open.
        String dateString = DateUtils.formatDateWithPattern(date, "yyyy-MM-dd\r\nHH:mm:ss");
        dateText.setText(dateString);
        date2Text.setText(dateString);
        updateRemarkState(remark);
    }

    /**
     * Assembling and counting use the grouped and counting adapters, so their plain transaction
     * lists are ignored here. The first call copies the list into a new field list and builds the
     * adapter on it. Later calls clear and refill that same list and notify, so the adapter and
     * the field keep sharing one object.
     */
    @Override
    public void showManifestTransactions(int manifestType, List<Manifest.ManifestTransaction> list) {
        if (9 == manifestType || 8 == manifestType) {
            return;
        }
        if (transactionAdapter == null) {
            manifestTransactions = new ArrayList<>();
            manifestTransactions.addAll(list);
            transactionAdapter = new TransactionListAdapter(mContext, manifestTransactions, manifestType, this.listView);
            listView.setAdapter(transactionAdapter);
        } else {
            manifestTransactions.clear();
            manifestTransactions.addAll(list);
            transactionAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Takes seconds: the value is multiplied by 1000 before the Date is built, so 90 becomes
     * 90,000 ms. Only the second date row is updated, which is the row shown for transfer,
     * dismounting, assembling and counting.
     */
    public void showManifestDate(long date) {
        String dateString = DateUtils.formatDateWithPattern(new Date(1000 * date), "yyyy-MM-dd\r\nHH:mm:ss");
        date2Text.setText(dateString);
    }

    @Override
    public void hideProductKeyboard() {
        productKeyboard.setVisibility(View.GONE);
    }

    @Override
    public void onDoubleEvent(double value) {

    }

    @Override
    public void onStringEvent(int selectedFunction, String message) {
    }

    @Override
    public void addProductItem(ChooseProductItem chooseProductItem) {
    }

    @Override
    public void showInventoryItem(PinYinInventoryDetail pinYinInventoryDetail) {

    }

    @Override
    public void showSkuItem(SkuBean sku) {

    }

    @Override
    public void removeProductItem(@Nullable ChooseProductItem chooseProductItem) {

    }

    @Override
    public void showProductItems(List<ChooseProductItem> list, int manifestType) {
    }

    @Override
    public void onCuisineLoaded(Cuisine cuisine) {

    }

    /**
     * Passes the edited transaction straight to the dismounting presenter, whatever the current
     * type.
     */
    @Override
    public void updateTransaction(Manifest.ManifestTransaction transaction) {
        dismountingPresenter.updateTransaction(transaction);
    }

    @Override
    public void onTransactionDetailLoaded(Manifest.ManifestTransaction transaction, InventoryDetail inventoryDetail,
                                          Product product) {

    }

    @Override
    public void onProductLoaded(Product product) {

    }

    @Override
    public void showTransactionItems(List<TransactionBean> list, int type) {

    }

    @Override
    public void onProductsLoaded(List<Product> list) {

    }

    @Override
    public void onProductUnitsLoaded(List<ProductUnit> list) {

    }

    @Override
    public void onCuisinesLoaded(List<Cuisine> list) {

    }

    @Override
    public void showProductDetail(Product product, InventoryDetail inventoryDetail) {

    }

    @Override
    public void updateProductDetail(Product product, InventoryDetail inventoryDetail) {

    }

    /**
     * Last step of the dismounting edit flow. It combines selectedTransaction, stored when the row
     * was clicked or by showProductTransaction, with the inventory and product passed in, so that
     * field must still point at the row being edited.
     */
    @Override
    public void showProductComparison(Product product, InventoryDetail inventoryDetail, Product selectedProduct) {
        listView.closeMenu();
        dismountingKeyboard.setProductName(selectedProduct.name);
        dismountingKeyboard.setData(selectedTransaction, inventoryDetail, selectedProduct);
        dismountingKeyboard.show();
    }

    /**
     * Stores the transaction and the selected product for later steps, then loads the first
     * product by uuid. When onProductUpdated later arrives for type 7, it pairs the product stored
     * here (this.product) with the product it was given.
     */
    @Override
    public void showProductTransaction(Product product, Product selectedProduct, Manifest.ManifestTransaction
            manifestTransaction) {
        this.selectedTransaction = manifestTransaction;
        this.product = selectedProduct;
        productPresenter.queryOneProduct(product.uuid);
    }

    @Override
    public void showSkuDetail(Product product, HashMap<String, List<SKUValue>> hashMap, InventoryDetail inventoryDetail) {

    }

    /**
     * Assigns the given list itself to the field rather than copying it, and remembers the
     * product. The inventory query uses the warehouse of the first transaction, so the list must
     * hold at least one entry. showInventoryByKeyword later reads both fields to fill the
     * assembling keyboard.
     */
    @Override
    public void onProductTransactionsLoaded(Product product, List<Manifest.ManifestTransaction> list) {
        this.manifestTransactions = list;
        this.product = product;
        long warehouseID = this.manifestTransactions.get(0).warehouseID;
        inventoryPresenter.queryInventory(product.uuid, product.unitUUID, warehouseID);
    }

    @Override
    public void showWarehouse(Warehouse warehouse) {

    }

    /**
     * 录单。
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, SaleManifestActivity.class);
        context.startActivity(intent);
    }

    /**
     * Type 8 with no waste extra, so wasteType stays -1 and checkout calls saveCountManifest.
     */
    public static void startStocktake(Context context) {
        Intent intent = new Intent(context, SaleManifestActivity.class);
        intent.putExtra("manifestType", 8);
        context.startActivity(intent);
    }

    /**
     * Type 9; initWidget sets the assembling labels, and bindService loads the assembling list.
     */
    public static void startAssembling(Context context) {
        Intent intent = new Intent(context, SaleManifestActivity.class);
        intent.putExtra("manifestType", 9);
        context.startActivity(intent);
    }

    /**
     * Type 7; bindService sets up the dismounting and product-choosing presenters for this type.
     */
    public static void startDismounting(Context context) {
        Intent intent = new Intent(context, SaleManifestActivity.class);
        intent.putExtra("manifestType", 7);
        context.startActivity(intent);
    }

    /**
     * Sets only the edit flag. With it, and outside table mode, the title shows the add icon that
     * opens product selection.
     */
    public static void startFromEdit(Context context, boolean fromEdit) {
        Intent intent = new Intent(context, SaleManifestActivity.class);
        intent.putExtra("extra_is_from_edit_manifest", fromEdit);
        context.startActivity(intent);
    }

    /**
     * Type 8 with waste type 0. initWidget and checkout both treat 0 or 1 as waste: the counting
     * keyboard switches to waste mode and saving goes through saveWasteCountManifest.
     */
    public static void startWaste(Context context) {
        Intent intent = new Intent(context, SaleManifestActivity.class);
        intent.putExtra("manifestType", 8);
        intent.putExtra("extra_key_waste_type", 0);
        context.startActivity(intent);
    }

    /**
     * 开台。
     *
     * @param tableUsage 台位
     */
    public static void startWithTableUsage(Context context, TableUsage tableUsage, boolean isFromEdit) {
        // Table mode: the table usage travels as a parcelable, and the chooseCuisine flag makes
        // initWidget switch to the dish layout with add/finish buttons instead of the checkout
        // bar.
        Intent intent = new Intent(context, SaleManifestActivity.class);
        intent.putExtra("extra.chooseCuisine", true);
        intent.putExtra("extra_is_from_edit_manifest", isFromEdit);
        intent.putExtra("extra.tableUsage", tableUsage);
        context.startActivity(intent);
    }

    //********************************** private methods *************************************//

    private void showTitleByType(int manifestType) {
        if (0 == manifestType) {
            titleText.setText(getString(R.string.manifest_product_purchase));
        } else if (1 == manifestType && !chooseCuisine) {
            titleText.setText(getString(R.string.manifest_product_sale));
        } else if (6 == manifestType) {
            titleText.setText("添加移库单");
            checkoutButton.setText("移库");
            timeLabelText.setText("移库时间");

        }
    }

    /**
     * The remark button is shown as selected whenever the remark is non-empty; null counts as
     * empty.
     */
    private void updateRemarkState(String remark) {
        if (TextUtils.isEmpty(remark)) {
            remarkButton.setSelected(false);
        } else {
            remarkButton.setSelected(true);
        }
    }

    /**
     * Every row gets edit (id 1) and delete (id 2). The discount item (id 3) is added only when
     * the type is 1 at the moment the library calls create, so it follows the type at that time,
     * not at setup. onMenuItemClick switches on these ids.
     */
    private void initSwipeMenu() {
        SwipeMenuCreator menuCreator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu swipeMenu) {
                //编辑
                SwipeMenuItem item1 = new SwipeMenuItem(mContext);
                item1.setBackground(R.color.x_dark_gray);
                item1.setWidth(DensityUtils.dp2px(mContext, 70.0F));
                item1.setIcon(R.drawable.swipe_more_edit);
                item1.setId(1);
                swipeMenu.addMenuItem(item1);
                //删除
                SwipeMenuItem item2 = new SwipeMenuItem(mContext);
                item2.setBackground(R.color.x_dark_gray);
                item2.setWidth(DensityUtils.dp2px(mContext, 70.0F));
                item2.setIcon(R.drawable.swipe_more_delete);
                item2.setId(2);
                swipeMenu.addMenuItem(item2);
                // 折扣

                if (1 == manifestType) {
                    SwipeMenuItem item3 = new SwipeMenuItem(mContext);
                    item3.setId(3);
                    item3.setBackground(R.color.x_dark_gray);
                    item3.setWidth(DensityUtils.dp2px(mContext, 70.0F));
                    item3.setIcon(R.drawable.more_open_discount);
                    swipeMenu.addMenuItem(item3);
                }

            }
        };
        listView.setMenuCreator(menuCreator);

    }

    @Override
    protected String getPageId() {
        return "进出界面";
    }

    /**
     * Request code 0 is the code used when opening EditActivity for the remark. The remark is
     * cached in the field for the counting, dismounting and assembling saves, and for every type
     * except 8 it is also passed to the purchase/shipment presenter. A missing result extra
     * becomes an empty string.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                remark = bundle.getString("extra.result", "");
                updateRemarkState(remark);
                if (8 != manifestType) {
                    purchaseShipmentPresenter.changeRemark(remark);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.manifest_date_rl || id == R.id.manifest_date2_rl) {
            //选取时间
            String dateString = dateText.getText().toString();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd\r\nHH:mm:ss", Locale.CHINA);
            try {
                if (datePicker == null) {
                    datePicker = new DateTimePickerPopup(this);
                    //加一个确定事件
                    DateTimePickerPopup.OnDateTimeSelectListener listener = new DateTimePickerPopup
                            .OnDateTimeSelectListener() {
                        @Override
                        public void onDateTimeSet(Calendar date, int year, int month, int day, int hour, int minute,
                                                  int second) {
                            // Kept in seconds for the counting save, while the presenter receives
                            // milliseconds.
                            manifestTime = (date.getTimeInMillis() / 1000);
                            String dateString = DateUtils.formatDateWithPattern(date.getTime(), "yyyy-MM-dd\r\nHH:mm:ss");
                            dateText.setText(dateString);
                            date2Text.setText(dateString);
                            purchaseShipmentPresenter.changeManifestDate(date.getTimeInMillis());
                        }
                    };
                    datePicker.setListener(listener);
                }
                datePicker.showAtDate(rootLayout, simpleDateFormat.parse(dateString));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else if (id == R.id.sale_manifest_checkout_btn) {
            // Checkout is routed by type: 9 saves assembling, 8 saves counting or waste, 6 saves a
            // transfer and 7 saves dismounting. Any other type either inserts the table order
            // (table mode) or opens the checkout screen.
            if (9 == manifestType) {
                assemblingPresenter.setAssemblingRemark(remark);
                assemblingPresenter.saveAssemblingTransactionList();
            } else if (8 == manifestType) {
                // Counting needs both an adapter and at least one counted row; if either is
                // missing, the same message is shown and nothing is saved.
                if (countingAdapter == null) {
                    ToastUtils.showMessage(mContext, "没有盘点的单品");
                    return;
                }
                List<CountingTransaction> transactions = countingAdapter.getTransactions();
                if (transactions == null || transactions.isEmpty()) {
                    ToastUtils.showMessage(mContext, "没有盘点的单品");
                    return;
                }

                if (createCountPresenter != null) {
                    createCountPresenter.setCountManifestTime(manifestTime);
                    // A null remark becomes an empty string before it reaches the count presenter.
                    if (TextUtils.isEmpty(remark)) {
                        remark = "";
                    }
                    createCountPresenter.setCountManifestRemark(remark);
                    // Waste types 0 and 1 use the waste save; -1 (a plain stocktake) uses the
                    // normal count save.
                    if (wasteType == 1 || wasteType == 0) {
                        createCountPresenter.saveWasteCountManifest();
                    } else {
                        createCountPresenter.saveCountManifest();
                    }
                }
            } else if (6 == manifestType) {
                if (manifestTransactions.size() == 0) {
                    ToastUtils.showToast(mContext, getString(R.string.toast_choose_product_list_add_null));
                    return;
                }
                // A transfer needs two different warehouses; equal ids stop the save before any
                // loading dialog appears.
                long sourceWarehouse = purchaseShipmentPresenter.getSourceWarehouse();
                long targetWarehouse = purchaseShipmentPresenter.getTargetWarehouse();
                if (sourceWarehouse == targetWarehouse) {
                    ToastUtils.showMessage(mContext, "请选择不同仓库");
                    return;
                }
                // This dialog is dismissed in onDestroy, which runs after finish() when the save
                // succeeds, and in the save callbacks when it fails.
                DialogUtils.dismissDialog(loadingDialog);
                loadingDialog = LoadingDialogs.createDialog(mContext, "保存中");
                purchaseShipmentPresenter.saveTransferManifest();

            } else if (7 == manifestType) {
                // Dismounting checks for null as well as empty, because the list exists only after
                // rows have been delivered.
                if (manifestTransactions == null || manifestTransactions.isEmpty()) {
                    ToastUtils.showMessage(mContext, "当前没有商品拆卸数据,请您先对商品进行拆卸操作");
                    return;
                }
                dismountingPresenter.setRemark(remark);
                dismountingPresenter.saveAllTransactionList();
            } else {
                if (manifestTransactions.size() == 0) {
                    ToastUtils.showToast(mContext, getString(R.string.toast_choose_product_list_add_null));
                    return;
                }
                // In table mode the order is inserted directly behind a loading dialog; otherwise
                // payment continues on the checkout screen.
                if (chooseCuisine) {
                    DialogUtils.dismissDialog(loadingDialog);
                    loadingDialog = LoadingDialogs.createDialog(mContext, "保存中");
                    manifestOpPresenter.preInsertManifest(true);
                } else {
                    CheckoutActivity.start(mContext);
                }

            }
        } else if (id == R.id.sale_manifest_remark_btn) {
            // Uses request code 0 so that onActivityResult picks up the edited remark. The
            // starting text comes from the presenter, not from the cached field.
            EditActivity.start(this, 0, purchaseShipmentPresenter.getRemark(),
                    "备注", true);
        } else if (id == R.id.common_title_back_btn) {
            onBackPressed();
        } else if (id == R.id.common_title_function_iv) {
            //跳转到选择商品
            if (chooseCuisine) {
                ChooseProductActivity.startWithTableUsage(mContext, false, tableUsage);
            } else {
                ChooseProductActivity.startWithFlag(mContext, false);
            }
        } else if (id == R.id.target_warehouse_set_ll) {
            // The picker has data only after showWarehouses has run, so the click does nothing
            // before then.
            if (warehouses != null) {
                targetWarehouseSelector.show();
            }
        } else if (id == R.id.sale_manifest_add_btn) {
            // The add button acts only in table mode, the only mode whose layout shows it.
            if (chooseCuisine) {
                ChooseProductActivity.startWithTableUsage(mContext, false, tableUsage);
            }
        } else if (id == R.id.sale_manifest_finish_btn) {
            // Finish repeats the table-mode save used by checkout; outside table mode it only
            // checks for an empty list.
            if (manifestTransactions.size() == 0) {
                ToastUtils.showToast(mContext, getString(R.string.toast_choose_product_list_add_null));
                return;
            }
            if (chooseCuisine) {
                DialogUtils.dismissDialog(loadingDialog);
                loadingDialog = LoadingDialogs.createDialog(mContext, "保存中");
                manifestOpPresenter.preInsertManifest(true);
            }
        }
    }

    /**
     * Must run after setContentView and before initWidget and setListener, which both use these
     * views.
     */
    @Override
    protected void findWidget() {
        super.findWidget();
        rootLayout = (RelativeLayout) findViewById(R.id.sale_manifest_root_rl);

        dateRegionLayout = (LinearLayout) findViewById(R.id.sale_manifest_date_region_ll);
        manifestDateLayout = (RelativeLayout) findViewById(R.id.manifest_date_rl);
        manifestDate2Layout = (RelativeLayout) findViewById(R.id.manifest_date2_rl);
        manifestIdAndDateLayout = (LinearLayout) findViewById(R.id.manifest_id_and_date_ll);
        sourceWarehouseNameText = (TextView) findViewById(R.id.source_warehouse_name_tv);
        targetWarehouseNameText = (TextView) findViewById(R.id.target_warehouse_name_tv);
        targetWarehouseSetLayout = (LinearLayout) findViewById(R.id.target_warehouse_set_ll);
        transferManifestLayout = (LinearLayout) findViewById(R.id.transfer_manifest_ll);

        orderIdText = (TextView) findViewById(R.id.sale_manifest_orderId_tv);
        timeLabelText = (TextView) findViewById(R.id.sale_manifest_data_name2_tv);
        dateText = (TextView) findViewById(R.id.sale_manifest_date_tv);
        date2Text = (TextView) findViewById(R.id.sale_manifest_date2_tv);
        finalCostText = (MoneyTextView) findViewById(R.id.sale_manifest_final_cost_tv);
        productCountText = (TextView) findViewById(R.id.manifest_product_count_tv);
        titlePriceText = (TextView) findViewById(R.id.manifest_title_price_tv);
        costAmountLayout = (LinearLayout) findViewById(R.id.manifest_cost_amount_ll);
        listView = (SwipeMenuListView) findViewById(R.id.sale_manifest_lv);
        checkoutLayout = (LinearLayout) findViewById(R.id.sale_manifest_checkout_ll);
        checkoutCuisineLayout = (LinearLayout) findViewById(R.id.sale_manifest_checkout_cuisine_ll);
        addButton = (Button) findViewById(R.id.sale_manifest_add_btn);
        finishButton = (Button) findViewById(R.id.sale_manifest_finish_btn);
        tableAmountText = (TextView) findViewById(R.id.sale_manifest_table_amount_tv);
        checkoutButton = (Button) findViewById(R.id.sale_manifest_checkout_btn);
        productKeyboard = (ProductKeyboardView) findViewById(R.id.keyboard_view);
        remarkButton = findViewById(R.id.sale_manifest_remark_btn);
        backButton = findViewById(R.id.common_title_back_btn);
        titleText = (TextView) findViewById(R.id.common_title_content_tv);
        titleFunctionImage = (ImageView) findViewById(R.id.common_title_function_iv);
        titleInfoLayout = (LinearLayout) findViewById(R.id.sale_manifest_title_info_ll);
        titleInfoNameText = (TextView) findViewById(R.id.sale_manifest_title_info_name_tv);
        countTitleLayout = (LinearLayout) findViewById(R.id.count_title_ly);
        targetWarehouseSelector = (WheelSelectView) findViewById(R.id.target_warehouse_select_wsv);
        countingKeyboard = (CountingKeyboard) findViewById(R.id.sale_counting_kb);
        discountKeyboard = (DiscountKeyboard) findViewById(R.id.shipment_discount_kb);
        assemblingKeyboard = (AssemblingKeyboard) findViewById(R.id.assembling_kb);
        dismountingKeyboard = (DismountingKeyboard) findViewById(R.id.dismounting_kb);

    }

    @Override
    public void showProducts(List<Product> list) {

    }

    @Override
    public void showProductGroup(List<Product> list) {

    }

    /**
     * 拆卸拼装列表
     */
    @Override
    public void updateAssemblingTransactions(List<Manifest.ManifestTransaction> transactions) {
        assemblingPresenter.updateTransList(transactions);
        listView.closeMenu();
    }

    @Override
    public void showPinyinItems(List<PinYinInventoryDetail> list) {

    }

    @Override
    public void showLetterIndex(List<String> list) {

    }

    @Override
    public void showPinyinGroup(List<PinYinInventoryDetail> list) {

    }

    /**
     * Reads the launch extras, defaulting the type and the waste type to -1 and both flags to
     * false, then sets labels from the intent's type. bindService may replace the type later, but
     * setListener runs before that and uses the value set here.
     */
    @Override
    protected void initWidget() {
        super.initWidget();
        Intent intent = getIntent();
        isFromEditManifest = intent.getBooleanExtra("extra_is_from_edit_manifest", false);
        manifestType = intent.getIntExtra("manifestType", -1);
        wasteType = intent.getIntExtra("extra_key_waste_type", -1);
        chooseCuisine = intent.getBooleanExtra("extra.chooseCuisine", false);
        if (chooseCuisine) {
            tableUsage = intent.getParcelableExtra("extra.tableUsage");
            if (tableUsage != null) {
                titleText.setText(tableUsage.regionName + tableUsage.tableName);
            }

            titleInfoNameText.setText("菜品");
            // Table mode hides the date region and swaps the checkout bar for the add/finish bar.
            dateRegionLayout.setVisibility(View.GONE);
            titleInfoLayout.setBackgroundResource(0);

            checkoutLayout.setVisibility(View.GONE);
            checkoutCuisineLayout.setVisibility(View.VISIBLE);
        }

        //初始化侧滑菜单
        initSwipeMenu();
        if (isFromEditManifest && !chooseCuisine) {
            titleFunctionImage.setImageResource(R.drawable.icon_account_add);
            titleFunctionImage.setVisibility(View.VISIBLE);
        } else {
            titleFunctionImage.setVisibility(View.GONE);
        }

        if (8 == manifestType) {
            checkoutButton.setText("盘点");
            timeLabelText.setText("盘点时间");
            titleText.setText("新建盘点单");
            // Waste mode (0 or 1) overrides the stocktake labels just set and puts the counting
            // keyboard into waste mode.
            if (wasteType == 0 || wasteType == 1) {
                checkoutButton.setText("确定");
                titleText.setText("新建原料损耗");
                countingKeyboard.setProductCountWaste(true);
            }
        } else if (7 == manifestType) {
            checkoutButton.setText("拆装");
            titleText.setText("新建拆装单");
        } else if (9 == manifestType) {
            checkoutButton.setText("拼装");
            timeLabelText.setText("拼装时间");
            titleText.setText("新建拼装单");
        }
    }

    /**
     * 设置监听
     */
    @Override
    protected void setListener() {
        // The second date row becomes clickable only for types other than 8, 9 and 7, judged by
        // the intent's type at this point; the first date row is always clickable.
        ButtonTouchListener buttonTouchListener = new ButtonTouchListener();
        manifestDateLayout.setOnClickListener(this);
        listView.setOnMenuItemClickListener(this);

        if (manifestType != 8 && manifestType != 9 && manifestType != 7) {
            manifestDate2Layout.setOnClickListener(this);
        }
        checkoutButton.setOnClickListener(this);
        checkoutButton.setOnTouchListener(buttonTouchListener);
        addButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        productKeyboard.setOnKeyBoardListener(this);
        remarkButton.setOnClickListener(this);
        remarkButton.setOnTouchListener(buttonTouchListener);

        backButton.setOnClickListener(this);
        backButton.setOnTouchListener(buttonTouchListener);
        titleFunctionImage.setOnClickListener(this);
        targetWarehouseSetLayout.setOnClickListener(this);
        countingKeyboard.setOnClickOkListener(this);
        discountKeyboard.setDiscountKeyboardListener(this);
        dismountingKeyboard.setClickListener(this);
        assemblingKeyboard.setKeyboardListener(this);
    }

    /**
     * Returns true without adding any items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu) {
        super.onPanelClosed(featureId, menu);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Presenters are requested before super.onCreate. Setup then runs findWidget, initWidget
        // and setListener in that order. The manifest service is bound last, once every view and
        // listener exists, and bindService, which receives the service, starts the first data
        // loads.
        PresenterBinder.createPresenters(this, IServicePresenter.class, IPurchaseShipmentPresenter.class, IWareHousePresenter
                .class, ICreateCountPresenter.class, IDismountingPresenter.class, IChooseProductPresenter.class,
                IProductPresenter.class, IAssemblingPresenter.class, IInventoryPresenter.class,IManifestOpPresenter.class);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sale_manifest);
        findWidget();
        initWidget();
        setListener();
        servicePresenter.bindManifestOpService();
    }

    /**
     * Puts each presenter into its typed field according to the first interface it matches in this
     * else-if chain, so an object implementing several of these interfaces fills only the first
     * matching field.
     */
    @Override
    public void addPresenter(IPresenter presenter) {
        super.addPresenter(presenter);
        if (presenter instanceof IServicePresenter) {
            servicePresenter = (IServicePresenter) presenter;
        } else if (presenter instanceof IPurchaseShipmentPresenter) {
            this.purchaseShipmentPresenter = (IPurchaseShipmentPresenter) presenter;
        } else if (presenter instanceof IWareHousePresenter) {
            this.wareHousePresenter = (IWareHousePresenter) presenter;

        } else if (presenter instanceof ICreateCountPresenter) {
            this.createCountPresenter = (ICreateCountPresenter) presenter;
        } else if (presenter instanceof IDismountingPresenter) {
            this.dismountingPresenter = (IDismountingPresenter) presenter;
        } else if (presenter instanceof IChooseProductPresenter) {
            this.chooseProductPresenter = (IChooseProductPresenter) presenter;
        } else if (presenter instanceof IProductPresenter) {
            this.productPresenter = (IProductPresenter) presenter;
        } else if (presenter instanceof IAssemblingPresenter) {
            this.assemblingPresenter = (IAssemblingPresenter) presenter;
        } else if (presenter instanceof IInventoryPresenter) {
            this.inventoryPresenter = (IInventoryPresenter) presenter;
        }
        else if(presenter instanceof IManifestOpPresenter){
            this.manifestOpPresenter= (IManifestOpPresenter) presenter;
        }
    }

    @Override
    protected void onDestroy() {
        // Also dismisses a dialog still showing when the activity ends.
        DialogUtils.dismissDialog(loadingDialog);
        loadingDialog = null;
        super.onDestroy();
    }

    @Override
    public void showOperationResult(boolean result, String message) {

    }

    /**
     * Only shows a saved or failed toast; it does not touch the loading dialog.
     */
    @Override
    public void onLoadingChanged(boolean result) {
        if (result) {
            ToastUtils.showMessage(mContext, "保存成功");
        } else {
            ToastUtils.showMessage(mContext, "保存失败");
        }
    }

    @Override
    public void onBooleanResult(Boolean flag) {

    }

    @Override
    public void onStringResult(String flag) {

    }

    /**
     * Both presenters get the service before the type is read from it, and the service's type
     * replaces the value from the intent. Warehouses are queried for every type. Counting,
     * dismounting and assembling then give the service to their own presenter, create the manifest
     * time (and an id for counting), and load any existing rows.
     */
    @Override
    public void bindService(@NonNull ManifestOperateService manifestOperateService) {
        purchaseShipmentPresenter.init(manifestOperateService);
        manifestOpPresenter.init(manifestOperateService);
        manifestType = manifestOperateService.getManifestType();
        //查询仓库
        wareHousePresenter.queryAllWareHouse();
        if (8 == manifestType) {
            createCountPresenter.initManifestService(manifestOperateService);
            createCountPresenter.generateManifestIdAndTime();
        } else if (7 == manifestType) {
            if (chooseProductPresenter != null) {
                chooseProductPresenter.init(manifestOperateService);
                chooseProductPresenter.loadProductAndInventory();
            }
            dismountingPresenter.initManifestService(manifestOperateService);
            dismountingPresenter.generateManifestTime();
            dismountingPresenter.listAllDismountingManifest();
        } else if (9 == manifestType) {
            assemblingPresenter.initManifestService(manifestOperateService);
            assemblingPresenter.generateManifestTime();
            assemblingPresenter.listAllAssemblingTransList();
        }
    }

    /**
     * Closes the loading dialog opened before loadInventoryDetail, if any, then opens the product
     * keyboard with the given rows. The keyboard type is chosen from the table-mode flag, not from
     * the type argument.
     */
    @Override
    public void appendTransactions(List<TransactionBean> list, int manifestType) {
        DialogUtils.dismissDialog(loadingDialog);
        // 点菜模式用 2，否则用 1
        int keyBoadType = chooseCuisine ? 2 : 1;
        productKeyboard.setVisibility(View.VISIBLE);
        productKeyboard.setTransactions(list, manifestType, keyBoadType);
        productKeyboard.show();
    }

    @Override
    public void onSaveStatus(boolean isSaved) {
        if (isSaved) {
            ToastUtils.showMessage(mContext, "保存成功");
        } else {
            ToastUtils.showMessage(mContext, "保存失败");
        }
    }

    /**
     * The error text is appended to the failure toast; a null message shows as "null" because of
     * string concatenation.
     */
    @Override
    public void onSaveFinished(boolean isSaved, String errorMessage) {
        if (isSaved) {
            ToastUtils.showMessage(mContext, "保存成功");
            finish();
        } else {
            DialogUtils.dismissDialog(loadingDialog);
            ToastUtils.showMessage(mContext, "保存失败:" + errorMessage);
        }
    }

    /**
     * Handled exactly like onSaveFinished.
     */
    @Override
    public void onSaveFinishedWithError(boolean isSaved, String errorMessage) {
        if (isSaved) {
            ToastUtils.showMessage(mContext, "保存成功");
            finish();
        } else {
            DialogUtils.dismissDialog(loadingDialog);
            ToastUtils.showMessage(mContext, "保存失败:" + errorMessage);
        }
    }

    @Override
    public void onManifestTimeChanged(long manifestTime) {
        showManifestDate(manifestTime);
    }

    @Override
    public void hideLoading() {

    }

    /**
     * An empty submission is reported as accepted without calling the presenter; otherwise the
     * presenter's answer is returned to the caller.
     */
    @Override
    public boolean onTransactionsSubmitted(List<TransactionBean> list) {
        if (list.size() <= 0) {
            return true;
        }
        return purchaseShipmentPresenter.updateManifestTransaction(list);
    }

    /**
     * Builds the out-of-stock message from the first transaction only: the product name, then its
     * SKU values. Each value gets a "; " prefix and the first ";" is then deleted, so values A and
     * B give "Name A; B 库存不足". A null list is ignored, and the list must hold at least one item.
     */
    @Override
    public void refreshTransactions(List<TransactionBean> list) {
        if (list == null) {
            return;
        }
        Manifest.ManifestTransaction mt = list.get(0).getManifestTransaction();
        StringBuilder sb = new StringBuilder(mt.getProductName());
        SKUValue[] skuValues = mt.getSkuValues();
        if (skuValues != null && skuValues.length != 0) {
            StringBuilder skuBuilder = new StringBuilder();
            for (SKUValue skuValue : skuValues) {
                skuBuilder.append("; ").append(skuValue.getSkuValue());
            }
            if (skuBuilder.length() > 1) {
                skuBuilder.deleteCharAt(0);
            }
            sb.append(skuBuilder);
        }

        DialogUtils.showMessageWithButtonAndListener(mContext, "", sb.toString() + " " +
                "库存不足", "确定", null).show();
    }

    @Override
    public void onCountTransactionsChanged(List<CountingTransaction> list) {
        showCountTransactions(list);
    }

    public void onEmptyList() {

    }

    /**
     * Serves the dismounting list. The count text is set first, the shared list is refilled in
     * place, and a new adapter with type 7 is created only when none exists yet.
     */
    @Override
    public void updateTransactionList(List<Manifest.ManifestTransaction> list) {
        productCountText.setText(String.format("合计: %d个单品", list.size()));
        if (manifestTransactions == null) {
            manifestTransactions = new ArrayList<>();
        }
        manifestTransactions.clear();
        manifestTransactions.addAll(list);
        if (transactionAdapter == null) {
            transactionAdapter = new TransactionListAdapter(mContext, manifestTransactions, 7, listView);
            listView.setAdapter(transactionAdapter);
        } else {
            transactionAdapter.notifyDataSetChanged();
        }

    }

    public void dismissProgress() {

    }

    public void onProgressOpen() {

    }

    public void showProgress() {

    }

    /**
     * The date arrives in seconds and is kept as manifestTime for the save. The header switches to
     * the counting title layout, and the existing count rows are requested right afterwards.
     */
    @Override
    public void showCountManifest(String id, long date) {
        this.manifestTime = date;
        manifestIdAndDateLayout.setVisibility(View.GONE);
        manifestDate2Layout.setVisibility(View.VISIBLE);
        transferManifestLayout.setVisibility(View.GONE);
        productCountText.setVisibility(View.VISIBLE);
        costAmountLayout.setVisibility(View.GONE);
        titleInfoLayout.setVisibility(View.GONE);
        countTitleLayout.setVisibility(View.VISIBLE);

        String dateString = DateUtils.formatDateWithPattern(new Date(1000 * date), "yyyy-MM-dd\r\nHH:mm:ss");
        date2Text.setText(dateString);
        createCountPresenter.listAllCountTransaction();
    }

    /**
     * Goes through every warehouse: the source and target names are filled from any match, even a
     * warehouse the picker then leaves out, while the picker keeps only warehouses with status 0
     * other than id 1. strings and warehouses grow together, so picker position i maps to
     * warehouses.get(i).
     */
    @Override
    public void showWarehouses(List<Warehouse> list) {
        // A fresh list on each call, so earlier picker data is dropped.
        warehouses = new ArrayList<>();
        long sourceWarehouse = purchaseShipmentPresenter.getSourceWarehouse();
        long targetWarehouse = purchaseShipmentPresenter.getTargetWarehouse();
        List<String> strings = new ArrayList<>();
        boolean found = false;
        for (int i = 0; i < list.size(); i++) {
            Warehouse warehouse = list.get(i);
            if (sourceWarehouse == warehouse.warehouseID) {
                found = true;
                sourceWarehouseNameText.setText(warehouse.warehouseName);
            }
            if (targetWarehouse == warehouse.warehouseID) {
                targetWarehouseNameText.setText(warehouse.warehouseName);
            }
            if (warehouse.warehouseStatus != 0 || warehouse.warehouseID == 1) {
                //过滤默认仓和未启用仓库
                continue;
            }
            strings.add(warehouse.warehouseName);
            warehouses.add(warehouse);
        }
        if (!found) {
            //没找到原仓库,切换到默认仓
            purchaseShipmentPresenter.setSourceWarehouse(0);
            DialogUtils.showMessageWithButtonAndListener(mContext, "", "原仓库不可用，已切换到默认仓库", "确定", null)
                    .show();
        }

        targetWarehouseSelector.setData("仓库", strings.toArray(new String[strings.size()]));
        // The listener reads the field, so it always uses the list from the latest showWarehouses
        // call.
        targetWarehouseSelector.setOnCompleteClickedListener(new WheelSelectView.OnCompleteClickedListener() {
            @Override
            public void onCompleteClicked(int position, String content) {
                Warehouse warehouse = warehouses.get(position);
                purchaseShipmentPresenter.setTargetWarehouse(warehouse.warehouseID);
                targetWarehouseNameText.setText(warehouse.warehouseName);
            }
        });
    }

    /**
     * Builds a new adapter on every call. The map is kept so that swipe-menu positions can be
     * turned back into keys with keyAt.
     */
    @Override
    public void showGroupedTransactions(List<Manifest.ManifestTransaction> list, ArrayMap<String, List<Manifest
            .ManifestTransaction>> arrayMap) {
        groupedTransactions = arrayMap;
        groupedAdapter = new GroupedManifestAdapter(mContext, groupedTransactions, listView);
        listView.setAdapter(groupedAdapter);
    }

    /**
     * Uses the product and the transaction list stored by onProductTransactionsLoaded, and only
     * the first inventory entry, so the list must not be empty.
     */
    @Override
    public void showInventoryByKeyword(List<InventoryDetail> list, String keyword) {
        assemblingKeyboard.setProductName(product.name);
        assemblingKeyboard.setData(product, list.get(0), manifestTransactions);
        assemblingKeyboard.show();
    }

    @Override
    public void showGroupedProducts(Map<String, ArrayList<ChooseProductItem>> map) {

    }

    @Override
    public void showFilteredGroups(Map<String, ArrayList<ChooseProductItem>> map) {

    }

    /**
     * -1 unless the intent carries a waste type; 0 and 1 both select waste mode, in initWidget and
     * at checkout.
     */
    private int wasteType = -1;


    @Override
    public void showSearchedProducts(List<ChooseProductItem> list) {

    }

    /**
     * The adapter is created once and fed new rows afterwards, but it is set on the list view on
     * every call, which replaces any other adapter the view held.
     */
    public void showCountTransactions(List<CountingTransaction> list) {
        productCountText.setText(String.format("合计: %d个单品", list.size()));
        countingTransactions = list;
        if (countingAdapter == null) {
            countingAdapter = new CountTransactionAdapter(mContext, countingTransactions, true);
            countingAdapter.setOnItemActionListener(this);
        } else {
            countingAdapter.setTransactions(list);
        }
        listView.setAdapter(countingAdapter);
    }

    @Override
    public void showTotalCost(double totalCost) {

    }

    @Override
    public void showEmpty() {

    }

    @Override
    public void showTotalValue(double totalValue) {

    }

    @Override
    public void showTotalQuantity(double totalQuantity) {

    }

    /**
     * Count edits reach the presenter only when it has been assigned.
     */
    @Override
    public void saveCountTransactions(List<CountingTransaction> list) {
        if (createCountPresenter != null) {
            createCountPresenter.updateCountManifest(list);
        }
    }

    public void onEmptyResult() {

    }

    public void onNoData() {

    }

    @Override
    public void onCountListEvent(List<CountingTransaction> list) {

    }

    // 0 进货, 1 销售, 6 移库, 7 拆装, 8 盘点, 9 拼装
    private int manifestType;
    /**
     * Set only in table mode, from the intent. It supplies the title and the guest count, and is
     * passed on when choosing dishes.
     */
    private TableUsage tableUsage;
    //时间
    private long manifestTime;
    //备注

    private String remark;
    /**
     * Table-mode flag from the intent. It changes the layout, the keyboard type, the title and
     * where checkout leads.
     */
    private boolean chooseCuisine;
    /**
     * Product carried between callbacks: set by showProductTransaction and
     * onProductTransactionsLoaded, read by showInventoryByKeyword and onProductUpdated.
     */
    private Product product;
    /**
     * Filtered warehouse list behind the target picker; null until showWarehouses runs.
     */
    private List<Warehouse> warehouses;
    /**
     * Row whose discount keyboard is open. onDiscountChosen indexes manifestTransactions with it,
     * so the list must not change while the keyboard is showing.
     */
    private int discountPosition;
    /**
     * Row under edit for the non-counting types, set on each swipe-menu click and by
     * showProductTransaction, and read by the dismounting keyboard and the price updates.
     */
    private Manifest.ManifestTransaction selectedTransaction;

    /**
     * The row is resolved by type before the action: counting rows come from countingTransactions,
     * assembling rows later through the grouped key, and all other types from manifestTransactions
     * into selectedTransaction. Ids 1, 2 and 3 are edit, delete and discount, as created in
     * initSwipeMenu, and the method always returns true.
     */
    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        int id = menu.getMenuItem(index).getId();
        CountingTransaction countingTransaction = null;
        if (8 == manifestType) {
            countingTransaction = countingTransactions.get(position);
        } else if (9 == manifestType) {
            //后面跳转到组合套装的时候获取到
        } else {
            selectedTransaction = manifestTransactions.get(position);
        }
        switch (id) {
            case 1:
                if (8 == manifestType) {
                    listView.smoothCloseMenu();

                    if (countingTransaction != null) {
                        countingKeyboard.setProductName(countingTransaction.productName);
                        ArrayList<CountingTransaction> list = new ArrayList<>();
                        list.add(countingTransaction);
                        countingKeyboard.setTransactions(list);
                        countingKeyboard.show();
                    }
                } else if (7 == manifestType) {
                    Manifest.ManifestTransaction transaction = manifestTransactions.get(position);
                    chooseProductPresenter.findMainAssistProductByDismounting(transaction);
                } else if (9 == manifestType) {
                    // The grouped key is used as the uuid of the product to load.
                    String uuid = groupedTransactions.keyAt(position);
                    //先加载商品
                    productPresenter.queryOneProduct(uuid);
                } else {
                    // In table mode the row goes straight back onto the keyboard, wrapped with the
                    // string "0". Otherwise inventory is loaded first behind a loading dialog,
                    // which appendTransactions later closes.
                    if (chooseCuisine) {
                        List<TransactionBean> transactionBeen = new ArrayList<>();
                        transactionBeen.add(new TransactionBean(selectedTransaction, String.valueOf(0)));
                        this.appendTransactions(transactionBeen, manifestType);
                    } else {
                        DialogUtils.dismissDialog(loadingDialog);
                        loadingDialog = LoadingDialogs.createDialog(mContext, "正在加载");
                        purchaseShipmentPresenter.loadInventoryDetail(selectedTransaction);
                    }
                }
                break;
            case 2:
                //删除
                if (8 == manifestType) {
                    if (countingTransaction != null) {
                        createCountPresenter.removeCountTransaction(countingTransaction);
                    }
                } else if (7 == manifestType) {
                    Manifest.ManifestTransaction transaction = manifestTransactions.get(position);
                    dismountingPresenter.removeTransaction(transaction);
                } else if (9 == manifestType) {
                    String key = groupedTransactions.keyAt(position);
                    List<Manifest.ManifestTransaction> groupedList = groupedTransactions.get(key);
                    assemblingPresenter.deleteTransList(groupedList);
                } else {
                    // The row is removed from the local list before the presenter is told, and the
                    // removal uses the same position that set selectedTransaction.
                    manifestTransactions.remove(position);
                    purchaseShipmentPresenter.removeManifestTransaction(selectedTransaction);
                }
                break;
            case 3:
                //折扣
                listView.closeMenu();
                discountPosition = position;
                Manifest.ManifestTransaction transaction = manifestTransactions.get(position);
                discountKeyboard.show(transaction.getProductDiscount());
                break;
            case 0:
                selectedTransaction.setProductPrice(0D);
                purchaseShipmentPresenter.updateManifestTransactionPrice(selectedTransaction);

                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Writes the chosen discount onto the row remembered in discountPosition and asks the
     * presenter to update that row's price.
     */
    @Override
    public void onDiscountChosen(double discount) {
        Manifest.ManifestTransaction transaction = manifestTransactions.get(discountPosition);
        transaction.setProductDiscount(discount);
        purchaseShipmentPresenter.updateManifestTransactionPrice(transaction);

    }

    /**
     * Routes the loaded product by type: assembling passes it to the assembling presenter, and
     * dismounting pairs the product stored earlier with this one. Every other type ignores it.
     */
    @Override
    public void onProductUpdated(Product product) {
        if (9 == manifestType) {
            assemblingPresenter.chooseProduct(product);
        } else if (7 == manifestType) {
            chooseProductPresenter.chooseDismountingProduct(this.product, product);
        }
    }

    @Override
    public void onBoolSaved(boolean x) {

    }

}
