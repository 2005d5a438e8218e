/*
 * Lets the user edit takeout box count and box price for a cuisine, then returns the edited
 * cuisine to the caller. Loading is chained through two presenters: initWidget asks the type
 * presenter for SKU types, showSkuTypes hands those types to the value presenter, and showSkuMap
 * builds the rows. In showSkuMap, a cuisine with hidden SKUs becomes one row, and otherwise each
 * product item becomes one row named after its first SKU value. When the user taps finish, the
 * edited rows are written back into the same Cuisine object, which is returned under
 * "extra.cuisine".
 */
package com.melvaren.app.ui.product;

import com.melvaren.app.R;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.bean.CuisineBean;
import com.melvaren.app.callback.sku.SkuMapView;
import com.melvaren.app.callback.sku.SkuTypeView;
import com.melvaren.app.presenter.IPresenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.presenter.sku.ISkuTypePresenter;
import com.melvaren.app.presenter.sku.ISkuValuePresenter;
import com.melvaren.app.ui.product.adapter.CuisineAdapter;
import com.melvaren.lib.modcore.model.Cuisine;
import com.melvaren.lib.modcore.model.ProductItem;
import com.melvaren.lib.modcore.model.SKUType;
import com.melvaren.lib.modcore.model.SKUValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TakeoutInfoActivity extends BaseActivity implements SkuTypeView, SkuMapView {

    private RecyclerView infoRecycler;

    private CuisineAdapter adapter;

    private ISkuTypePresenter skuTypePresenter;
    private ISkuValuePresenter skuValuePresenter;

    /**
     * Flat list of every SKU value received in showSkuMap, used to turn a product item's first SKU
     * UUID into a display name.
     */
    private List<SKUValue> skuValues;
    /**
     * Read from the launch intent, edited in place on finish and sent back as the result.
     */
    private Cuisine cuisine;

    public static void start(Activity from, Cuisine cuisine, int requestCode) {
        Intent starter = new Intent(from, TakeoutInfoActivity.class);
        // Written under "cuisine" but returned under "extra.cuisine", so the caller reads a
        // different key than it writes.
        starter.putExtra("cuisine", cuisine);
        from.startActivityForResult(starter, requestCode);
    }

    @Override
    public void showSkuMap(HashMap<String, List<SKUValue>> skuMap) {
        // Flattens all type buckets into skuValues, so a name can be found without knowing which
        // type a UUID belongs to.
        for (Map.Entry<String, List<SKUValue>> entry : skuMap.entrySet()) {
            List<SKUValue> list = entry.getValue();
            skuValues.addAll(list);
        }
        List<CuisineBean> cuisines = new ArrayList<>();
        // With SKUs hidden, only the cuisine-level takeout values are edited, as a single row.
        if (cuisine.isSKUHidden) {
            CuisineBean bean = new CuisineBean();
            bean.name = cuisine.name;
            bean.boxNum = cuisine.takeout.boxNum;
            bean.boxPrice = cuisine.takeout.boxPrice;
            cuisines.add(bean);
        } else {
            for (ProductItem item : cuisine.productItems) {
                CuisineBean bean = new CuisineBean();
                // Only the first SKU UUID of an item is used for matching. If no value matches,
                // the row keeps no name and no skuUUid.
                String skuUUid = item.skuUUIDs[0];
                for (SKUValue value : skuValues) {
                    if (skuUUid.equalsIgnoreCase(value.getSkuValueUUID())) {
                        bean.name = value.getSkuValue();
                        bean.skuUUid = skuUUid;
                        break;
                    }
                }
                bean.boxPrice = item.takeout.boxPrice;
                bean.boxNum = item.takeout.boxNum;
                cuisines.add(bean);
            }
        }
        // A new adapter replaces any earlier one; its non-null state later tells
        // onOptionsItemSelected that the data has loaded.
        adapter = new CuisineAdapter(mContext, cuisines, cuisine.isSKUHidden);
        infoRecycler.setAdapter(adapter);
    }

    @Override
    public void addPresenter(IPresenter presenter) {
        super.addPresenter(presenter);
        if (presenter instanceof ISkuTypePresenter) {
            skuTypePresenter = (ISkuTypePresenter) presenter;
        } else if (presenter instanceof ISkuValuePresenter) {
            skuValuePresenter = (ISkuValuePresenter) presenter;
        }
    }

    @Override
    public void showSkuTypes(@NonNull List<SKUType> skuTypeList) {
        // Converts the loaded types to an array and passes them to the value presenter's
        // loadSkuValue.
        skuValuePresenter.loadSkuValue(skuTypeList.toArray(new SKUType[skuTypeList.size()]));
    }

    @Override
    protected void findWidget() {
        super.findWidget();
        infoRecycler = (RecyclerView) findViewById(R.id.info_rv);
    }

    @Override
    protected String getPageId() {
        return "外卖信息";
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        setTitle("外卖信息");
        // Must exist before any showSkuMap call, because that method appends to it.
        skuValues = new ArrayList<>();
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        infoRecycler.setLayoutManager(layoutManager);

        Intent intent = getIntent();
        // Read before loadSkuType is called, because showSkuMap dereferences cuisine.
        cuisine = intent.getParcelableExtra("cuisine");

        skuTypePresenter.loadSkuType();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the presenters exist before initWidget calls loadSkuType.
        PresenterBinder.createPresenters(this, ISkuTypePresenter.class, ISkuValuePresenter.class);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_takeout_info);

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
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        int itemId = item.getItemId();
        if (itemId == R.id.menu_item_finished) {
            // Until the rows have loaded there is nothing to save, so the tap is consumed and the
            // screen stays open.
            if (adapter == null) {
                return true;
            }
            //计算外卖信息
            List<CuisineBean> cuisines = adapter.getCuisines();
            if (cuisine.isSKUHidden) {
                // Relies on showSkuMap having added exactly one row in the hidden case.
                CuisineBean bean = cuisines.get(0);
                cuisine.takeout.boxNum = bean.boxNum;
                cuisine.takeout.boxPrice = bean.boxPrice;
            } else {
                for (ProductItem item1 : cuisine.productItems) {
                    String id = item1.skuUUIDs[0];
                    for (CuisineBean bean : cuisines) {
                        // A row with no skuUUid never matches, because equalsIgnoreCase returns
                        // false for null, so that item keeps its old values.
                        if (id.equalsIgnoreCase(bean.skuUUid)) {
                            item1.takeout.boxNum = bean.boxNum;
                            item1.takeout.boxPrice = bean.boxPrice;
                        }
                    }
                }
            }
            Intent intent = getIntent();
            // Reuses the launch intent as the result data, so it also still carries the original
            // "cuisine" extra.
            intent.putExtra("extra.cuisine", cuisine);
            setResult(Activity.RESULT_OK, intent);
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void setListener() {
        super.setListener();
    }


}
