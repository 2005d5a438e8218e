/*
 * Presents the printing device types from DeviceTypeAdapter in a vertical RecyclerView with
 * dividers, and routes row taps through onItemClick. Only the first row leads on, to
 * PrintModelListActivity; any other row shows a toast. The options menu inflates
 * menu_device_setting, and its setting item opens PrintPersonalSettingActivity. onCreate sets the
 * layout and then runs findWidget, initWidget and setListener in turn.
 */
package com.melvaren.app.ui.printer;

import com.melvaren.app.R;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;

import com.e.decoration.DividerDecoration;
import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.ui.printer.adapter.DeviceTypeAdapter;
import com.melvaren.lib.common.strings.ToastUtils;

public class PrintTypeListActivity extends BaseActivity implements DeviceTypeAdapter.ItemClickListener {

    private RecyclerView deviceTypeRv;

    public static void start(Context context) {
        Intent intent = new Intent(context, PrintTypeListActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onItemClick(int position) {
        // Position 0 is the first adapter row; tapping the second row, position 1, falls to the
        // toast.
        if (position == 0) {
            PrintModelListActivity.start(mContext);
        } else {
            ToastUtils.show(mContext, "测试中");
        }
    }

    @Override
    protected void findWidget() {
        super.findWidget();
        deviceTypeRv = (RecyclerView) findViewById(R.id.device_type_rv);
    }

    @Override
    protected String getPageId() {
        return "打印设备类型选择";
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        mTitleTv.setText("打印");

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext,
                LinearLayoutManager.VERTICAL, false);
        deviceTypeRv.setLayoutManager(layoutManager);
        // getDimension returns pixels as a float, which is truncated to int when passed as the
        // divider margin.
        float margin = getResources().getDimension(
                R.dimen.activity_horizontal_margin);
        DividerDecoration decoration = new DividerDecoration.Builder(mContext)
                .drawable(R.drawable.divider_horizontal_shape)
                .margin((int) margin, 0)
                .build();
        deviceTypeRv.addItemDecoration(decoration);

        DeviceTypeAdapter adapter = new DeviceTypeAdapter();
        // Registers this activity so that row taps reach onItemClick.
        adapter.setItemClickListener(this);
        deviceTypeRv.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_print_type_list);
        findWidget();
        initWidget();
        setListener();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_device_setting, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_device_item_setting) {
            PrintPersonalSettingActivity.start(mContext);
            // Returning true consumes the selection so the base class does not also handle it.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
