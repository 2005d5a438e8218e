package com.melvaren.app.ui.devices;

import com.melvaren.app.R;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melvaren.app.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择云打印机要连接的Wi-Fi: 列出手机扫描到的Wi-Fi名称, 返回 extra.wifi
 */
public class WifiListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private WifiManager wifiManager;
    private ArrayAdapter<String> adapter;
    private List<String> ssids = new ArrayList<>();
    private TextView emptyTv;

    private final BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showScanResults();
        }
    };

    public static void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, WifiListActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_list);
        findWidget();
        initWidget();
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        showScanResults();
        if (wifiManager != null) {
            wifiManager.startScan();
        }
    }

    @Override
    protected void findWidget() {
        super.findWidget();
        ListView wifiLv = (ListView) findViewById(R.id.wifi_list_lv);
        emptyTv = (TextView) findViewById(R.id.wifi_list_empty_tv);
        adapter = new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, ssids);
        wifiLv.setAdapter(adapter);
        wifiLv.setOnItemClickListener(this);
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        setTitle("选择Wi-Fi");
    }

    private void showScanResults() {
        ssids.clear();
        if (wifiManager != null && wifiManager.getScanResults() != null) {
            for (ScanResult result : wifiManager.getScanResults()) {
                if (!TextUtils.isEmpty(result.SSID) && !ssids.contains(result.SSID)) {
                    ssids.add(result.SSID);
                }
            }
        }
        adapter.notifyDataSetChanged();
        emptyTv.setVisibility(ssids.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent data = new Intent();
        data.putExtra("extra.wifi", ssids.get(position));
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(scanReceiver);
        super.onDestroy();
    }

    @Override
    protected String getPageId() {
        return "选择Wi-Fi";
    }
}
