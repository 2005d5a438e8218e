package com.melvaren.app.ui.product;

import com.melvaren.app.R;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.callback.product.ProductView;
import com.melvaren.app.presenter.IPresenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.presenter.product.IProductPresenter;
import com.melvaren.app.ui.product.adapter.AssistUnitAdapter;
import com.melvaren.app.ui.unit.UnitListActivity;
import com.melvaren.app.util.DialogUtils;
import com.melvaren.app.widget.LoadingDialogs;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.lib.modcore.model.Cuisine;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modcore.model.ProductItem;
import com.melvaren.lib.modcore.model.ProductUnit;
import com.melvaren.lib.modcore.model.Unit;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 主辅单位: 列出辅单位及其与主单位的换算, 保存后返回商品(extra.product)
 */
public class MainAssistUnitActivity extends BaseActivity implements ProductView, AssistUnitAdapter.OnUnitClickListener {

    private static final int REQUEST_UNIT = 1;
    private static final int MENU_SAVE = 1;

    private IProductPresenter productPresenter;
    /** 菜品按商品读取, 只用到商品的单位字段 */
    private Product cuisine;
    private String productUuid;
    private ProductItem mainItem;
    private AssistUnitAdapter adapter;
    private int editingPosition = -1;
    private Dialog loadingDialog;

    public static void start(Activity activity, int requestCode, Cuisine cuisine, String productUuid) {
        Intent intent = new Intent(activity, MainAssistUnitActivity.class);
        intent.putExtra("extra.product", cuisine);
        intent.putExtra("extra.productUuid", productUuid);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PresenterBinder.createPresenters(this, IProductPresenter.class);
        super.onCreate(savedInstanceState);
        cuisine = getIntent().getParcelableExtra("extra.product");
        productUuid = getIntent().getStringExtra("extra.productUuid");
        if (cuisine == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_main_assist_unit);
        findWidget();
        initWidget();
        // 修改商品时编辑页不生成uuid, 已存的辅单位按商品自己的uuid读取
        productPresenter.queryProductUnitByProductUUid(TextUtils.isEmpty(cuisine.uuid) ? productUuid : cuisine.uuid);
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        setTitle("主辅单位");
        ((TextView) findViewById(R.id.main_unit_name_tv)).setText(cuisine.unit);

        List<ProductItem> assistItems = new ArrayList<>();
        if (cuisine.productItems != null) {
            for (ProductItem item : cuisine.productItems) {
                if (TextUtils.equals(item.unitUUID, cuisine.unitUUID)) {
                    mainItem = item;
                } else {
                    assistItems.add(item);
                }
            }
        }
        SwipeMenuRecyclerView unitRv = (SwipeMenuRecyclerView) findViewById(R.id.assist_unit_rv);
        unitRv.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        unitRv.setSwipeMenuCreator(new SwipeMenuCreator() {
            @Override
            public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
                int width = (int) (70 * getResources().getDisplayMetrics().density);
                rightMenu.addMenuItem(new SwipeMenuItem(mContext).setText("删除")
                        .setBackgroundColorResource(R.color.x_dark_gray)
                        .setWidth(width).setHeight(android.view.ViewGroup.LayoutParams.MATCH_PARENT));
            }
        });
        unitRv.setSwipeMenuItemClickListener(new SwipeMenuItemClickListener() {
            @Override
            public void onItemClick(SwipeMenuBridge menuBridge) {
                menuBridge.closeMenu();
                adapter.removeItem(menuBridge.getAdapterPosition());
            }
        });
        adapter = new AssistUnitAdapter(mContext, cuisine, assistItems);
        adapter.setOnUnitClickListener(this);
        unitRv.setAdapter(adapter);
        findViewById(R.id.add_assist_unit_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.addItem();
            }
        });
    }

    @Override
    public void onUnitClick(int position, String unitName) {
        editingPosition = position;
        UnitListActivity.launchForSelect(this, REQUEST_UNIT, unitName);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_UNIT && resultCode == RESULT_OK && data != null && editingPosition >= 0) {
            String uuid = data.getStringExtra("extra_key_select_unit_uuid");
            if (TextUtils.equals(uuid, cuisine.unitUUID)) {
                ToastUtils.show(mContext, "辅单位不能与主单位相同");
                return;
            }
            Unit unit = new Unit();
            unit.setUuid(uuid);
            unit.setName(data.getStringExtra("extra_key_select_unit_name"));
            adapter.updateUnit(editingPosition, unit);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_SAVE, Menu.NONE, "完成").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_SAVE) {
            save();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void save() {
        List<ProductItem> assistItems = adapter.getItems();
        List<String> unitUuids = new ArrayList<>();
        for (ProductItem item : assistItems) {
            if (TextUtils.isEmpty(item.unitUUID)) {
                ToastUtils.show(mContext, "请选择辅单位");
                return;
            }
            if (item.ratio <= 0) {
                ToastUtils.show(mContext, "请输入" + item.unitName + "与主单位的换算");
                return;
            }
            if (unitUuids.contains(item.unitUUID)) {
                ToastUtils.show(mContext, "辅单位" + item.unitName + "重复");
                return;
            }
            unitUuids.add(item.unitUUID);
        }
        List<ProductItem> allItems = new ArrayList<>();
        if (mainItem == null) {
            mainItem = new ProductItem();
            mainItem.unitUUID = cuisine.unitUUID;
            mainItem.unitName = cuisine.unit;
            mainItem.ratio = 1;
        }
        allItems.add(mainItem);
        allItems.addAll(assistItems);
        cuisine.productItems = allItems.toArray(new ProductItem[allItems.size()]);
        cuisine.isMultiUnitEnable = !assistItems.isEmpty();
        loadingDialog = LoadingDialogs.createDialog(mContext, "正在保存");
        productPresenter.saveMainAssistUnit(cuisine, assistItems.toArray(new ProductItem[assistItems.size()]), productUuid);
    }

    @Override
    public void onLoadingChanged(boolean result) {
        DialogUtils.dismissDialog(loadingDialog);
        if (result) {
            Intent data = new Intent();
            data.putExtra("extra.product", cuisine);
            setResult(RESULT_OK, data);
            finish();
        } else {
            ToastUtils.show(mContext, "保存失败");
        }
    }

    @Override
    public void onProductUnitsLoaded(List<ProductUnit> list) {
    }

    @Override
    public void onProductsLoaded(List<Product> list) {
    }

    @Override
    public void onProductLoaded(Product product) {
    }

    @Override
    public void onCuisinesLoaded(List<Cuisine> list) {
    }

    @Override
    public void onCuisineLoaded(Cuisine cuisine) {
    }

    @Override
    public void onProductUpdated(Product product) {
    }

    @Override
    public void onBooleanResult(Boolean aBoolean) {
    }

    @Override
    public void addPresenter(IPresenter presenter) {
        super.addPresenter(presenter);
        if (presenter instanceof IProductPresenter) {
            productPresenter = (IProductPresenter) presenter;
        }
    }

    @Override
    protected void onDestroy() {
        DialogUtils.dismissDialog(loadingDialog);
        super.onDestroy();
    }

    @Override
    protected String getPageId() {
        return "主辅单位";
    }
}
