/*
 * Scans barcodes with a camera view and passes each decoded code to a product-choice presenter,
 * then shows the resulting manifest lines in one swipe list whose adapter, keyboards and buttons
 * depend on the manifest type. In onCreate a service presenter binds the manifest operation
 * service. Its bindService callback initialises the choose-product presenter and, for types 8, 7
 * and 9, the count, dismounting or assembling presenter, which reload their lines through the show
 * callbacks here. Scanning runs only while no editing keyboard is open: opening a keyboard stops
 * the scanner, and its close or confirm callback restarts it. Fields such as currentProduct,
 * currentTransaction and transactions carry state from one presenter callback to the next, so
 * later callbacks read what earlier ones stored.
 */
package com.melvaren.app.ui.product;

import com.melvaren.app.R;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.melvaren.app.callback.ProductSelectView;
import com.melvaren.app.callback.assembling.AssemblingView;
import com.melvaren.app.callback.count.CreateCountView;
import com.melvaren.app.callback.dismounting.DismountingView;
import com.melvaren.app.callback.product.ProductView;
import com.melvaren.app.helper.sound.SoundIds;
import com.melvaren.app.helper.sound.SoundPlayer;
import com.melvaren.app.presenter.IChooseProductPresenter;
import com.melvaren.app.presenter.IInventoryPresenter;
import com.melvaren.app.presenter.IPresenter;
import com.melvaren.app.presenter.IServicePresenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.presenter.assemblingmannifest.IAssemblingPresenter;
import com.melvaren.app.presenter.countmanifest.ICreateCountPresenter;
import com.melvaren.app.presenter.dismountingmanifest.IDismountingPresenter;
import com.melvaren.app.presenter.product.IProductPresenter;
import com.melvaren.app.ui.EditActivity;
import com.melvaren.app.ui.account.CheckoutActivity;
import com.melvaren.app.ui.counting.adapter.CountTransactionAdapter;
import com.melvaren.app.ui.manifest.SaleManifestActivity;
import com.melvaren.app.ui.manifest.adapter.GroupedTransactionAdapter;
import com.melvaren.app.ui.manifest.adapter.TransactionListAdapter;
import com.melvaren.app.util.DensityUtils;
import com.melvaren.app.util.DialogUtils;
import com.melvaren.app.widget.AssemblingKeyboard;
import com.melvaren.app.widget.BadgeTextView;
import com.melvaren.app.widget.ButtonTouchListener;
import com.melvaren.app.widget.DismountingKeyboard;
import com.melvaren.app.widget.ProductKeyboardView;
import com.melvaren.app.widget.barcodeview.ZBarPartScannerView;
import com.melvaren.app.widget.keyboard.CountingKeyboard;
import com.melvaren.app.widget.textview.MoneyTextView;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.lib.modcore.model.CountingTransaction;
import com.melvaren.lib.modcore.model.Cuisine;
import com.melvaren.lib.modcore.model.InventoryDetail;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modcore.model.ProductUnit;
import com.melvaren.lib.modcore.model.SKUValue;
import com.melvaren.lib.modservice.service.ManifestOperateService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.dm7.barcodescanner.zbar.Result;

/**
 * 描述:  扫描开单
 */

