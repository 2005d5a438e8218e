package com.melvaren.app.ui.product;

import com.melvaren.app.R;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.ui.product.adapter.PropertyAdapter;
import com.melvaren.lib.common.strings.ToastUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 菜品特色要求(做法属性, 如"辣度: 微辣/中辣"). 属性为JSON数组 [{"name":..,"values":[..]}],
 * 返回 extra_property.
 */
public class CuisinePropertyActivity extends BaseActivity implements View.OnClickListener {

    private static final int MENU_SAVE = 1;

    private RecyclerView propertyRv;
    private PropertyAdapter adapter;

    public static void start(Activity activity, String cuisineProperty, int requestCode) {
        Intent intent = new Intent(activity, CuisinePropertyActivity.class);
        intent.putExtra("extra_property", cuisineProperty);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cuisine_property);
        findWidget();
        initWidget();
    }

    @Override
    protected void findWidget() {
        super.findWidget();
        propertyRv = (RecyclerView) findViewById(R.id.cuisine_property_rv);
        findViewById(R.id.cuisine_property_add_tv).setOnClickListener(this);
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        setTitle("特色要求");
        propertyRv.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        showProperties(parse(getIntent().getStringExtra("extra_property")));
    }

    private void showProperties(LinkedHashMap<String, List<String>> properties) {
        adapter = new PropertyAdapter(mContext, properties);
        propertyRv.setAdapter(adapter);
    }

    private static LinkedHashMap<String, List<String>> parse(String property) {
        LinkedHashMap<String, List<String>> map = new LinkedHashMap<>();
        if (TextUtils.isEmpty(property)) {
            return map;
        }
        try {
            JSONArray array = JSONArray.parseArray(property);
            for (int i = 0; i < array.size(); i++) {
                JSONObject object = array.getJSONObject(i);
                List<String> values = new ArrayList<>();
                JSONArray valueArray = object.getJSONArray("values");
                if (valueArray != null) {
                    for (int j = 0; j < valueArray.size(); j++) {
                        values.add(valueArray.getString(j));
                    }
                }
                map.put(object.getString("name"), values);
            }
        } catch (RuntimeException e) {
            map.clear();
        }
        return map;
    }

    @Override
    public void onClick(View v) {
        final EditText nameEt = new EditText(mContext);
        nameEt.setSingleLine();
        nameEt.setHint("属性名称");
        new AlertDialog.Builder(mContext)
                .setTitle("添加属性")
                .setView(nameEt)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = nameEt.getText().toString().trim();
                        LinkedHashMap<String, List<String>> properties = adapter.getPropertyValues();
                        if (TextUtils.isEmpty(name)) {
                            ToastUtils.show(mContext, "属性名称不能为空");
                        } else if (properties.containsKey(name)) {
                            ToastUtils.show(mContext, "\"" + name + "\"已存在");
                        } else {
                            properties.put(name, new ArrayList<String>());
                            showProperties(properties);
                        }
                    }
                })
                .show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_SAVE, Menu.NONE, "完成").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_SAVE) {
            JSONArray array = new JSONArray();
            for (Map.Entry<String, List<String>> entry : adapter.getPropertyValues().entrySet()) {
                if (entry.getValue().isEmpty()) {
                    continue;
                }
                JSONObject object = new JSONObject();
                object.put("name", entry.getKey());
                object.put("values", entry.getValue());
                array.add(object);
            }
            Intent data = new Intent();
            data.putExtra("extra_property", array.isEmpty() ? "" : array.toJSONString());
            setResult(RESULT_OK, data);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String getPageId() {
        return "特色要求";
    }
}
