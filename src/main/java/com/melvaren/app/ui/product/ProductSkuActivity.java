/*
 * Lets the user choose which SKU values a product uses, grouped by SKU type, and then saves the
 * choice. onCreate reads the product and its current values from the Intent and asks the type
 * presenter for all types. The first showSkuTypes call builds the adapter and asks the value
 * presenter for values of only the types those values belong to; the results reach the adapter
 * through showSkuMap. The finish menu item opens SkuChooseDetailActivity with request code 0, and
 * a RESULT_OK return hands the adapter's selection to the product presenter. setSkuEnabled then
 * returns the product and closes the page, or shows a failure toast.
 */
package com.melvaren.app.ui.product;

import com.melvaren.app.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.callback.sku.SkuMapView;
import com.melvaren.app.callback.sku.SkuTypeView;
import com.melvaren.app.callback.sku.SkuValueView;
import com.melvaren.app.presenter.IPresenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.presenter.sku.IProductSkuPresenter;
import com.melvaren.app.presenter.sku.ISkuTypePresenter;
import com.melvaren.app.presenter.sku.ISkuValuePresenter;
import com.melvaren.app.ui.product.adapter.SkuTypeAdapter;
import com.melvaren.app.ui.sku.SkuEditActivity;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modcore.model.SKUType;
import com.melvaren.lib.modcore.model.SKUValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 选择商品规格的Activity
 */

public class ProductSkuActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        SkuValueView, SkuTypeView, SkuMapView, SkuTypeAdapter.SkuSelectListener {