public class ScanCodeBillingActivity extends BaseActivity implements View.OnClickListener, SwipeMenuListView.OnMenuItemClickListener,
        ManifestServiceView, AssemblingView,CreateCountView, DismountingView, ProductView, ProductSelectView, InventoryView,
        CountTransactionAdapter.OnItemActionListener, AssemblingKeyboard.KeyboardListener, DismountingKeyboard.ClickListener,
        ProductKeyboardView.OnKeyBoardListener, ZBarPartScannerView.ResultHandler, CountingKeyboard.OnClickOkListener {

    /**
     * 启动ScanCodeBillingActivity。
     *
     * @param activity launcher
     * @param reqCode  匹配code
     */
    public static void start(Activity activity, int reqCode) {
        // Opens the page for a result without the first-activity extra, so firstActivityFlag stays
        // false and addProductItem returns the chosen product to this caller.
        Intent startIntent = new Intent(activity, ScanCodeBillingActivity.class);
        activity.startActivityForResult(startIntent, reqCode);
    }

    /**
     * The selected state marks whether a remark exists; TextUtils.isEmpty treats null and ""
     * alike, so both leave the button unselected.
     */
    private void updateRemarkState(String remark) {
        if (TextUtils.isEmpty(remark)) {
            remarkButton.setSelected(false);
        } else {
            remarkButton.setSelected(true);
        }
    }

    /**
     * Read from the "extra_key_as_first_activity" intent extra. When true, the choose-product
     * button is shown, a chosen product is forwarded to ChooseInventoryProductActivity instead of
     * being returned, and back press with pending lines asks for confirmation.
     */
    private boolean firstActivityFlag = false;// 是否为第一个页面

    private ImageView backButton;// 扫码界面左上角返回按钮
    private ZBarPartScannerView scannerView;// 扫码开单扫描视图

    // 商品清单主要共用的内容
    private MoneyTextView costView;// 合计价格

    /**
     * Anchor view for the badge that showTransactionCount creates lazily; hidden for types 6, 7, 8
     * and 9.
     */
    private View shoppingCartView;// 购物车视图

    private TextView checkoutButton;// 结算按钮
    private TextView emptyHintView;// 清单列表空记录提示
    private View remarkButton;// 备注

    private TextView priceTitleView;// 金额头部
    /**
     * Holds the "selected N items" text for types 6, 7, 8 and 9; gone for every other type.
     */
    private TextView countView;// 已选单品, 盘存模式
    private SwipeMenuListView listView;// 清单列表
    /**
     * Stays null until the first positive count arrives; after that it is reused and only shown or
     * hidden.
     */
    private BadgeTextView badgeView;// 购物车徽标

    private ProductKeyboardView keyboardView;// 换单位键盘

    private View chooseProductButton;// 商品选择按钮

    /**
     * Used only in type 8 to edit a single counting line; its OK callback is onCountListEvent.
     */
    private CountingKeyboard countingKeyboard;

    /* 盘点模式data */
    private List<CountingTransaction> countingTransactions;
    /**
     * The list last passed to showCountTransactions. In type 8, swipe menu positions index into
     * it.
     */
    private CountTransactionAdapter countingAdapter;//盘点模式

    /* ********** presenter 相关 ********** */

    private IServicePresenter servicePresenter;// 管理单据操作服务
    private IChooseProductPresenter chooseProductPresenter;// 单品选择presenter
    private ICreateCountPresenter countPresenter;// 盘存presenter
    private IDismountingPresenter dismountingPresenter;// 拆卸清单presenter
    private IAssemblingPresenter assemblingPresenter;// 装配清单presenter
    private IProductPresenter productPresenter;// 商品presenter
    private IInventoryPresenter inventoryPresenter;// 库存presenter

    private LinearLayout manifestLayout, inventoryLayout;
    private DismountingKeyboard dismountingKeyboard;
    /**
     * In type 9, keys are product UUIDs. onMenuItemClick maps a row position to a key with keyAt,
     * so rows must follow the map's own key order.
     */
    private ArrayMap<String, List<Manifest.ManifestTransaction>> groupedTransactions;// 分组列表
    /**
     * Written by removeProductItem (type 7), onProductTransactionsLoaded and
     * showProductTransaction; read by onProductUpdated and showInventoryByKeyword.
     */
    private Product currentProduct;
    private GroupedTransactionAdapter groupAdapter;
    /**
     * The line last picked for editing. showProductDetail builds its SKU map from it, so it must
     * be set before that callback arrives.
     */
    private Manifest.ManifestTransaction currentTransaction;
    /**
     * Backs the generic list adapter, and onProductTransactionsLoaded replaces it with a presenter
     * list. Outside types 8 and 9, swipe positions index into it.
     */
    private List<Manifest.ManifestTransaction> transactions;
    private AssemblingKeyboard assemblingKeyboard;

    /**
     * Set only by showProductRecord and 0 until then, so earlier callbacks take the default
     * branches. bindService also branches on it, so the type-specific presenters start only if the
     * record has already been shown.
     */
    private int manifestType;// 单据类型: 8 盘点, 7 拆卸, 9 拼装
    /**
     * Set to 1 only when a dismounting lookup passes the stock check. onProductUpdated consumes it
     * once, so only the product chosen right after that lookup is compared with the scanned unit.
     */
    private int pendingDismountCheck;// 等待拆卸检测

    /**
     * Created on the first showManifestTransactions call. removeProductItem's default branch uses
     * it to highlight a scanned product.
     */
    private TransactionListAdapter transactionAdapter;// 扫码清单

    // 扫码声音反馈
    private SoundPlayer scanFeedback;

    // Posted by onScanResult to resume scanning after a delay.
    private final Runnable resumeScanningTask = new Runnable() {
        @Override
        public void run() {
            // Runs on the scanner view's message queue, so stopScanner can cancel it with
            // removeCallbacks on the same view.
            scannerView.resumeScanning();
        }
    };

    /**
     * Every row gets two items, id 0 for edit and id 1 for delete, each 70 dp wide.
     * onMenuItemClick switches on these ids, so changing an id means changing that switch too.
     */
    private void initSwipeMenu() {
        // create a MenuCreator

        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                /** 编辑 */
                SwipeMenuItem editItem = new SwipeMenuItem(mContext);
                editItem.setId(0);
                editItem.setBackground(R.color.x_dark_gray);
                editItem.setWidth(DensityUtils.dp2px(mContext, 70f));
                editItem.setIcon(R.drawable.swipe_more_edit);
                menu.addMenuItem(editItem);

                /** 删除 */
                SwipeMenuItem deleteItem = new SwipeMenuItem(mContext);
                deleteItem.setId(1);
                deleteItem.setBackground(R.color.x_dark_gray);
                deleteItem.setWidth(DensityUtils.dp2px(mContext, 70f));
                deleteItem.setIcon(R.drawable.swipe_more_delete);
                menu.addMenuItem(deleteItem);
            }
        };

        // set creator
        listView.setMenuCreator(creator);

    }

    /**
     * The scan sound is loaded once per page; onDestroy closes the player.
     */
    private void initScanFeedback() {
        int voice = SoundIds.getScanQrCodeSoundId();
        scanFeedback = new SoundPlayer(this, voice);
    }

    private void stopScanner() {
        // The resumeScanning that onScanResult posted with a delay is removed first. Without
        // this, a scan just before a keyboard opens or the page pauses would resume scanning up
        // to 1000 ms later while it is meant to be stopped.
        scannerView.removeCallbacks(resumeScanningTask);
        scannerView.stopScanning();
        scannerView.setResultHandler(null);
    }

    /**
     * The handler is set before scanning starts, so the first decode already reaches onScanResult.
     * Called after the permission grant and from each keyboard close or confirm callback.
     */
    private void startScanner() {
        scannerView.setResultHandler(this);
        scannerView.startScanning();
    }

    /**
     * Presenters are bound before super.onCreate and well before bindManifestOpService, whose
     * bindService callback already uses chooseProductPresenter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 将Presenter自动绑定到View上
        PresenterBinder.createPresenters(this, IServicePresenter.class,
                IChooseProductPresenter.class, ICreateCountPresenter.class,
                IDismountingPresenter.class, IProductPresenter.class,
                IAssemblingPresenter.class, IInventoryPresenter.class);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_code_billing);

        // Only a launcher that sets this extra makes the page act as the first page; start() never
        // sets it.
        firstActivityFlag = getIntent().getBooleanExtra("extra_key_as_first_activity", false);

        // findWidget must run first, because initWidget and setListener use the views it looks up.
        findWidget();
        initWidget();
        setListener();

        // 绑定服务
        servicePresenter.bindManifestOpService();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requested on every resume because onPause stops the scanner; scanning restarts only
        // through onPermissionGranted.
        requestPermission("android.permission.CAMERA", "扫描二维码需要相机权限,请您授权允许");
    }

    @Override
    protected void onPermissionGranted(String[] permissions) {
        super.onPermissionGranted(permissions);
        startScanner();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping here also removes any delayed resume that onScanResult posted, so the camera
        // stays idle while the page is paused.
        stopScanner();
    }

    @Override
    protected void onDestroy() {
        if (scanFeedback != null) {
            scanFeedback.close();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the one passed to EditActivity.start for the remark. The returned
        // "extra.result" text updates both the button state and the presenter's remark.
        switch (requestCode) {
            case 0:
                if (resultCode == Activity.RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        // The "" default means a result without the key clears the remark. For
                        // example, an empty result unselects the button and stores an empty
                        // remark.
                        String result = bundle.getString("extra.result", "");
                        updateRemarkState(result);
                        chooseProductPresenter.updateRemark(result);
                    }
                }
                break;
        }
    }


    /**
     * Restarts the scanning that onTransactionDetailLoaded stopped when it opened the dismounting
     * keyboard.
     */
    @Override
    public void onDismountingKeyboardClosed() {
        startScanner();
    }

    /**
     * Restarts the scanning that showInventoryByKeyword stopped when it opened the assembling
     * keyboard.
     */
    @Override
    public void onAssemblingKeyboardClosed() {
        startScanner();
    }

    @Override
    public void hideProductKeyboard() {
        // Hides the unit keyboard that showTransactionItems made visible.
        keyboardView.setVisibility(View.GONE);
    }

    @Override
    public void onDoubleEvent(double d) {

    }

    @Override
    public void showPriceRange(double minPrice, double maxPrice) {
        // Only the minimum price is shown; maxPrice is not used.
        costView.setAmount(minPrice);
    }

    @Override
    public void showTransactionCount(int count) {
        // Types 6, 7 and 9 show the count as text. Type 8 is skipped here because
        // showCountTransactions writes its own text. Every other type uses a badge on the cart: a
        // count of 3 shows "3", and a count of 0 hides the badge if one exists.
        if (manifestType == 6 || 7 == manifestType || 9 == manifestType) {
            countView.setText(String.format("已选择%d个单品", count));
        } else if (manifestType == 8) {
            // 此处忽略盘点模式数量
        } else {
            if (count > 0) {
                if (badgeView == null) {
                    badgeView = new BadgeTextView(this, shoppingCartView);
                    badgeView.setBadgeColor(getResources().getColor(R.color.primary));
                    badgeView.setBadgePosition(2);
                }

                if (!badgeView.isShown()) {
                    badgeView.show();
                }
                badgeView.setText(String.valueOf(count));
            } else {
                if (badgeView != null) {
                    badgeView.hide();
                }
            }
        }

    }

    @Override
    public void showTransactionDetail(int current, int totalPage) {

    }

    @Override
    public void onItemAction(int position, CountingTransaction transaction) {
        // Tapping a counting row's action opens that row's swipe menu, which leads to the edit and
        // delete handling in onMenuItemClick.
        listView.smoothOpenMenu(position);
    }

    @Override
    public void onStringEvent(int type, String remark) {

    }

    @Override
    public void showProductRecord(int manifestType, String manifestNumber, long manifestDate, String remark, long warehouseId) {
        // Stored first because onClick, onMenuItemClick, showManifestTransactions,
        // onProductUpdated and bindService all branch on it.
        this.manifestType = manifestType;

        // Types 6 to 9 have no price. The checkout label becomes "确定", and price, cart and remark
        // are hidden while the count text is shown. Any other type restores the price views and
        // syncs the remark button with the record's remark.
        if (manifestType == 6 || 8 == manifestType ||
                7 == manifestType || 9 == manifestType) {
            checkoutButton.setText("确定");
            priceTitleView.setVisibility(View.GONE);
            // 备注/金额显示
            shoppingCartView.setVisibility(View.GONE);
            costView.setVisibility(View.GONE);
            remarkButton.setVisibility(View.GONE);
            //显示选择商品
            countView.setVisibility(View.VISIBLE);
        } else {
            countView.setVisibility(View.GONE);
            shoppingCartView.setVisibility(View.VISIBLE);

            // 备注/金额显示
            costView.setVisibility(View.VISIBLE);
            remarkButton.setVisibility(View.VISIBLE);

            priceTitleView.setVisibility(View.VISIBLE);
            updateRemarkState(remark);
        }
    }

    @Override
    public void showProducts(List<Product> list) {

    }

    @Override
    public void showManifestTransactions(int mode, List<Manifest.ManifestTransaction> list) {
        // Types 8 and 9 return here, so this generic list never replaces the counting or grouped
        // adapter on the shared listView.
        if (8 == manifestType || 9 == manifestType) {
            // 盘点与拼装清单由各自的回调显示
            return;
        }
        // Reverses the caller's list in place before copying it, so [a, b, c] is shown as c, b, a
        // and the caller's list is reordered too.
        Collections.reverse(list);
        // The first call builds the adapter on the transactions list. Later calls refill that same
        // list and call notifyDataSetChanged, so the adapter keeps its reference.
        if (transactionAdapter == null) {
            transactions = new ArrayList<>();
            transactions.addAll(list);
            transactionAdapter = new TransactionListAdapter(mContext, transactions, mode, listView);
            listView.setAdapter(transactionAdapter);
        } else {
            transactions.clear();
            transactions.addAll(list);
            transactionAdapter.notifyDataSetChanged();
        }

        // With zero lines, the list is hidden and checkout is disabled, so the default checkout
        // branch is not reached from an empty list.
        if (transactions.size() == 0) {
            listView.setVisibility(View.GONE);
            emptyHintView.setVisibility(View.VISIBLE);
            checkoutButton.setEnabled(false);
        } else {
            emptyHintView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            checkoutButton.setEnabled(true);
        }
    }

    public void showManifestTransactions(List<Manifest.ManifestTransaction> list) {

    }

    public void showManifestDate(long l) {

    }

    @Override
    public void addProductItem(ChooseProductItem item) {
        // The item is put under "extra_sku_product" for the result path only; the forward path
        // passes it directly.
        Intent intent = new Intent();
        intent.putExtra("extra_sku_product", item);
        // As the first page, the item goes on to ChooseInventoryProductActivity and this page
        // stays open. Otherwise it is returned with RESULT_OK and the page finishes.
        if (firstActivityFlag) {
            ChooseInventoryProductActivity.startWithSku(this, false, item);
        } else {
            ScanCodeBillingActivity.this.setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void showInventoryItem(PinYinInventoryDetail inventoryDetail) {

    }

    @Override
    public void showSkuItem(SkuBean skuBean) {

    }

    @Override
    public void onCuisineLoaded(Cuisine cuisine) {

    }

    @Override
    public void onDismountingTransactionConfirmed(Manifest.ManifestTransaction transaction) {
        // The confirmed dismounting line is saved through the presenter, and then the scanning
        // that the keyboard had stopped resumes.
        dismountingPresenter.updateTransaction(transaction);
        startScanner();
    }

    @Override
    public void onTransactionDetailLoaded(Manifest.ManifestTransaction transaction, InventoryDetail inventoryDetail, Product product) {
        // Keeps the line for later callbacks, closes the open swipe row, fills and shows the
        // dismounting keyboard, and stops scanning until a keyboard callback restarts it.
        currentTransaction = transaction;
        listView.smoothCloseMenu();
        dismountingKeyboard.setProductName(product.name);
        dismountingKeyboard.setData(currentTransaction, inventoryDetail, product);
        dismountingKeyboard.show();
        stopScanner();
    }

    @Override
    public void onProductLoaded(Product product) {

    }

    @Override
    public void showProductDetail(Product product, InventoryDetail inventoryDetail) {
        // Rebuilds a SKU map from currentTransaction's SKU values, so the product is chosen again
        // with the same SKU as the line being edited.
        SkuBean skuBean = SkuBean.newSkuBean(Arrays.asList(currentTransaction.getSkuValues()));
        chooseProductPresenter.chooseProduct(product, skuBean.getSkuMap());
    }

    @Override
    public void showProductComparison(Product product, InventoryDetail inventoryDetail, Product assistProduct) {
        // Passes the product, its inventory and the assist product unchanged to the dismounting
        // presenter.
        dismountingPresenter.chooseDismountProduct(product, inventoryDetail, assistProduct);
    }

    @Override
    public void onProductTransactionsLoaded(Product product, List<Manifest.ManifestTransaction> list) {
        // Stores the product and lines for showInventoryByKeyword. The inventory query uses the
        // first line's warehouse, and a null or empty list sends no query.
        currentProduct = product;
        transactions = list;
        if (list != null && !list.isEmpty()) {
            Manifest.ManifestTransaction transaction = list.get(0);
            inventoryPresenter.queryInventory(product.uuid, product.unitUUID, transaction.warehouseID);
        }
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        // The choose-product button is only offered when this is the first page.
        if (firstActivityFlag) {
            chooseProductButton.setVisibility(View.VISIBLE);
        } else {
            chooseProductButton.setVisibility(View.GONE);
        }
        initSwipeMenu();
        initScanFeedback();
        scannerView.setFlash(false);

        // Created once here; showGroupedTransactions clears and refills this same map, and
        // onMenuItemClick reads it, so it is never null after initWidget.
        groupedTransactions = new ArrayMap<>();
    }

    @Override
    protected void setListener() {
        // One touch listener is shared by the checkout and remark buttons and works alongside
        // their click listeners.
        ButtonTouchListener touchListener = new ButtonTouchListener();

        checkoutButton.setOnTouchListener(touchListener);

        // 左上角返回按钮
        backButton.setOnClickListener(this);

        // 滑动菜单选项点击
        listView.setOnMenuItemClickListener(this);
        checkoutButton.setOnClickListener(this);

        shoppingCartView.setOnClickListener(this);
        remarkButton.setOnClickListener(this);
        remarkButton.setOnTouchListener(touchListener);

        // Unit keyboard submissions arrive in onTransactionsSubmitted.
        keyboardView.setOnKeyBoardListener(this);  // 添加多单位键盘监听
        chooseProductButton.setOnClickListener(this);

        // The counting keyboard's OK goes to onCountListEvent.
        countingKeyboard.setOnClickOkListener(this);

        // The dismounting and assembling keyboards report confirm and close back to this page,
        // where scanning is restarted.
        dismountingKeyboard.setClickListener(this);
        assemblingKeyboard.setKeyboardListener(this);
    }

    @Override
    protected void findWidget() {
        super.findWidget();
        backButton = (ImageView) findViewById(R.id.scan_code_billing_back_btn);
        scannerView = (ZBarPartScannerView) findViewById(R.id.scan_code_billing_scanner);

        // 商品清单共用
        costView = (MoneyTextView) findViewById(R.id.choose_product_cost_value_tv);
        shoppingCartView = findViewById(R.id.choose_product_shopping_cart);
        remarkButton = findViewById(R.id.choose_product_remark_btn);
        checkoutButton = (TextView) findViewById(R.id.choose_product_checkout_btn);
        emptyHintView = (TextView) findViewById(R.id.scan_list_hint_tv);
        listView = (SwipeMenuListView) findViewById(R.id.scan_product_lv);
        keyboardView = (ProductKeyboardView) findViewById(R.id.keyboard_view);

        chooseProductButton = findViewById(R.id.scan_code_choose_product_btn);

        priceTitleView = (TextView) findViewById(R.id.transaction_title_price_tv);
        countView = (TextView) findViewById(R.id.choose_product_count_tv);

        manifestLayout = (LinearLayout) findViewById(R.id.title_scan_manifest_ly);
        inventoryLayout = (LinearLayout) findViewById(R.id.title_scan_manifest_inventory_ly);

        countingKeyboard = (CountingKeyboard) findViewById(R.id.scan_inventory_kb);

        dismountingKeyboard = (DismountingKeyboard) findViewById(R.id.dismounting_kb);
        assemblingKeyboard = (AssemblingKeyboard) findViewById(R.id.assembling_kb);
    }

    @Override
    protected String getPageId() {
        return "扫码开单";
    }

    @Override
    public void onBackPressed() {
        // Back first closes whichever keyboard is open, checked in the order dismounting,
        // assembling, counting. Only when none is open does it leave the page.
        if (dismountingKeyboard.isShown()) {
            dismountingKeyboard.hide();
        } else if (assemblingKeyboard.isShown()) {
            assemblingKeyboard.hide();
        } else if (countingKeyboard.isShown()) {
            countingKeyboard.hide();
        } else {
            // As the first page with lines pending, a dialog asks before leaving. The wording uses
            // "进货" when the presenter's manifest type is 0 and "出货" otherwise. The dialog listener
            // calls super.onBackPressed directly, so this override's checks are not run again.
            if (firstActivityFlag && (transactions != null && transactions.size() > 0)) {
                String content;
                String type;
                if (chooseProductPresenter.getManifestType() == 0) {
                    type = "进货";
                } else {
                    type = "出货";
                }
                content = "您有未完成的货单,是否结束本次" + type + "?";
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ScanCodeBillingActivity.super.onBackPressed();
                    }
                };
                DialogUtils.showConfirmDialog(mContext, "", content, "继续" + type, "结束", null, listener).show();
            } else {
                super.onBackPressed();
            }
        }

    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Types 7, 9 and 8 open their manifest page and finish without checking the line count.
        // Other types need at least one line: type 6 then opens SaleManifestActivity, and the rest
        // open CheckoutActivity while this page stays open.
        if (viewId == R.id.choose_product_checkout_btn) {
            // 盘点/拆卸/拼装
            if (7 == manifestType) {
                SaleManifestActivity.startDismounting(mContext);
                finish();
                return;
            } else if (9 == manifestType) {
                SaleManifestActivity.startAssembling(mContext);
                finish();
                return;
            } else if (8 == manifestType) {
                SaleManifestActivity.startStocktake(mContext);
                finish();
                return;
            }

            if (transactions.size() == 0) {
                ToastUtils.showToast(mContext, getString(R.string.toast_choose_product_list_add_null));
            } else {
                if (manifestType == 6) {
                    SaleManifestActivity.start(mContext);
                } else {
                    CheckoutActivity.start(mContext);
                }
            }
        } else if (viewId == R.id.scan_code_billing_back_btn) {
            onBackPressed();
        } else if (viewId == R.id.scan_code_choose_product_btn) {
            ChooseInventoryProductActivity.startWithFlag(this, false);
            if (badgeView != null && badgeView.isShown()) {
                SaleManifestActivity.start(mContext);
            }
        } else if (viewId == R.id.choose_product_shopping_cart) {
            // The cart opens the manifest page only while the badge is shown, that is, after a
            // positive count.
            if (badgeView != null && badgeView.isShown()) {
                SaleManifestActivity.start(mContext);
            }
        } else if (viewId == R.id.choose_product_remark_btn) {
            // Request code 0 matches the case that onActivityResult handles for the remark.
            EditActivity.start(this, 0, chooseProductPresenter.getRemark(), "备注", true);
        }
    }

    @Override
    public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
        // The open row is closed first so it does not stay swiped after the action.
        listView.smoothCloseMenu();
        // The ids come from initSwipeMenu, 0 for edit and 1 for delete. The position indexes
        // countingTransactions in type 8, groupedTransactions' keys in type 9, and transactions
        // otherwise.
        switch (menu.getMenuItem(index).getId()) {
            case 0:
                // A count edit passes the single line as a one-item list. Positions beyond the
                // list are ignored, but the click is still reported as handled.
                if (8 == manifestType) {
                    // 盘点模式编辑功能
                    if (position < countingTransactions.size()) {
                        CountingTransaction countingTransaction = countingTransactions.get(position);
                        countingKeyboard.setProductName(countingTransaction.productName);
                        ArrayList<CountingTransaction> list = new ArrayList<>();
                        Collections.addAll(list, countingTransaction);
                        countingKeyboard.setData(list);
                        countingKeyboard.show();
                    }
                    return true;
                } else if (7 == manifestType) {
                    // Dismount edit hands the tapped line to the choose-product presenter to look
                    // up its main and assist products.
                    final Manifest.ManifestTransaction manifestTransaction = transactions.get(position);
                    chooseProductPresenter.findMainAssistProductByDismounting(manifestTransaction);
                    return true;
                } else if (9 == manifestType) {
                    // Assembling edit re-queries the product of the tapped group. In type 9,
                    // onProductUpdated hands the updated product to
                    // assemblingPresenter.chooseProduct.
                    String productUUID = groupedTransactions.keyAt(position);
                    productPresenter.queryOneProduct(productUUID);
                } else {
                    // Default edit records the tapped line for showProductDetail. It builds a
                    // Product that carries only the line's uuid, name, unit uuid and unit, enough
                    // for the inventory lookup.
                    currentTransaction = transactions.get(position);
                    Product product = new Product();
                    product.setUuid(currentTransaction.getProductUUID());
                    product.setName(currentTransaction.getProductName());
                    product.setUnitUUID(currentTransaction.getProductUnitUUID());
                    product.setUnit(currentTransaction.getProductUnit());
                    chooseProductPresenter.loadInventoryDetail(product);
                }
                break;
            case 1:
                // 删除
                if (8 == manifestType) {
                    // 盘点模式代码
                    if (position < countingTransactions.size()) {
                        // The count line is removed only through the presenter;
                        // countingTransactions is not changed here.
                        CountingTransaction countingTransaction = countingTransactions.get(position);
                        if (countPresenter != null) {
                            countPresenter.removeCountTransaction(countingTransaction);
                        }
                    }
                } else if (7 == manifestType) {
                    // The dismounting line is removed through the presenter.
                    final Manifest.ManifestTransaction manifestTransaction = transactions.get(position);
                    dismountingPresenter.removeTransaction(manifestTransaction);
                    return true;
                } else if (9 == manifestType) {
                    // Assembling delete removes the whole group for that product in one call, not
                    // a single line.
                    String productUUID = groupedTransactions.keyAt(position);
                    List<Manifest.ManifestTransaction> group = groupedTransactions.get(productUUID);
                    assemblingPresenter.deleteTransList(group);
                } else {
                    // The line is removed from the local list before the presenter is told, so
                    // transactions stays in step with the visible positions.
                    currentTransaction = transactions.get(position);
                    transactions.remove(position);
                    chooseProductPresenter.removeManifestTransaction(currentTransaction);
                }
        }
        return true;
    }

    @Override
    public void addPresenter(IPresenter presenter) {
        // Each presenter goes to a field by interface, checked in this order. A presenter that
        // implements several of these interfaces fills only the first matching field.
        super.addPresenter(presenter);
        // 给mPresenter赋值
        if (presenter instanceof IServicePresenter) {
            servicePresenter = (IServicePresenter) presenter;
        } else if (presenter instanceof IChooseProductPresenter) {
            chooseProductPresenter = (IChooseProductPresenter) presenter;
        } else if (presenter instanceof ICreateCountPresenter) {
            countPresenter = (ICreateCountPresenter) presenter;
        } else if (presenter instanceof IDismountingPresenter) {
            dismountingPresenter = (IDismountingPresenter) presenter;
        } else if (presenter instanceof IProductPresenter) {
            productPresenter = (IProductPresenter) presenter;
        } else if (presenter instanceof IAssemblingPresenter) {
            assemblingPresenter = (IAssemblingPresenter) presenter;
        } else if (presenter instanceof IInventoryPresenter) {
            inventoryPresenter = (IInventoryPresenter) presenter;
        }
    }

    public void onHideLoading() {

    }

    @Override
    public void onManifestTimeChanged(long l) {

    }

    @Override
    public void removeProductItem(ChooseProductItem chooseProductItem) {
        // A null item shows a not-found toast. Type 8 chooses the product again with its SKU map.
        // Type 7 checks stock and then queries the product. Type 9 only queries it. Other types
        // show the name and highlight its row.
        if (chooseProductItem != null) {
            if (8 == manifestType) {
                //盘点的扫码行为
                ToastUtils.showToastLong(mContext, chooseProductItem.product.getName());
                // The SKU map is null when the item has no SKU bean, and the product is then
                // chosen without SKUs.
                HashMap<String, List<SKUValue>> skus = chooseProductItem.productSkuBean != null ? chooseProductItem.productSkuBean.getSkuMap() : null;
                chooseProductPresenter.chooseProduct(chooseProductItem.product, skus);
            } else if (7 == manifestType) {
                currentProduct = chooseProductItem.product;
                // Stock of 0 or -2 gives a toast and sends no query. Stock of 3 arms
                // pendingDismountCheck and queries the product, and the answer is checked once in
                // onProductUpdated.
                if (chooseProductItem.stock <= 0) {
                    ToastUtils.showToastLong(mContext, "负库存及零库存单品不支持拆装");
                } else {
                    pendingDismountCheck = 1;
                    productPresenter.queryOneProduct(chooseProductItem.product.uuid);
                }

            } else if (9 == manifestType) {
                productPresenter.queryOneProduct(chooseProductItem.product.uuid);
            } else {
                ToastUtils.showToastLong(mContext, chooseProductItem.product.getName());
                transactionAdapter.setSelectedUuid(chooseProductItem.product.getUuid());
            }
        } else {
            ToastUtils.showToastLong(mContext,"未搜到相关商品");
        }
    }

    @Override
    public void onProductUpdated(Product product) {
        // In type 7, an armed check is cleared before use, so later updates skip it. When the
        // scanned product's unit UUID equals the updated product's unit UUID ignoring case ("abc"
        // vs "ABC"), the pair is rejected; otherwise both go to chooseDismountingProduct.
        if (7 == manifestType) {
            if (1 == pendingDismountCheck) {
                pendingDismountCheck = 0;
                if (currentProduct.unitUUID.equalsIgnoreCase(product.unitUUID)) {
                    ToastUtils.showToastLong(mContext, "不支持主单位商品的拆装");
                    return;
                }
            }
            chooseProductPresenter.chooseDismountingProduct(currentProduct, product);
        } else if (9 == manifestType) {
            assemblingPresenter.chooseProduct(product);
        }
    }

    @Override
    public void updateProductDetail(Product product, InventoryDetail inventoryDetail) {

    }

    @Override
    public void showGroupedTransactions(List<Manifest.ManifestTransaction> list, ArrayMap<String, List<Manifest.ManifestTransaction>> arrayMap) {
        // The shared map is cleared on every call, so an empty result also empties what
        // onMenuItemClick reads. A non-empty result gets a new adapter each time.
        groupedTransactions.clear();
        if (arrayMap != null && arrayMap.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            emptyHintView.setVisibility(View.GONE);
            checkoutButton.setEnabled(true);

            // The cast selects putAll(SimpleArrayMap). ArrayMap is both a Map and a
            // SimpleArrayMap, so an uncast call would match two overloads.
            groupedTransactions.putAll((SimpleArrayMap<String, List<Manifest.ManifestTransaction>>) arrayMap);

            groupAdapter = new GroupedTransactionAdapter(mContext, groupedTransactions, listView);
            listView.setAdapter(groupAdapter);
        } else {
            listView.setVisibility(View.GONE);
            emptyHintView.setVisibility(View.VISIBLE);
            checkoutButton.setEnabled(false);
        }
    }

    @Override
    public void showTransactionItems(List<TransactionBean> list, int keyboardMode) {
        // Shows the unit keyboard with the lines to edit; its submissions come back through
        // onTransactionsSubmitted.
        keyboardView.setVisibility(View.VISIBLE);

        keyboardView.setData(list, keyboardMode);
        keyboardView.show();
    }

    @Override
    public void showProductTransaction(Product product, Product newProduct, Manifest.ManifestTransaction transaction) {
        // currentProduct takes the second product while the first one is re-queried.
        // onProductUpdated then pairs currentProduct with the queried product.
        currentTransaction = transaction;
        currentProduct = newProduct;
        productPresenter.queryOneProduct(product.uuid);
    }

    @Override
    public void showProductGroup(List<Product> list) {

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
    public void showPinyinGroup(List<PinYinInventoryDetail> list) {

    }

    @Override
    public void showLetterIndex(List<String> list) {

    }

    @Override
    public void showPinyinItems(List<PinYinInventoryDetail> list) {

    }

    @Override
    public void showInventoryByKeyword(List<InventoryDetail> list, String keyword) {
        // Only the first inventory detail is checked. A null or empty list, or a first detail with
        // currentTotalCount 0 or less, gives the no-stock toast. Otherwise scanning stops and the
        // assembling keyboard opens with currentProduct and transactions as stored by
        // onProductTransactionsLoaded.
        if (list == null || list.isEmpty()) {
            ToastUtils.showToastLong(mContext, "负库存单品及零库存单品不支持拼装功能");
        } else {
            InventoryDetail inventoryDetail = list.get(0);
            if (inventoryDetail.currentTotalCount <= 0) {
                ToastUtils.showToastLong(mContext, "负库存单品及零库存单品不支持拼装功能");
            } else {
                stopScanner();

                assemblingKeyboard.setProductName(currentProduct.name);
                assemblingKeyboard.setData(currentProduct, inventoryDetail, transactions);
                assemblingKeyboard.show();
            }
        }
    }

    @Override
    public void updateTransactionList(List<Manifest.ManifestTransaction> list) {
        // Saves the assembling keyboard's lines through the presenter, then resumes the scanning
        // that was stopped when the keyboard opened.
        assemblingPresenter.updateTransList(list);
        startScanner();
    }

    @Override
    public void showSkuDetail(Product product, HashMap<String, List<SKUValue>> map, InventoryDetail inventoryDetail) {
        // The SKU choice is forwarded only when a count presenter was bound; otherwise it is
        // dropped.
        if (countPresenter != null) {
            countPresenter.chooseCountProduct(product, map, inventoryDetail);
        }

    }

    public void showCountTransactions(List<CountingTransaction> list) {
        // Any open row is closed because positions may shift. The list is stored for swipe
        // positions, and the count text uses Locale.CHINA, so 5 lines read "已选择5个单品".
        listView.smoothCloseMenu();
        countingTransactions = list;

        if (list == null || list.isEmpty()) {
            listView.setVisibility(View.GONE);
            emptyHintView.setVisibility(View.VISIBLE);
            checkoutButton.setEnabled(false);
            countView.setText("已选择0个单品");
        } else {
            listView.setVisibility(View.VISIBLE);
            emptyHintView.setVisibility(View.GONE);
            checkoutButton.setEnabled(true);
            countView.setText(String.format(Locale.CHINA, "已选择%d个单品", list.size()));
        }

        // The counting adapter is built once with profit shown and this page as its row action
        // listener; later lists only replace its data.
        if (countingAdapter == null) {
            countingAdapter = new CountTransactionAdapter(mContext, list, true);
            countingAdapter.setShowProfit(true);
            countingAdapter.setOnItemActionListener(this);
            listView.setAdapter(countingAdapter);
        } else {
            countingAdapter.setTransactions(list);
        }
    }

    @Override
    public void onCountTransactionsChanged(List<CountingTransaction> list) {
        showCountTransactions(list);
    }

    @Override
    public void onCountListEvent(List<CountingTransaction> countingTransactionList) {
        // Saves only single-line results, and only when no listed line has the same product name
        // ignoring case. For example, "Tea" is not saved while "tea" is already listed.
        if (countingTransactionList.size() == 1) {
            CountingTransaction countingTransaction = countingTransactionList.get(0);

            boolean hasSameName = false;
            for (CountingTransaction existingTransaction : countingTransactions) {
                if (countingTransaction.productName.equalsIgnoreCase(existingTransaction.productName)) {
                    hasSameName = true;
                    break;
                }
            }

            if (!hasSameName) {
                countPresenter.updateCountManifest(countingTransactionList);
            }
        }
    }

    @Override
    public void saveCountTransactions(List<CountingTransaction> list) {
        // Saving happens only when a count presenter was bound.
        if (countPresenter != null) {
            countPresenter.updateCountManifest(list);
        }
    }

    public void onLoadFinished() {

    }

    @Override
    public void onStringResult(String result) {
        // Text results from the presenters are shown as long toasts.
        ToastUtils.showToastLong(mContext, result);
    }

    @Override
    public void onBooleanResult(Boolean aBoolean) {

    }

    @Override
    public void showCountManifest(String manifestId, long timeStamp) {

    }

    @Override
    public void showProductItems(List<ChooseProductItem> list, int page) {

    }

    /**
     * The choose-product presenter is always initialised and loaded first. Types 8, 7 and 9 also
     * initialise their own presenter and list its lines, and type 8 swaps the manifest title
     * layout for the inventory one.
     */
    @Override
    public void bindService(@NonNull ManifestOperateService service) {
        chooseProductPresenter.init(service);
        chooseProductPresenter.loadProductAndInventory();

        if (8 == manifestType) {
            countPresenter.initManifestService(service);
            countPresenter.listAllCountTransaction();

            inventoryLayout.setVisibility(View.VISIBLE);
            manifestLayout.setVisibility(View.GONE);
        } else if (7 == manifestType) {
            dismountingPresenter.initManifestService(service);
            dismountingPresenter.listAllDismountingManifest();
        } else if (9 == manifestType) {
            assemblingPresenter.initManifestService(service);
            assemblingPresenter.listAllAssemblingTransList();
        }
    }

    @Override
    public void showGroupedProducts(Map<String, ArrayList<ChooseProductItem>> groups) {
        // Flattens all groups, in the order the map returns its values, into one list before
        // loading SKUs.
        ArrayList<ChooseProductItem> items = new ArrayList<>();
        for (ArrayList<ChooseProductItem> group : groups.values()) {
            items.addAll(group);
        }
        chooseProductPresenter.loadSku(items);
    }

    @Override
    public void showFilteredGroups(Map<String, ArrayList<ChooseProductItem>> groups) {

    }

    @Override
    public void onScanResult(Result result) {
        // Plays the scan sound and looks up the decoded text. Scanning resumes 1000 ms later
        // through resumeScanningTask unless stopScanner removes that task first.
        scanFeedback.playDefault();
        chooseProductPresenter.chooseProduct(result.getContents());
        scannerView.postDelayed(resumeScanningTask, 1000);
    }

    public void dismissProgress() {

    }

    @Override
    public void onBoolSaved(boolean b) {

    }

    @Override
    public void showTotalCost(double v) {

    }

    @Override
    public void showSearchedProducts(List<ChooseProductItem> list) {

    }

    @Override
    public void onSaveStatus(boolean b) {

    }

    @Override
    public void onSaveFinished(boolean b, String s) {

    }

    @Override
    public void onSaveFinishedWithError(boolean b, String s) {

    }

    @Override
    public void showEmpty() {

    }

    @Override
    public boolean onTransactionsSubmitted(List<TransactionBean> list) {
        // An empty submission returns true without calling the presenter; otherwise the
        // presenter's result is returned as is.
        if (list.size() <= 0) {
            return true;
        }
        return chooseProductPresenter.updateManifestTransaction(list);
    }

    @Override
    public void showTotalQuantity(double v) {
    }

    @Override
    public void onLoadingChanged(boolean b) {

    }

    @Override
    public void refreshTransactions(List<TransactionBean> list) {
        // A null list shows a plain stock toast. Otherwise a dialog names the first line with its
        // SKU values: name "Shirt" with values "Red" and "L" builds "; Red; L", the leading ";" is
        // deleted, and the dialog reads "Shirt Red; L 库存不足".
        if (list == null) {
            ToastUtils.showToastLong(mContext, "库存不足");
        } else {
            Manifest.ManifestTransaction transaction = list.get(0).getManifestTransaction();
            StringBuilder nameBuilder = new StringBuilder(transaction.getProductName());
            SKUValue[] values = transaction.getSkuValues();
            if (values != null && values.length != 0) {
                StringBuilder skuBuilder = new StringBuilder();
                for (SKUValue value : values) {
                    skuBuilder.append("; ").append(value.getSkuValue());
                }
                if (skuBuilder.length() > 1) {
                    skuBuilder.deleteCharAt(0);
                }
                nameBuilder.append(skuBuilder);
            }

            nameBuilder.append(" 库存不足");
            DialogUtils.showMessageWithButtonAndListener(mContext, "", nameBuilder.toString(), "确定", null).show();
        }
    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showTotalValue(double v) {

    }
}
