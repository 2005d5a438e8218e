/*
 * Shows the SKU values passed in by the caller, grouped by SKU type, in two vertical lists. One
 * list is driven by SkuChooseAdapter and one by SkuCombinationAdapter, and both read the same
 * grouped map. start packs the values into the launch intent. onCreate then inflates the layout,
 * finds the two lists and fills them. The finish menu item returns RESULT_OK with no data, and the
 * adapter's add callback closes the screen without setting a result.
 */
package com.melvaren.app.ui.product;

import com.melvaren.app.R;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.ui.product.adapter.SkuChooseAdapter;
import com.melvaren.app.ui.product.adapter.SkuCombinationAdapter;
import com.melvaren.lib.modcore.model.SKUValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SkuChooseDetailActivity extends BaseActivity implements SkuChooseAdapter.OnAddSpecListener {

    private RecyclerView typeSkuRecycler;
    private RecyclerView comboSkuRecycler;

    /**
     * Buckets values by their type UUID and keeps input order inside each bucket; bucket order
     * follows the HashMap and is not fixed. For example, A1(type A), B1(type B), A2(type A) gives
     * {A:[A1,A2], B:[B1]}. A null list throws on iteration.
     */
    private Map<String, List<SKUValue>> groupBySkuType(List<SKUValue> skuValues) {
        Map<String, List<SKUValue>> map = new HashMap<>();
        for (SKUValue skuValue : skuValues) {
            String skuTypeUUID = skuValue.getSkuTypeUUID();
            List<SKUValue> list;
            if (map.containsKey(skuTypeUUID)) {
                list = map.get(skuTypeUUID);
            } else {
                list = new ArrayList<>();
            }
            list.add(skuValue);
            // The put is what stores a newly created bucket; for a bucket that already exists it
            // just re-stores the same list.
            map.put(skuTypeUUID, list);
        }
        return map;
    }

    public static void start(Activity activity, int requestCode, List<SKUValue> list) {
        Intent intent = new Intent(activity, SkuChooseDetailActivity.class);
        // The values are copied into an ArrayList because putParcelableArrayListExtra only accepts
        // that type, so any List can be passed to start.
        ArrayList<SKUValue> skuValueArrayList = new ArrayList<>();
        skuValueArrayList.addAll(list);
        intent.putParcelableArrayListExtra("extra.skuValue", skuValueArrayList);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onAddClick() {
        finish();
    }

    @Override
    protected void findWidget() {
        super.findWidget();
        // Needs setContentView to have run first, otherwise these lookups find nothing.
        typeSkuRecycler = (RecyclerView) findViewById(R.id.type_sku_rv);
        comboSkuRecycler = (RecyclerView) findViewById(R.id.combination_sku_rv);
    }

    @Override
    protected String getPageId() {
        return "规格选择";
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        mTitleTv.setText("规格选择");
        // Reads the extra written by start; if the screen was opened another way it is null and
        // grouping throws.
        List<SKUValue> list = getIntent().getParcelableArrayListExtra("extra.skuValue");
        Map<String, List<SKUValue>> skuMap = groupBySkuType(list);
        //遍历List<SKUValue>创建map

        Resources resources = getResources();
        float dimension = resources.getDimension(R.dimen.activity_horizontal_margin);
        com.e.decoration.DividerDecoration decoration = new com.e.decoration.DividerDecoration.Builder(mContext)
                .drawable(R.drawable.divider_horizontal_shape).margin((int) dimension, 0).build();
        // One decoration instance is shared by both lists, so they draw the same divider and
        // margin.
        typeSkuRecycler.addItemDecoration(decoration);
        comboSkuRecycler.addItemDecoration(decoration);

        // Each list gets its own layout manager, because a LinearLayoutManager can be attached to
        // only one RecyclerView.
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        typeSkuRecycler.setLayoutManager(layoutManager);
        comboSkuRecycler.setLayoutManager(linearLayoutManager);

        SkuChooseAdapter adapter = new SkuChooseAdapter(mContext, skuMap, this);
        typeSkuRecycler.setAdapter(adapter);
        SkuCombinationAdapter skuCombinationAdapter = new SkuCombinationAdapter(mContext, skuMap);
        comboSkuRecycler.setAdapter(skuCombinationAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sku_choose_detail);
        // The order matters: initWidget uses the lists that findWidget looks up, and findWidget
        // needs the layout inflated above.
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
            // No data intent is attached; the caller only learns that the user confirmed.
            setResult(Activity.RESULT_OK);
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
