/*
 * Bluetooth device page for adding a printer. It reuses the parent's device list and presenter
 * flow, but sends a picked or connecting device to the printer settings screen. The caller passes
 * the printers already configured through open. Their mac values decide whether a device opens
 * with its saved PrinterInfo or as a new printer built from the bare device.
 */
package com.melvaren.app.ui.devices;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import com.melvaren.lib.modcore.model.PrinterInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 新增的蓝牙页面
 */

public class BlueToothPrinterActivity extends DeviceManageActivity {

    /**
     * The list travels in the extras under the key settingPrinterList, which onCreate reads back.
     */
    public static void open(Context context,ArrayList<PrinterInfo> printerList){
        Intent intent = new Intent(context,BlueToothPrinterActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("settingPrinterList",printerList);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    private List<PrinterInfo> printerList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This runs only after super.onCreate returns, and that call has already run the parent's
        // widget setup and bluetoothPresenter.init. Any callback that arrives during it sees
        // printerList as null and takes the new-device branch.
        printerList = getIntent().getExtras().getParcelableArrayList("settingPrinterList");

    }
    @Override
    protected String getPageId() {
        return "新增蓝牙打印机";
    }

    /**
     * Returns true without calling super, so the parent's settings menu item is never inflated on
     * this page.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    protected void findWidget() {
        super.findWidget();
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        mTitleTv.setText("新增蓝牙打印机");
    }

    @Override
    protected void setListener() {
        super.setListener();
    }

    /**
     * The parent dismisses the loading dialog first. A device whose address matches a saved
     * printer's mac then stays on this page. Any other address, or an empty or null list, opens
     * the settings page for a new printer.
     */
    @Override
    public void showDeviceConnecting(BluetoothDevice device) {

        super.showDeviceConnecting(device);
        // 隐藏对话框，打开页面
        if (printerList != null && printerList.size() > 0) {
            for (PrinterInfo printerInfo : printerList) {
                if (printerInfo.mac.equals(device.getAddress())) {
                    return;
                }
            }
            //设备不存在
            PrinterSettingActivity.startFromDevice(mContext, device);
        } else {
            PrinterSettingActivity.startFromDevice(mContext, device);
        }
    }

    /**
     * For example, if a saved printer's mac equals the device address, the settings page opens
     * with that PrinterInfo. With no match, or an empty or null list, the page is built from the
     * device instead.
     */
    @Override
    public void onDeviceSelected(BluetoothDevice device) {
        if (printerList != null && printerList.size() > 0) {
            for (PrinterInfo printerInfo : printerList) {
                if (printerInfo.mac.equals(device.getAddress())) {
                    PrinterSettingActivity.startWithPrinter(mContext, printerInfo);
                    return;
                }
            }

            //设备不存在
            PrinterSettingActivity.startFromDevice(mContext, device);
        } else {
            PrinterSettingActivity.startFromDevice(mContext, device);
        }
    }
}
