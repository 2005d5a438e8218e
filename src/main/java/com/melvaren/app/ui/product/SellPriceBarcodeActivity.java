/*
 * Lets the user edit either the sell price or the barcode of a product, one value per row, for two
 * kinds of product: a single-spec product with extra units, or a multi-spec product with SKU value
 * combinations. Four static starters set two boolean extras, the product and, for SKU mode, a SKU
 * map; initWidget reads these extras to choose the title, the hints and the rows given to a
 * SellPriceAdapter. The top field holds a common value that saveCommonValue copies into empty
 * rows. The finish menu item checks the input, writes the values into the product or hands them to
 * the product presenter, and returns the product as the result. Scan results come back through
 * onActivityResult, with request code 0 for the top field and 1 for the row stored in
 * scanPosition.
 */
package com.melvaren.app.ui.product;

import com.melvaren.app.R;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.e.decoration.DividerDecoration;
import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.callback.product.ProductView;
import com.melvaren.app.callback.sku.SkuMapView;
import com.melvaren.app.presenter.IPresenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.presenter.product.IProductPresenter;
import com.melvaren.app.presenter.sku.ISkuValuePresenter;
import com.melvaren.app.ui.product.adapter.SellPriceAdapter;
import com.melvaren.app.ui.qrcode.ScanQRCodeActivity;
import com.melvaren.lib.common.strings.KeyboardUtils;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.lib.modcore.model.Cuisine;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modcore.model.ProductItem;
import com.melvaren.lib.modcore.model.ProductUnit;
import com.melvaren.lib.modcore.model.SKUValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class SellPriceBarcodeActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener, TextView.OnEditorActionListener, ProductView, SkuMapView, SellPriceAdapter.OnScanListener {

    private TextView explainTv;
    private TextView commonTv;
    private EditText priceBarCodeEt;
    private ImageView scanIv;
    private RecyclerView singleRv;

    /**
     * True in sell price mode and false in barcode mode; it picks the branch in initWidget,
     * saveCommonValue and the finish handler.
     */
    private boolean fromSellPrice;
    /**
     * True when a SKU map was passed; the rows are then SKU value combinations rather than
     * auxiliary unit items.
     */
    private boolean navigateSku;

    private Product product;
    private SellPriceAdapter adapter;
    /**
     * SKU value combinations computed by the presenter from the map's value lists, handed back to
     * the presenter together with the row prices or barcodes on finish; it stays null in
     * single-spec mode.
     */
    private List<List<SKUValue>> skuValueComposition;
    /**
     * Row index stored by startScanForPosition and read when the request code 1 result arrives, so
     * the scanned code lands on the row that asked for it.
     */
    private int scanPosition;

    /**
     * Inflated content view, kept so the soft keyboard can be hidden against it.
     */
    private View rootView;
    private IProductPresenter productPresenter;

    /**
     * Item whose unitUUID equals the product's main unit; it is left out of the adapter rows and
     * put back first on finish in single-spec mode, and it stays null if no item matches.
     */
    private ProductItem mainItem;
    private ISkuValuePresenter skuValuePresenter;

    @Override
    public void onProductsLoaded(List<Product> productList) {

    }

    @Override
    public void onProductLoaded(Product product) {

    }

    @Override
    public void onProductUnitsLoaded(List<ProductUnit> productUnitList) {

    }

    @Override
    public void onCuisinesLoaded(List<Cuisine> cuisineList) {

    }

    @Override
    public void onCuisineLoaded(Cuisine cuisine) {

    }

    @Override
    public void onBooleanResult(Boolean success) {

    }

    @Override
    public void onProductUpdated(Product product) {

    }

    @Override
    public void showSkuMap(HashMap<String, List<SKUValue>> skuMap) {

    }

    @Override
    public void onLoadingChanged(boolean loading) {

    }

    /**
     * Keeps typed references to the presenters; the SKU check comes first, so a presenter that
     * implements both interfaces is stored only as skuValuePresenter.
     */
    @Override
    public void addPresenter(IPresenter presenter) {
        super.addPresenter(presenter);
        if (presenter instanceof ISkuValuePresenter) {
            skuValuePresenter = (ISkuValuePresenter) presenter;
        } else if (presenter instanceof IProductPresenter) {
            productPresenter = (IProductPresenter) presenter;
        }
    }

    @Override
    protected void findWidget() {
        super.findWidget();
        explainTv = (TextView) findViewById(R.id.title_explain_tv);
        commonTv = (TextView) findViewById(R.id.title_common_tv);
        priceBarCodeEt = (EditText) findViewById(R.id.price_bar_code_common_et);
        scanIv = (ImageView) findViewById(R.id.scan_common_iv);
        singleRv = (RecyclerView) findViewById(R.id.single_rv);
    }

    @Override
    protected String getPageId() {

        return "出售价/条码";
    }

    /**
     * The product extra must be present, because its fields are read directly in every branch
     * below.
     */
    @Override
    protected void initWidget() {
        super.initWidget();

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        singleRv.setLayoutManager(layoutManager);

        // The divider inset comes from the horizontal margin dimension, truncated to whole pixels
        // by the int cast.
        float marginLeft = getResources().getDimension(R.dimen.activity_horizontal_margin);
        DividerDecoration itemDecoration = new DividerDecoration.Builder(mContext)
                .drawable(R.drawable.divider_horizontal_shape).margin((int) marginLeft, 0).build();
        singleRv.addItemDecoration(itemDecoration);

        Intent intent = getIntent();
        fromSellPrice = intent.getBooleanExtra("navigateFromSellPrice", false);
        navigateSku = intent.getBooleanExtra("navigateSku", false);
        product = (Product) intent.getParcelableExtra("extra.product");

        // The two flags give four modes: price or barcode, each with single-spec or SKU rows.
        if (fromSellPrice) {
            // 点击出售价查看
            mTitleTv.setText("出售价");
            priceBarCodeEt.setHint("￥0.00");
            scanIv.setVisibility(View.GONE);

            // A zero price leaves the field empty so the "￥0.00" hint shows instead of "0.0".
            if (product.sellPrice == 0) {
                priceBarCodeEt.setText("");
            } else {
                priceBarCodeEt.setText(String.valueOf(product.sellPrice));
            }

            if (navigateSku) {
                // 查看多规格的情况
                HashMap<String, List<SKUValue>> skuMap = (HashMap<String, List<SKUValue>>) intent.getSerializableExtra("extra.skuMap");
                // Only the map's value lists, in the map's iteration order, are passed on; the
                // keys are dropped.
                skuValueComposition = new ArrayList<>(skuMap.values());
                // Needs skuValuePresenter to be set by addPresenter before initWidget runs; the
                // presenter turns the value lists into the combination list that the rows show.
                skuValueComposition = skuValuePresenter.calculateSkuValueComposition(skuValueComposition);

                explainTv.setText("注:如单品出售价一致,录入统一出售价即可");
                commonTv.setText("统一出售价");
                explainTv.setVisibility(View.VISIBLE);

                adapter = new SellPriceAdapter(mContext, fromSellPrice, navigateSku, product, skuValueComposition, product.productItems);
            } else {
                // 查看单一规格的情况
                explainTv.setVisibility(View.GONE);

                // Splits the items by unit: for items in units A (main), B and C, mainItem becomes
                // A and the rows are B and C; if several items match the main unit, the last one
                // becomes mainItem.
                List<ProductItem> itemList = new ArrayList<>();
                for (ProductItem item : product.productItems) {
                    if (!item.unitUUID.equals(product.unitUUID)) {
                        itemList.add(item);
                    } else {
                        mainItem = item;
                    }
                }

                String unitName = product.unit;
                // Labels the common field with one main unit, for example unit "箱" gives
                // "1箱(主单位)".
                commonTv.setText(String.format(Locale.CHINA, "1%s(主单位)", unitName));
                adapter = new SellPriceAdapter(mContext, fromSellPrice, navigateSku, product, null, itemList.toArray(new ProductItem[itemList.size()]));
            }
        } else {
            // 点击条码查看
            priceBarCodeEt.setInputType(InputType.TYPE_CLASS_TEXT);

            mTitleTv.setText("条码");
            priceBarCodeEt.setHint("请输入或扫描条码");
            scanIv.setVisibility(View.VISIBLE);

            if (TextUtils.isEmpty(product.productBarCode)) {
                priceBarCodeEt.setText("");
            } else {
                priceBarCodeEt.setText(product.productBarCode);
            }

            if (navigateSku) {
                // 查看多规格的情况
                HashMap<String, List<SKUValue>> skuMap = (HashMap<String, List<SKUValue>>) intent.getSerializableExtra("extra.skuMap");
                skuValueComposition = new ArrayList<>(skuMap.values());
                skuValueComposition = skuValuePresenter.calculateSkuValueComposition(skuValueComposition);

                explainTv.setText("注:如单品条码一致,录入主条码即可");
                commonTv.setText("主条码");

                adapter = new SellPriceAdapter(mContext, fromSellPrice, navigateSku, product, skuValueComposition, product.productItems);
            } else {
                // 查看单一规格的情况
                explainTv.setVisibility(View.GONE);

                List<ProductItem> itemList = new ArrayList<>();
                for (ProductItem item : product.productItems) {
                    if (!item.unitUUID.equals(product.unitUUID)) {
                        itemList.add(item);
                    } else {
                        mainItem = item;
                    }
                }

                String unitName = product.unit;
                // Unlike the price label, no leading "1" is used, because a barcode is not per
                // quantity.
                commonTv.setText(String.format(Locale.CHINA, "%s(主单位)", unitName));
                adapter = new SellPriceAdapter(mContext, fromSellPrice, navigateSku, product, null, itemList.toArray(new ProductItem[itemList.size()]));
            }
            // Only barcode rows get the scan callback; in price mode the adapter has no listener
            // set here.
            adapter.setOnScanListener(this);
        }
        if (adapter != null) {
            singleRv.setAdapter(adapter);
        }
    }

    @Override
    protected void setListener() {
        super.setListener();

        scanIv.setOnClickListener(this);
        priceBarCodeEt.setOnEditorActionListener(this);
        priceBarCodeEt.setOnFocusChangeListener(this);
    }

    /**
     * Request code 0 fills the top field and 1 fills the row at scanPosition; both need RESULT_OK
     * and a data intent, and other codes go to the base class.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (0 == requestCode) {
            // 直接扫描
            if (resultCode == Activity.RESULT_OK && data != null) {
                String qrCode = data.getStringExtra("extra.qrCode");
                priceBarCodeEt.setText(qrCode);
            }
        } else if (1 == requestCode) {
            // 子单品扫描
            if (resultCode == Activity.RESULT_OK && data != null) {
                String qrCode = data.getStringExtra("extra.qrCode");
                if (adapter != null) {
                    adapter.setBarCode(scanPosition, qrCode);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden before the scanner opens.
        if (v.getId() == R.id.scan_common_iv) {
            KeyboardUtils.hideSoftInput(mContext, rootView);
            ScanQRCodeActivity.startScan(this, 0);
        }
    }

    /**
     * Presenters are created before super.onCreate, and the three setup calls run in order because
     * initWidget and setListener both use the widgets that findWidget looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PresenterBinder.createPresenters(this, ISkuValuePresenter.class, IProductPresenter.class);
        super.onCreate(savedInstanceState);

        // Inflating into rootView, instead of setting a layout id, keeps a reference for hiding
        // the keyboard.
        rootView = View.inflate(mContext, R.layout.activity_sell_price_bar_code, null);
        setContentView(rootView);

        findWidget();
        initWidget();
        setListener();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_finished, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // The keyboard is hidden before the base teardown, while rootView is still attached.
        KeyboardUtils.hideSoftInput(mContext, rootView);
        super.onDestroy();
    }

    /**
     * Only the Done action is consumed and fills empty rows, in any mode; other actions return
     * false so the default editor handling applies.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean eventProcess = false;
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            saveCommonValue();
            eventProcess = true;
        }
        return eventProcess;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // When the field loses focus with non-blank text, empty rows are filled only in SKU mode;
        // in single-spec mode nothing happens on blur.
        if (hasFocus == false) {
            String unitPriceString = priceBarCodeEt.getText().toString().trim();

            if (!TextUtils.isEmpty(unitPriceString)) {

                if (navigateSku) {
                    saveCommonValue();
                }
            }
        }
    }

    /**
     * 保存统一出售价或统一条码
     */
    private void saveCommonValue() {
        String priceOrCode = priceBarCodeEt.getText().toString().trim();
        // 填充所有的为0的出售价
        if (fromSellPrice) {
            boolean hasAddPrice = false;
            try {
                double sellPrice = Double.parseDouble(priceOrCode);
                List<Double> priceList = adapter.getPriceList();
                for (int i = 0; i < priceList.size(); i++) {
                    if (priceList.get(i) == 0) {
                        priceList.set(i, sellPrice);
                        hasAddPrice = true;
                    }
                }
                if (hasAddPrice) {
                    adapter.setPriceList(priceList);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            boolean hasAddBarCode = false;
            List<String> codeList = adapter.getBarCodeList();
            for (int i = 0; i < codeList.size(); i++) {
                if (TextUtils.isEmpty(codeList.get(i))) {
                    codeList.set(i, priceOrCode);
                    hasAddBarCode = true;
                }
            }
            if (hasAddBarCode) {
                adapter.setBarCodeList(codeList);
            }
        }
    }

    /**
     * Returning true after a toast keeps the page open with the input intact; only the path that
     * reaches returnResult ends the activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean eventProcess = false;
        int menuId = item.getItemId();
        if (menuId == R.id.menu_item_finished) {
            String priceOrCode = priceBarCodeEt.getText().toString().trim();
            if (fromSellPrice) {
                // 点击出售价进来的
                if (TextUtils.isEmpty(priceOrCode)) {
                    // A blank field means price 0, which the single-spec branch rejects and the
                    // SKU branch accepts only if every row has a price.
                    product.sellPrice = 0;
                } else {
                    try {
                        product.sellPrice = Double.parseDouble(priceOrCode);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.show(mContext, "请输入正确的出售价");
                        return true;
                    }
                }
                if (navigateSku) {
                    // 多规格的情况
                    if (adapter != null) {
                        List<Double> itemPriceList = adapter.getPriceList();
                        // 用统一售价填充单品售价
                        if (product.sellPrice != 0) {
                            for (int i = 0; i < itemPriceList.size(); i++) {
                                // Here negative row prices are replaced too: common 10 with rows
                                // [0, -1, 7] gives [10, 10, 7].
                                if (itemPriceList.get(i) <= 0) {
                                    itemPriceList.set(i, product.sellPrice);
                                }
                            }
                        }
                        // 统一售价为0,且有单品售价为0,弹出吐司提示用户录入
                        if (product.sellPrice == 0) {
                            boolean hasEmpty = false;
                            for (double sellPrice : itemPriceList) {
                                if (sellPrice == 0) {
                                    hasEmpty = true;
                                    break;
                                }
                            }
                            if (hasEmpty) {
                                ToastUtils.show(mContext, "请输入统一售价或所有单品售价");
                                return true;
                            }
                        }

                        // The presenter gets the combinations and prices index by index, so both
                        // lists must keep the adapter's row order.
                        productPresenter.setProductAttributeSkuPrice(product, skuValueComposition, itemPriceList);
                    }
                } else {
                    // 单一规格的情况
                    if (adapter != null) {
                        if (product.sellPrice == 0) {
                            ToastUtils.show(mContext, "请输入主单位的出售价");
                            return true;
                        }
                        // The items are rebuilt with mainItem first, priced at the common value,
                        // followed by the adapter's auxiliary items.
                        ProductItem[] copyItem = adapter.getProductItems();
                        List<ProductItem> itemList = new ArrayList<>();
                        if (mainItem != null) {
                            mainItem.itemPrice = product.sellPrice;
                            itemList.add(mainItem);
                        }
                        if (copyItem != null && copyItem.length > 0) {
                            Collections.addAll(itemList, copyItem);
                        }
                        product.productItems = itemList.toArray(new ProductItem[itemList.size()]);
                        // The check runs over the rebuilt array, so the first auxiliary item still
                        // at 0 stops saving and its unit is named in the toast.
                        for (ProductItem item1 : product.productItems) {
                            if (item1.itemPrice == 0) {
                                ToastUtils.show(mContext, "请输入辅单位" + item1.unitName + "的出售价");
                                return true;
                            }
                        }
                    }
                }
            } else {
                // 点击条码进来的
                product.productBarCode = priceOrCode;
                if (navigateSku) {
                    // 多规格的情况
                    if (adapter != null) {
                        List<String> productCodeList = adapter.getBarCodeList();
                        productPresenter.setProductAttributeSkuBarCode(product, skuValueComposition, productCodeList);
                    }
                } else {
                    // 单一规格的情况
                    if (adapter != null) {
                        ProductItem[] copyItem = adapter.getProductItems();
                        List<ProductItem> itemList = new ArrayList<>();
                        if (mainItem != null) {
                            // The main-unit item takes the product barcode, so both always match
                            // after saving.
                            mainItem.itemBarCode = product.productBarCode;
                            itemList.add(mainItem);
                        }
                        if (copyItem != null && copyItem.length > 0) {
                            Collections.addAll(itemList, copyItem);
                        }
                        product.productItems = itemList.toArray(new ProductItem[itemList.size()]);
                    }
                }
            }
            returnResult();
            eventProcess = true;
        } else {
            eventProcess = super.onOptionsItemSelected(item);
        }
        return eventProcess;
    }

    /**
     * Reuses the launching intent, so its flags and any SKU map go back to the caller along with
     * the updated product under the same key.
     */
    private void returnResult() {
        Intent intent = getIntent();
        intent.putExtra("extra.product", product);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void startScanForPosition(int position) {
        // 收起软键盘
        KeyboardUtils.hideSoftInput(mContext, rootView);
        scanPosition = position;
        ScanQRCodeActivity.startScan(this, 1);
    }

    /**
     * 点击出售价的数据处理
     *
     * @param activity    上下文
     * @param requestCode 请求码
     * @param product     商品信息
     */
    public static void startSellPriceForResult(Activity activity, int requestCode, Product product) {
        // Single-spec price mode: there is no skuMap extra, so initWidget splits the product items
        // by unit.
        Intent intent = new Intent(activity, SellPriceBarcodeActivity.class);
        intent.putExtra("navigateFromSellPrice", true);
        intent.putExtra("navigateSku", false);
        intent.putExtra("extra.product", product);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 点击出售价(多规格)的数据处理
     *
     * @param activity           上下文
     * @param requestCode        请求码
     * @param product            商品信息
     * @param productAttrSkuList 商品规格数据
     */
    public static void startSellPriceSkuForResult(Activity activity, int requestCode,
                                                  Product product,
                                                  HashMap<String, List<SKUValue>> productAttrSkuList) {
        // SKU price mode: the map must be non-null, because initWidget reads its values without a
        // check.
        Intent intent = new Intent(activity, SellPriceBarcodeActivity.class);
        intent.putExtra("navigateFromSellPrice", true);
        intent.putExtra("navigateSku", true);
        intent.putExtra("extra.product", product);
        intent.putExtra("extra.skuMap", productAttrSkuList);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 点击条码的数据处理
     *
     * @param activity    上下文
     * @param requestCode 请求码
     * @param product     商品信息
     */
    public static void startBarcodeForResult(Activity activity, int requestCode, Product product) {
        // Single-spec barcode mode, with the same item split by unit as the price starter.
        Intent intent = new Intent(activity, SellPriceBarcodeActivity.class);
        intent.putExtra("navigateFromSellPrice", false);
        intent.putExtra("navigateSku", false);
        intent.putExtra("extra.product", product);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 点击条码(多规格)的数据处理
     *
     * @param activity           上下文
     * @param requestCode        请求码
     * @param product            商品信息
     * @param productAttrSkuList 商品规格数据
     */
    public static void startBarcodeSkuForResult(Activity activity, int requestCode,
                                                Product product,
                                                HashMap<String, List<SKUValue>> productAttrSkuList) {
        // SKU barcode mode: the map is read as in the SKU price starter.
        Intent intent = new Intent(activity, SellPriceBarcodeActivity.class);
        intent.putExtra("navigateFromSellPrice", false);
        intent.putExtra("navigateSku", true);
        intent.putExtra("extra.product", product);
        intent.putExtra("extra.skuMap", productAttrSkuList);
        activity.startActivityForResult(intent, requestCode);
    }
}