    /**
     * Opens the page for a result without the is_allow_add extra, so allowAdd reads as false; the
     * caller gets the product back in the result Intent once saving succeeds.
     */
    public static void start(Activity context, int requestCode, Product product, ArrayList<SKUValue> skuValues) {
        Intent intent = new Intent(context, ProductSkuActivity.class);
        intent.putExtra("extra_key_product", product);
        intent.putExtra("extra_key_sku_value", skuValues);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Same as start, but also passes is_allow_add, which onCreate reads into allowAdd and
     * initWidget uses to set the add button's visibility.
     */
    public static void startAllowAdd(Activity context, int requestCode, Product product, ArrayList<SKUValue> skuValues, boolean isAllowAdd) {
        Intent intent = new Intent(context, ProductSkuActivity.class);
        intent.putExtra("extra_key_product", product);
        intent.putExtra("extra_key_sku_value", skuValues);
        intent.putExtra("is_allow_add", isAllowAdd);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * 规格类型列表
     */
    private ListView skuTypeListView;
    /**
     * 规格类型的数量
     */
    private TextView skuCountView;
    /**
     * 添加规格的按钮
     */
    private ImageButton addButton;

    /**
     * Read from the Intent; its uuid is used when checking a value for removal, and it is put back
     * into the result Intent after a successful save.
     */
    private Product product;

    /**
     * 商品下的所有规格
     */
    private List<SKUValue> skuValues;
    /**
     * 被选中的规格
     */
    private List<SKUValue> chosenSkuValues;
    /**
     * 记录一下用户选择了哪个类型
     */
    private SKUType selectedSkuType;

    /**
     * These three fields are filled by addPresenter, according to the interface each presenter
     * implements.
     */
    private ISkuTypePresenter skuTypePresenter;
    private ISkuValuePresenter skuValuePresenter;
    private IProductSkuPresenter productSkuPresenter;

    private SkuTypeAdapter skuTypeAdapter;

    /**
     * Distinct type uuids of the incoming values in first-seen order; for example, values with
     * type uuids A, B, A give [A, B].
     */
    private List<String> selectedSkuTypeUuids = new ArrayList<>();
    private List<String> skuValueUuids = new ArrayList<>();

    /**
     * Comes from the is_allow_add extra and is false when the extra is absent.
     */
    private boolean allowAdd;

    @Override
    protected String getPageId() {
        return "选择商品规格";
    }

    @Override
    protected void findWidget() {
        super.findWidget();
        skuTypeListView = (ListView) findViewById(R.id.choose_product_sku_sku_type_lv);
        skuCountView = (TextView) findViewById(R.id.choose_product_sku_bottom_count_tv);
        addButton = (ImageButton) findViewById(R.id.choose_product_sku_bottom_add_btn);
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        setTitle("选择商品规格");
        if (allowAdd) {
            addButton.setVisibility(View.INVISIBLE);
        } else {
            addButton.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void setListener() {
        super.setListener();
        skuTypeListView.setOnItemClickListener(this);
        addButton.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and well before loadSkuType below, which needs
        // skuTypePresenter to have been stored through addPresenter.
        PresenterBinder.createPresenters(this,
                ISkuTypePresenter.class,
                ISkuValuePresenter.class,
                IProductSkuPresenter.class);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_product_sku);

        Intent intent = getIntent();
        product = intent.getParcelableExtra("extra_key_product");
        skuValues = intent.getParcelableArrayListExtra("extra_key_sku_value");
        allowAdd = intent.getBooleanExtra("is_allow_add", false);
        // A missing product or value list ends the page at once, and return skips the widget setup
        // and the type load.
        if (product == null || skuValues == null) {
            ToastUtils.showTextToast(mContext, "参数错误");
            finish();
            return;
        }

        for (SKUValue value : skuValues) {
            if (!selectedSkuTypeUuids.contains(value.getSkuTypeUUID())) {
                selectedSkuTypeUuids.add(value.getSkuTypeUUID());
            }
        }

        findWidget();
        initWidget();
        setListener();

        // 首先加载规格类型,然后再加载所有被选中的规格
        skuTypePresenter.loadSkuType();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_finished, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts as true so the finish item counts as handled even when a toast stops the user
        // from moving on.
        boolean b = true;
        if (item.getItemId() == R.id.menu_item_finished) {
            // 点击完成,判断用户是否选择好规格,然后在跳转到详情
            List<SKUValue> selectedValues = skuTypeAdapter.getSelectedValues();
            if (selectedValues == null || selectedValues.isEmpty()) {
                ToastUtils.showTextToast(mContext, "请选择规格");
            } else if (getResources().getBoolean(R.bool.sku_value_choose_at_least_2) &&
                    selectedValues.size() < 2) {
                ToastUtils.showTextToast(mContext, "多规格菜品规格至少需要选择2个");
            } else {
                // Request code 0 matches the case in onActivityResult that saves the selection
                // once the detail page returns RESULT_OK.
                SkuChooseDetailActivity.start(this, 0, selectedValues);
                b = super.onOptionsItemSelected(item);
            }
        } else {
            b = super.onOptionsItemSelected(item);
        }
        return b;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 从编辑规格页面返回后,重新加载该类型下的规格
        if (selectedSkuType != null) {
            skuValuePresenter.loadSkuValue(selectedSkuType);
            selectedSkuType = null;
        }


    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.choose_product_sku_bottom_add_btn) {
            //点击了添加按钮,新建一个商品规格
            SkuEditActivity.start(mContext);
        }
    }


    /**
     * 点击事件,点击了列表中的某个规格类型,那么久准备显示出该类型对应的所有规格
     *
     * @param parent   The AdapterView where the click happened.
     * @param view     The view within the AdapterView that was clicked (this
     *                 will be a view provided by the adapter)
     * @param position The position of the view in the adapter.
     * @param id       The row id of the item that was clicked.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Looks up the tapped type by its adapter position and asks the value presenter for that
        // type's values.
        SKUType skuType = (SKUType) skuTypeAdapter.getItem(position);
        skuValuePresenter.loadSkuValue(skuType);
    }


    @Override
    public void addPresenter(IPresenter iPresenter) {
        // Each presenter is kept in the field matching the interface it implements; any other
        // presenter is only passed to the base class.
        super.addPresenter(iPresenter);
        if (iPresenter instanceof ISkuTypePresenter) {
            skuTypePresenter = (ISkuTypePresenter) iPresenter;
        } else if (iPresenter instanceof ISkuValuePresenter) {
            skuValuePresenter = (ISkuValuePresenter) iPresenter;
        } else if (iPresenter instanceof IProductSkuPresenter) {
            productSkuPresenter = (IProductSkuPresenter) iPresenter;
        }
    }

    /**
     * 显示规格类型界面
     *
     * @param skuTypes 需要显示的所有类型
     */
    @Override
    @SuppressLint("DefaultLocale")
    public void showSkuTypes(@NonNull List<SKUType> skuTypes) {
        // For example, three types show "3种规格".
        skuCountView.setText(String.format("%d种规格", skuTypes.size()));
        // The first call builds the adapter with the product's current values and triggers the
        // value load below; later calls only replace the type list, so the load runs once.
        if (skuTypeAdapter == null) {
            skuTypeAdapter = new SkuTypeAdapter(mContext, skuTypes, skuValues);
            skuTypeAdapter.setOnSkuSelectListener(this);
            skuTypeListView.setAdapter(skuTypeAdapter);

            // Only types whose uuid appears among the product's values are kept; for example,
            // types A, B and C with values of A and C load values for A and C only.
            Set<String> uuids = new HashSet<>();
            for (SKUValue value : skuValues) {
                uuids.add(value.getSkuTypeUUID());
            }

            // 只加载商品已有规格所属的类型
            List<SKUType> tempSkuTypes = new ArrayList<>();
            for (SKUType skuType : skuTypes) {
                if (uuids.contains(skuType.getSkuTypeUUID())) {
                    tempSkuTypes.add(skuType);
                }
            }

            SKUType[] skuTypeParam = tempSkuTypes.toArray(new SKUType[tempSkuTypes.size()]);
            skuValuePresenter.loadSkuValue(skuTypeParam);
        } else {
            skuTypeAdapter.setSkuTypes(skuTypes);
        }

    }

    /**
     * 显示商品规格的数据
     *
     * @param selectedValues 所有被选中的规格
     */
    @Override
    public void showSkuValues(List<SKUValue> selectedValues) {
        // Replaces the product's value list, which onActivityResult later passes to saveProductSku
        // together with the chosen values.
        skuValues = selectedValues;
    }

    /**
     * 选择了即将删除的项
     *
     * @param parent   被点击的View
     * @param skuValue 即将删除的规格
     */
    @Override
    public void onValueClicked(View parent, SKUValue skuValue) {
        // The presenter decides whether the value may go; a value that comes back non-null in
        // showSkuValue is reported as in use and selected again.
        productSkuPresenter.checkRemoveSkuValue(product.getUuid(), skuValue);
    }

    /**
     * 点击了某列下的添加规格按钮,所以准备添加规格
     */
    @Override
    public void onAddValueClicked(SKUType skuType) {
        // Kept so that onResume reloads this type's values after the edit page closes.
        selectedSkuType = skuType;
        // 以该类型打开编辑规格页面
        SkuEditActivity.startWithType(mContext, skuType);
    }

    /**
     * 回来的单个的SkuValue,有可能为空;不为空时提示并重新选中该规格
     *
     * @param value 返回的单个SkuValue
     */
    @Override
    public void showSkuValue(@Nullable SKUValue value) {
        if (value != null) {
            ToastUtils.showResToast(mContext, R.string.tip_manifest_used_sku);
            skuTypeAdapter.selectValue(value);
        }
    }

    @Override
    public void showSkuMap(HashMap<String, List<SKUValue>> skuMap) {
        // Values that arrive before the adapter exists are dropped.
        if (skuTypeAdapter != null) {
            skuTypeAdapter.addValues(skuMap);
        }
    }

    @Override
    public void setSkuEnabled(boolean isEnabled) {
        // 保存成功则返回结果并关闭页面
        if (isEnabled) {
            // Reuses the launching Intent as the result, so the extras it arrived with go back to
            // the caller along with the product.
            Intent intent = getIntent();
            intent.putExtra("extra.clearProductData", false);
            intent.putExtra("extra_key_product", product);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            ToastUtils.showTextToast(mContext, "保存失败");
        }

    }

    /**
     * 跳转返回的结果
     *
     * @param requestCode 跳转时的请求码
     * @param resultCode  这个页面的结果
     * @param data        结果携带的数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 0:
                // 详情页面返回之后
                if (RESULT_OK == resultCode) {
                    // The selection is read from the adapter at the moment the detail page
                    // returns, not when the finish item was tapped.
                    chosenSkuValues = skuTypeAdapter.getSelectedValues();
                    productSkuPresenter.saveProductSku(product, skuValues, chosenSkuValues);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }
}
