package com.melvaren.app.ui.product;

import com.melvaren.app.R;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.callback.WarehouseView;
import com.melvaren.app.presenter.IPresenter;
import com.melvaren.app.presenter.IWareHousePresenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.ui.product.adapter.WarehousePagerAdapter;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.lib.modcore.model.BeginningInventoryInfo;
import com.melvaren.lib.modcore.model.Cuisine;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modcore.model.SKUValue;
import com.melvaren.lib.modcore.model.Warehouse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 录入期初库存, 每个启用的仓库一页: 多规格(0)每个规格组合一行, 主辅单位(1)每个单位一行, 无规格(2)一行.
 * 页面上填数量和金额; 返回 extra.beginInventoryInfo (数量或金额不为0的行, 单价 = 金额 / 数量, 与库中一样).
 */
public class BeginInventoryActivity extends BaseActivity implements WarehouseView {

    private static final int MODE_SKU = 0;
    private static final int MODE_PRODUCT = 1;
    private static final int MODE_INFO_LIST = 2;
    private static final int MENU_FINISH = 1;

    private IWareHousePresenter wareHousePresenter;
    private int mode;
    private boolean isEdit;
    private ArrayList<BeginningInventoryInfo> infos;
    private List<WarehouseProductFragment> fragments = new ArrayList<>();
    private TabLayout tabLayout;
    private ViewPager viewPager;

    public static void startWithSkuMap(Activity activity, int requestCode, HashMap<String, List<SKUValue>> skuMap,
                                       ArrayList<BeginningInventoryInfo> infos, boolean isEdit) {
        Intent intent = newIntent(activity, MODE_SKU, infos, isEdit);
        intent.putExtra("extra.skuMap", skuMap);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startWithProduct(Activity activity, int requestCode, Cuisine cuisine,
                                        ArrayList<BeginningInventoryInfo> infos, boolean isEdit) {
        Intent intent = newIntent(activity, MODE_PRODUCT, infos, isEdit);
        intent.putExtra("extra.product", cuisine);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startWithInfoList(Activity activity, int requestCode, ArrayList<BeginningInventoryInfo> infos,
                                         boolean isEdit) {
        activity.startActivityForResult(newIntent(activity, MODE_INFO_LIST, infos, isEdit), requestCode);
    }

    private static Intent newIntent(Activity activity, int mode, ArrayList<BeginningInventoryInfo> infos, boolean isEdit) {
        Intent intent = new Intent(activity, BeginInventoryActivity.class);
        intent.putExtra("extra.mode", mode);
        intent.putParcelableArrayListExtra("extra.beginInventoryInfo", infos);
        intent.putExtra("extra.isEdit", isEdit);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PresenterBinder.createPresenters(this, IWareHousePresenter.class);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mode = intent.getIntExtra("extra.mode", MODE_INFO_LIST);
        isEdit = intent.getBooleanExtra("extra.isEdit", false);
        infos = intent.getParcelableArrayListExtra("extra.beginInventoryInfo");
        if (infos == null) {
            infos = new ArrayList<>();
        }
        setContentView(R.layout.activity_begin_inventory);
        findWidget();
        initWidget();
        wareHousePresenter.queryAllWareHouse();
    }

    @Override
    protected void findWidget() {
        super.findWidget();
        tabLayout = (TabLayout) findViewById(R.id.begin_inventory_tab_layout);
        viewPager = (ViewPager) findViewById(R.id.begin_inventory_vp);
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        setTitle("期初库存");
    }

    @Override
    public void showWarehouses(List<Warehouse> warehouses) {
        if (!fragments.isEmpty()) {
            return;
        }
        List<Warehouse> enabled = new ArrayList<>();
        Product cuisine = getIntent().getParcelableExtra("extra.product");
        @SuppressWarnings("unchecked")
        HashMap<String, List<SKUValue>> skuMap = (HashMap<String, List<SKUValue>>) getIntent().getSerializableExtra("extra.skuMap");
        for (Warehouse warehouse : warehouses) {
            if (warehouse.warehouseStatus != Warehouse.STATUS_ENABLE) {
                continue;
            }
            enabled.add(warehouse);
            // 每个仓库只带本仓库的期初
            ArrayList<BeginningInventoryInfo> warehouseInfos = new ArrayList<>();
            for (BeginningInventoryInfo info : infos) {
                if (info.warehouseId == warehouse.warehouseID) {
                    warehouseInfos.add(info);
                }
            }
            if (mode == MODE_SKU) {
                fragments.add(WarehouseProductFragment.newInstanceForSkus(MODE_SKU, warehouse, skuMap, warehouseInfos, isEdit));
            } else if (mode == MODE_INFO_LIST) {
                if (warehouseInfos.isEmpty()) {
                    BeginningInventoryInfo info = new BeginningInventoryInfo();
                    info.warehouseId = warehouse.warehouseID;
                    warehouseInfos.add(info);
                }
                fragments.add(WarehouseProductFragment.newInstance(MODE_INFO_LIST, warehouseInfos, isEdit));
            } else {
                fragments.add(WarehouseProductFragment.newInstanceForProduct(MODE_PRODUCT, cuisine, warehouse, warehouseInfos, isEdit));
            }
        }
        viewPager.setOffscreenPageLimit(Math.max(1, fragments.size()));
        viewPager.setAdapter(new WarehousePagerAdapter(getSupportFragmentManager(), fragments, enabled));
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setVisibility(enabled.size() > 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showWarehouse(Warehouse warehouse) {
    }

    @Override
    public void showOperationResult(boolean isSuccess, String result) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_FINISH, Menu.NONE, "完成").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_FINISH) {
            ArrayList<BeginningInventoryInfo> result = new ArrayList<>();
            for (WarehouseProductFragment fragment : fragments) {
                if (mode == MODE_SKU) {
                    result.addAll(fragment.getNonEmptySkuInfos());
                } else if (mode == MODE_PRODUCT) {
                    result.addAll(fragment.getNonEmptyProductInfos());
                } else {
                    result.addAll(fragment.getNonEmptyInfosList());
                }
            }
            for (BeginningInventoryInfo info : result) {
                if (info.beginningCount < 0 || info.beginningPrice < 0) {
                    ToastUtils.show(mContext, "期初数量和金额不能为负数");
                    return true;
                }
            }
            // 页面显示金额(单价 x 数量), 带回单价
            for (BeginningInventoryInfo info : result) {
                info.beginningPrice = info.beginningCount == 0 ? 0 : info.beginningPrice / info.beginningCount;
            }
            Intent data = new Intent();
            data.putParcelableArrayListExtra("extra.beginInventoryInfo", result);
            setResult(RESULT_OK, data);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void addPresenter(IPresenter presenter) {
        super.addPresenter(presenter);
        if (presenter instanceof IWareHousePresenter) {
            wareHousePresenter = (IWareHousePresenter) presenter;
        }
    }

    @Override
    protected String getPageId() {
        return "期初库存";
    }
}
